/*
 * Fetches the notification list over HTTP and returns it wrapped in a Result instead of throwing.
 * getAll sends the token from getToken as a Bearer header, reads the body as text, then maps the
 * status: 401 to a fixed not-authorized failure, 2xx to a decoded NotificationDto list, anything
 * else to a ResponseException carrying the body.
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
import live.urfu.frontend.data.DTOs.NotificationDto

class NotificationApiService : BaseApiService() {
    suspend fun getAll(): Result<List<NotificationDto>> {
        val token = getToken()
    val response = try {
        client.get("$baseUrl/notifications") {
            headers { append(HttpHeaders.Authorization, "Bearer $token") }
        }
    } catch (e: Exception) {
        println(e.message)
        return Result.failure(e)
    }
    // The body is read once, before the status check, so both decoding and the ResponseException
    // use the same text; a read error ends the call as a failure.
    val text = try {
        response.bodyAsText()
    } catch (e: Exception) {
        println(e.message)
        return Result.failure(e)
    }
    return try {
        when {
            response.status == HttpStatusCode.Unauthorized -> Result.failure(Exception("Пользователь не авторизован"))
            response.status.isSuccess() -> Result.success(
                jsonConfig.decodeFromString(
                    ListSerializer(NotificationDto.serializer()),
                    text
                )
            )
            else -> Result.failure(ResponseException(response, text))
        }
    } catch (e: Exception) {
        // Malformed or mismatched JSON from decodeFromString lands here and is returned as a
        // failure.
        println(e.message)
        Result.failure(e)
        }
    }
}
