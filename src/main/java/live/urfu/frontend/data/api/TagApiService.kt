/*
 * Loads the list of tags over HTTP and returns it wrapped in a Result rather than throwing. getAll
 * attaches the token from getToken as a Bearer header, reads the reply as text, and maps the
 * status: 401 to a fixed not-authorized failure, 2xx to a decoded Tag list, others to a
 * ResponseException holding the body.
 */
package live.urfu.frontend.data.api

import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.builtins.ListSerializer
import live.urfu.frontend.data.model.Tag

class TagApiService : BaseApiService() {

    suspend fun getAll(): Result<List<Tag>> {
        val token = getToken()

        // Connection or request errors are printed and returned as failures, ending the call
        // before any body read.
        val response = try {
            client.get("$baseUrl/tags") {
                headers { append(HttpHeaders.Authorization, "Bearer $token") }
            }
        } catch (e: Exception) {
            println(e.message)
            return Result.failure(e)
        }

        val text = try { response.bodyAsText() } catch (e: Exception) {
            println(e.message); return Result.failure(e)
        }

        // A 2xx body that does not fit the Tag list shape throws from decodeFromString and is
        // caught below as a failure.
        return try {
            when {
                response.status == HttpStatusCode.Unauthorized -> Result.failure(Exception("Пользователь не авторизован"))
                response.status.isSuccess() -> Result.success(
                    jsonConfig.decodeFromString(ListSerializer(Tag.serializer()), text)
                )
                else -> Result.failure(ResponseException(response, text))
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }
    }
}
