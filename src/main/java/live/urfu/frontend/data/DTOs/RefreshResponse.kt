/*
 * Holds one access token string that kotlinx.serialization can encode and decode.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(
    val accessToken: String,
)
