/*
 * Appends an X-Refresh-token header holding the refresh value.
 */
package live.urfu.frontend.data.api

import io.ktor.http.HeadersBuilder

class RefreshTokenHeaders(private val refresh: String?) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        // A null refresh value is sent as the text "null", because toString on null gives that
        // string.
        builder.append("X-Refresh-token", refresh.toString())
    }
}
