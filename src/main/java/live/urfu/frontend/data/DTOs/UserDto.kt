/*
 * User as the server sends it; absent fields take defaults, with role becoming USER, and
 * DtoManager maps the role text onto UserRole.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Long,
    val username: String,
    val email: String = "",
    val description: String = "",
    val avatarUrl: String? = null,
    val backgroundUrl: String? = null,
    val role: String = "USER",
    val subscribers: Int = 0,
    val subscribed: Boolean = false,
)
