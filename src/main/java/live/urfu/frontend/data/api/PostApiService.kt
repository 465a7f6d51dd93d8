/*
 * Wraps the backend's post endpoints in suspend functions that return a Kotlin Result instead of
 * throwing to the caller. Each method gets a token from the inherited getToken, sends it as a
 * Bearer Authorization header, reads the response body as text and picks an outcome from the HTTP
 * status. A 2xx status decodes the text with the shared jsonConfig, 401 becomes a plain Exception,
 * and any other status becomes a ResponseException carrying the response and its body text. An
 * Exception thrown by the token lookup, the request or the decoding has its message printed and is
 * returned as a failure. The comment method differs: it builds its request inside the inherited
 * call helper rather than repeating this pattern.
 */
package live.urfu.frontend.data.api

import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import live.urfu.frontend.data.DTOs.DefaultResponse
import live.urfu.frontend.data.DTOs.PostCreateRequest
import live.urfu.frontend.data.DTOs.PostDto

class PostApiService : BaseApiService()  {

    /**
     * Sends a new post as JSON and, on success, decodes the created post that the server returns
     * in the response body.
     */
    suspend fun create(title:String,text:String, tags: List<String>): Result<PostDto> {
        return try {
            val token = getToken()
            // The three arguments are passed to PostCreateRequest in the same order: title, text,
            // then tags.
            val requestBody = PostCreateRequest(title, text, tags)

            val response = client.post("${baseUrl}/posts") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                // The JSON content type tells the client's serializer how to encode requestBody
                // for setBody.
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }

            // The body is read once as text so the same string can serve both the JSON decoding
            // and the ResponseException.
            val responseBody = response.bodyAsText()

            // For example, 201 falls in 200..299 and is decoded, 401 gives the fixed authorization
            // message, and 404 or 500 reach the else branch with the raw body text.
            when (response.status.value) {
                in 200..299 -> {
                    val post = jsonConfig.decodeFromString<PostDto>(responseBody)
                    Result.success(post)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            // Only the message is printed, and the original exception is kept as the failure
            // cause.
            println(e.message)
            Result.failure(e)
        }
    }

    /**
     * Plain GET on /posts with no query parameters, so the whole reply is decoded as one JSON
     * array of posts.
     */
    suspend fun getAll(): Result<List<PostDto>> {
        return try {
            val token = getToken()
            val response = client.get("${baseUrl}/posts") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }

            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    val feed = jsonConfig.decodeFromString<List<PostDto>>(responseBody)
                    Result.success(feed)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }

    }

    /**
     * The like is sent as a POST without a body, and the post id goes straight into the path.
     */
    suspend fun like(id:Long):Result<DefaultResponse> {
        return try {
            val token = getToken()
            val response = client.post("${baseUrl}/posts/${id}/like") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }
            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    // A successful like decodes to DefaultResponse rather than to the updated
                    // post.
                    val defaultResponse = jsonConfig.decodeFromString<DefaultResponse>(responseBody)
                    Result.success(defaultResponse)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }

    }

    /**
     * Removing a like uses DELETE on the separate /dislike path, not on /like.
     */
    suspend fun dislike(id:Long):Result<DefaultResponse> {
        return try {
            val token = getToken()
            val response = client.delete("${baseUrl}/posts/${id}/dislike") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }
            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    val defaultResponse = jsonConfig.decodeFromString<DefaultResponse>(responseBody)
                    Result.success(defaultResponse)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }

    }

    /**
     * Fetches one page of recommended posts filtered by the categories that getInterest returns.
     */
    suspend fun getRecommendation(page:Int):Result<List<PostDto>> {
        return try {
            val token = getToken()
            // The interests are joined into one comma-separated value; for example, ["it",
            // "sport"] becomes "it,sport".
            val interests: String = getInterest().joinToString(",")
            val response = client.get("${baseUrl}/posts/recommended") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
                url {
                    parameters.append("categories", interests)
                    // The page size is fixed at 10, so callers choose only which page to request.
                    parameters.append("size", "10")
                    parameters.append("page", page.toString())
                }
            }
            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    val posts = jsonConfig.decodeFromString<List<PostDto>>(responseBody)
                    Result.success(posts)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }

    }

    /**
     * Uses the same /posts path as getAll, but adds tag, limit and offset query parameters.
     */
    suspend fun searchByTag(tag: String, limit: Int = 20, offset: Int = 0): Result<List<PostDto>> {
        return try {
            val token = getToken()
            val response = client.get("${baseUrl}/posts") {
                headers { append(HttpHeaders.Authorization, "Bearer $token") }
                url {
                    parameters.append("tag", tag)
                    // With the default values, the query sends limit=20 and offset=0, both
                    // converted to strings.
                    parameters.append("limit", limit.toString())
                    parameters.append("offset", offset.toString())
                }
            }
            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    val posts = jsonConfig.decodeFromString<List<PostDto>>(responseBody)
                    Result.success(posts)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(ResponseException(response, responseBody))
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }
    }

    /**
     * Fetches a single post by its id and decodes it as one PostDto.
     */
    suspend fun get(id:Long):Result<PostDto> {
        return try {
            val token = getToken()
            val response = client.get("${baseUrl}/posts/${id}") {
                headers {
                    append(HttpHeaders.Authorization, "Bearer $token")
                }
            }
            val responseBody = response.bodyAsText()

            when (response.status.value) {
                in 200..299 -> {
                    val post = jsonConfig.decodeFromString<PostDto>(responseBody)
                    Result.success(post)
                }
                401 -> Result.failure(Exception("Пользователь не авторизован"))
                else -> Result.failure(
                    ResponseException(response, responseBody)
                )
            }
        } catch (e: Exception) {
            println(e.message)
            Result.failure(e)
        }

    }

    /**
     * Unlike the other methods, this one passes its request to the inherited call helper and has
     * no status handling or try/catch of its own.
     */
    suspend fun comment(id: Long, text: String): Result<PostDto> = call {
        client.post("${baseUrl}/posts/${id}/comments") {
            // getToken is called inside the headers block, so the token is read while the request
            // is being built.
            headers { append(HttpHeaders.Authorization, "Bearer ${getToken()}") }
            contentType(ContentType.Application.Json)
            // The body is a map with a single "text" key instead of a dedicated request class.
            setBody(mapOf("text" to text))
        }
    }
}
