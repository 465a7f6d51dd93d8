/*
 * Adapts three plain lambdas to the view model's RegisterCallback interface, so a screen can react
 * to registration results.
 */
package live.urfu.frontend.ui.authentication.registration

import live.urfu.frontend.data.DTOs.AuthResponse

class RegistrationRegisterCallback(
    private val onRegisterSuccess: (AuthResponse) -> Unit,
    private val onRegisterClick: () -> Unit,
    private val onRegisterError: (Exception) -> Unit
) : RegistrationViewModel.RegisterCallback {
    override fun onSuccess(response: AuthResponse) {
        onRegisterSuccess(response)
        // On success, the response handler runs before the click callback.
        onRegisterClick()
    }

    override fun onError(error: Exception) {
        onRegisterError(error)
    }
}
