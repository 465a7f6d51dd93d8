/*
 * JSON bodies that UserApiService sends: LoginRequest for login and RegisterRequest for account
 * creation.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

/**
 * The login is either the user's e-mail or username.
 */
@Serializable
data class LoginRequest(val login: String, val password: String)

@Serializable
data class RegisterRequest(val username: String, val email: String, val password: String)
