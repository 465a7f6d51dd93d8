/*
 * Token pair decoded from login and register answers, then stored on the device.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(val accessToken: String, val refreshToken: String)
