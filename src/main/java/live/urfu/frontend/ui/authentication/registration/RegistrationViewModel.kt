package live.urfu.frontend.ui.authentication.registration

import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.UserApiService

class RegistrationViewModel : BaseViewModel() {
    interface RegisterCallback {
        fun onSuccess(response: AuthResponse)
        fun onError(error: Exception)
    }

    // The service keeps the tokens of a successful registration.
    fun register(username: String, email: String, password: String, callback: RegisterCallback) = launchApiCall(
        tag = "RegistrationViewModel",
        apiCall = { UserApiService().register(username, email, password) },
        onSuccess = callback::onSuccess,
        onError = { callback.onError(it as? Exception ?: Exception(it)) }
    )
}
