/*
 * Account and profile requests. Login and register post JSON and store the returned token pair.
 * Every other call passes the stored access token to a per-call header builder and decodes the
 * answer through call, so failures come back as Results instead of exceptions. Profile edits
 * return the updated UserDto.
 */
package live.urfu.frontend.data.api

import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.data.DTOs.DefaultResponse
import live.urfu.frontend.data.DTOs.LoginRequest
import live.urfu.frontend.data.DTOs.PostDto
import live.urfu.frontend.data.DTOs.RegisterRequest
import live.urfu.frontend.data.DTOs.UserDto
import live.urfu.frontend.data.manager.TokenManagerInstance
import java.io.File

class UserApiService : BaseApiService() {

    /** The tokens of a successful login are kept on the device. */
    suspend fun login(login: String, password: String): Result<AuthResponse> = call<AuthResponse> {
        client.post("$baseUrl/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(LoginRequest(login, password))
        }
    }.onSuccess { TokenManagerInstance.instance.saveTokens(it.accessToken, it.refreshToken) }

    /**
     * Stores the tokens just as login does, so a new account is signed in at once.
     */
    suspend fun register(username: String, email: String, password: String): Result<AuthResponse> = call<AuthResponse> {
        client.post("$baseUrl/auth/register") {
            contentType(ContentType.Application.Json)
            setBody(RegisterRequest(username, email, password))
        }
    }.onSuccess { TokenManagerInstance.instance.saveTokens(it.accessToken, it.refreshToken) }

    /**
     * getToken is read on each call, so a token refreshed by the shared client is used by the next
     * request.
     */
    suspend fun getUserProfile(): Result<UserDto> = call {
        client.get("$baseUrl/users/me") { headers(GetUserProfileHeaders(getToken())) }
    }

    suspend fun getUserProfileById(id: Long): Result<UserDto> = call {
        client.get("$baseUrl/users/$id") { headers(GetUserProfileByIdHeaders(getToken())) }
    }

    /**
     * The answer is decoded as a list; an empty JSON array gives an empty list.
     */
    suspend fun getUserPostsById(id: Long): Result<List<PostDto>> = call {
        client.get("$baseUrl/users/$id/posts") { headers(GetUserPostsByIdHeaders(getToken())) }
    }

    /**
     * Subscribe and unsubscribe share a path and differ only in method: POST here, DELETE below.
     */
    suspend fun subscribe(id: Long): Result<DefaultResponse> = call {
        client.post("$baseUrl/users/$id/subscribe") { headers(SubscribeHeaders(getToken())) }
    }

    suspend fun unsubscribe(id: Long): Result<DefaultResponse> = call {
        client.delete("$baseUrl/users/$id/subscribe") { headers(UnsubscribeHeaders(getToken())) }
    }

    /**
     * The single-entry map is sent as a JSON object with a username field.
     */
    suspend fun updateUsername(username: String): Result<UserDto> = call {
        client.put("$baseUrl/users/me/username") {
            headers(UpdateUsernameHeaders(getToken()))
            contentType(ContentType.Application.Json)
            setBody(mapOf("username" to username))
        }
    }

    /**
     * Same shape as updateUsername, with a description field.
     */
    suspend fun updateDescription(description: String): Result<UserDto> = call {
        client.put("$baseUrl/users/me/description") {
            headers(UpdateDescriptionHeaders(getToken()))
            contentType(ContentType.Application.Json)
            setBody(mapOf("description" to description))
        }
    }

    /**
     * Sent as a multipart form built from UpdateAvatarFormData(file) rather than as JSON; the
     * answer is the updated user.
     */
    suspend fun updateAvatar(file: File): Result<UserDto> = call {
        client.submitFormWithBinaryData("$baseUrl/users/me/avatar", formData(UpdateAvatarFormData(file))) {
            headers(UpdateAvatarHeaders(getToken()))
        }
    }

    /**
     * Same as updateAvatar, aimed at the background endpoint.
     */
    suspend fun updateBackground(file: File): Result<UserDto> = call {
        client.submitFormWithBinaryData("$baseUrl/users/me/background", formData(UpdateBackgroundFormData(file))) {
            headers(UpdateBackgroundHeaders(getToken()))
        }
    }
}
