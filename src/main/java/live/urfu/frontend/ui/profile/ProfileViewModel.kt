/*
 * Loads a user and that user's posts through UserApiService and exposes them, with an error text,
 * as state flows. fetchProfile and fetchUserProfileById share load, which fetches the profile
 * first and then that user's posts. toggleSubscription and saveProfile send changes and then read
 * back or confirm the result. Every failure goes through call, which writes the error text.
 */
package live.urfu.frontend.ui.profile

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import live.urfu.frontend.data.DTOs.UserDto
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.Post
import live.urfu.frontend.data.model.User
import unnamed.authErrorText
import java.io.File

/** A profile (own or an author's), its posts, and the own profile's edits. */
class ProfileViewModel : BaseViewModel() {
    private val api = UserApiService()
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> get() = _user
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> get() = _posts
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> get() = _error

    fun fetchProfile() = load { api.getUserProfile() }

    fun fetchUserProfileById(id: Long) = load { api.getUserProfileById(id) }

    /**
     * mapCatching turns a failed posts request, thrown by getOrThrow, into a failed Result. So
     * user and posts are set together or not at all, and the error is cleared only on success.
     */
    private fun load(get: suspend () -> Result<UserDto>) = call({ get().mapCatching { it to api.getUserPostsById(it.id).getOrThrow() } }) { (u, posts) ->
        _error.value = null
        _user.value = DtoManager().toUser(u)
        _posts.value = posts.map { DtoManager().toPost(it) }
    }

    /**
     * Resets to the empty state, so nothing of the previous profile shows until the next load
     * ends.
     */
    fun clearData() {
        _user.value = null
        _posts.value = emptyList()
        _error.value = null
    }

    /** Follows or leaves the shown user as the server says, then shows the server's new state. */
    fun toggleSubscription(onDone: (authorId: String, subscribed: Boolean) -> Unit) {
        // Does nothing until a profile is loaded.
        val u = _user.value ?: return
        val id = u.id.toLong()
        call({
            (if (u.isSubscribed) api.unsubscribe(id) else api.subscribe(id)).fold({ api.getUserProfileById(id) }, { Result.failure(it) })
        }) { dto -> DtoManager().toUser(dto).let { _user.value = it; onDone(it.id, it.isSubscribed) } }
    }

    /** Sends what changed of the own profile; [onDone] runs when all of it went through. */
    fun saveProfile(username: String, description: String, avatar: File?, background: File?, onDone: () -> Unit) {
        // Captured when the call is made; fields equal to it are not sent. With no profile loaded,
        // both text fields are sent because neither equals null.
        val u = _user.value
        call({
            runCatching {
                // The steps run in order and stop at the first failure. Earlier steps are not
                // undone, and onDone does not run.
                if (username != u?.username) api.updateUsername(username).getOrThrow()
                if (description != u?.description) api.updateDescription(description).getOrThrow()
                avatar?.let { api.updateAvatar(it).getOrThrow() }
                background?.let { api.updateBackground(it).getOrThrow() }
            }
        }) { onDone() }
    }

    // A failure shows the server's {"message": ...} when it carries one.
    private fun <T> call(apiCall: suspend () -> Result<T>, onSuccess: (T) -> Unit) =
        launchApiCall("ProfileViewModel", apiCall, onSuccess) { _error.value = authErrorText(it) }
}
