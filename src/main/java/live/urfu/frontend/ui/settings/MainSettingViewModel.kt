/*
 * Holds the current user profile for the settings screen as a StateFlow that starts as null.
 * Construction immediately starts one profile request, and a successful response replaces the
 * null.
 */
package live.urfu.frontend.ui.settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.User

class MainSettingViewModel : BaseViewModel() {

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> get() = _user

    private val userApiService = UserApiService()

    init{
        fetchUser()
    }

    /**
     * `onError` is empty, so when the call fails `user` stays at its previous value, which is null
     * after a failed first load.
     */
    private fun fetchUser() {
        launchApiCall(
            tag = "MainSettingViewModel",
            apiCall = { userApiService.getUserProfile() },
            onSuccess = { userDto ->
                _user.value = DtoManager().toUser(userDto)
            },
            onError = { }
        )
    }
}
