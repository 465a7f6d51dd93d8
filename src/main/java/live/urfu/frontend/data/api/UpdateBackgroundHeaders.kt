/*
 * Appends an Authorization header of the form "Bearer <token>" when used as a Ktor headers block.
 */
package live.urfu.frontend.data.api

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

class UpdateBackgroundHeaders(private val token: String) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        builder.append(HttpHeaders.Authorization, "Bearer $token")
    }
}
