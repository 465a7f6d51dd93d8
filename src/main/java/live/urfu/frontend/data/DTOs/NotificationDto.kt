/*
 * Server notification; createdAt becomes an empty string when the server omits it.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(val id: Long, val text: String, val createdAt: String = "")
