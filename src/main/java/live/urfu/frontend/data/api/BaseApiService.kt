/*
 * Base for the HTTP services: every subclass shares one Ktor CIO client, one base address and one
 * lenient JSON setup, all held in the companion. Each request first passes the client's HttpSend
 * interceptor, which on a 401 trades the stored refresh token for a new access token and resends
 * once. call then turns the answer, or any exception, into a Result. Tokens and interests come
 * from TokenManagerInstance, so it must be initialized before any request.
 */
package live.urfu.frontend.data.api

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import live.urfu.frontend.data.DTOs.RefreshResponse
import live.urfu.frontend.data.manager.TokenManagerInstance

open class BaseApiService {
    /**
     * These getters forward to the companion, so every service instance uses the same client,
     * address and JSON settings.
     */
    val client: HttpClient get() = sharedClient
    val baseUrl: String get() = Companion.baseUrl
    val jsonConfig: Json get() = Companion.jsonConfig

    /**
     * Returns an empty string when no access token is stored.
     */
    fun getToken(): String = TokenManagerInstance.instance.getAccessToken().orEmpty()

    fun getInterest(): List<String> = TokenManagerInstance.instance.getInterests()

    /**
     * Reads an answer as the services here do: a 2xx body is decoded, a 401 gets its own message,
     * and any other status becomes a ResponseException with the server's text.
     */
    protected suspend inline fun <reified T> call(send: () -> HttpResponse): Result<T> = try {
        // The body is read as text before the status check, so the error branch can carry the
        // server's own text.
        val response = send()
        val text = response.bodyAsText()
        // A 2xx body that does not fit T throws while decoding and becomes a failure in the catch
        // below. A 401 that reaches this point has already been through the client's refresh
        // attempt.
        when (response.status.value) {
            in 200..299 -> Result.success(jsonConfig.decodeFromString<T>(text))
            401 -> Result.failure(Exception("Пользователь не авторизован"))
            else -> Result.failure(ResponseException(response, text))
        }
    } catch (e: Exception) {
        // Any exception, network errors included, is printed and returned as a failure, so callers
        // get a Result instead of a throw.
        println(e.message)
        Result.failure(e)
    }

    companion object {
        /** The server's address: the system property urfu.baseUrl, or the server on this machine. */
        var baseUrl: String = System.getProperty("urfu.baseUrl") ?: "http://127.0.0.1:8080"
        val jsonConfig = Json { ignoreUnknownKeys = true }

        /**
         * Built on first use and reused after that.
         */
        private val sharedClient: HttpClient by lazy {
            HttpClient(CIO) { install(ContentNegotiation) { json(jsonConfig) } }.apply {
                // A 401 on an expired access token gets a new one for the kept refresh token, and
                // the call is sent once more; a refused refresh signs the user out.
                plugin(HttpSend).intercept { request ->
                    val call = execute(request)
                    val refresh = TokenManagerInstance.instance.getRefreshToken()
                    // Any status other than 401 passes through unchanged, and so does a 401 when
                    // no refresh token is kept.
                    if (call.response.status != HttpStatusCode.Unauthorized || refresh == null) return@intercept call
                    // The refresh is a new request builder, so the headers of the failed request
                    // are not copied into it.
                    val answer = execute(HttpRequestBuilder().apply {
                        method = HttpMethod.Post
                        url("$baseUrl/auth/refresh")
                        headers(RefreshTokenHeaders(refresh))
                    }).response
                    // A refused refresh drops both tokens and returns the first 401, which call
                    // turns into the not-authorized failure.
                    if (!answer.status.isSuccess()) {
                        TokenManagerInstance.instance.clearTokens()
                        return@intercept call
                    }
                    val accessToken = jsonConfig.decodeFromString<RefreshResponse>(answer.bodyAsText()).accessToken
                    TokenManagerInstance.instance.saveAccessToken(accessToken)
                    // The new token replaces the header on the first request, which is sent once
                    // more. Its answer is returned whatever its status.
                    request.headers[HttpHeaders.Authorization] = "Bearer $accessToken"
                    execute(request)
                }
            }
        }
    }
}
