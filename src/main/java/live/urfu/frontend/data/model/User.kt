/*
 * App-side user and role; DtoManager fills User from UserDto, storing the id as a string and the
 * role text as UserRole.
 */
package live.urfu.frontend.data.model

/**
 * A role other than USER may publish posts.
 */
enum class UserRole { USER, AUTHOR }

data class User(
    val id: String,
    val username: String,
    val email: String,
    val description: String,
    val avatarUrl: String?,
    val backgroundUrl: String?,
    val role: UserRole,
    val subscribers: Int,
    val isSubscribed: Boolean,
)
