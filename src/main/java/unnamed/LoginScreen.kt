/*
 * Provides the sign-in screen and the shared auth building blocks: a text field and a button in
 * one accent color, and authErrorText, which turns a failed request into a display message. On
 * entry, LoginScreen checks for a kept access token and, if a profile request with it succeeds,
 * goes straight to main. Otherwise the user types a login and password. Blank fields give a local
 * error. A filled form calls UserApiService.login, which sends success to
 * onFullRegistrationSuccess and sends failure both to the error line and to
 * onFullRegistrationError.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import live.urfu.frontend.R
import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.TokenManagerInstance

private val Accent = Color(0xFFEE7E56)

/** The server's {"message": ...} out of a failure's text, else the whole text. */
fun authErrorText(e: Throwable): String = e.message.orEmpty().let { m ->
    Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(m)?.groupValues?.get(1) ?: m.ifEmpty { "Ошибка" }
}

@Composable
fun AuthField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    hidden: Boolean = false,
    trailing: @Composable (() -> Unit)? = null
) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth(),
    label = { Text(label) },
    trailingIcon = trailing,
    singleLine = true,
    visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
    colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Accent, unfocusedBorderColor = Color.Gray,
        focusedLabelColor = Accent, unfocusedLabelColor = Color.Gray, cursorColor = Accent
    )
)

@Composable
fun AuthButton(text: String, onClick: () -> Unit) = Button(
    onClick, Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
    colors = ButtonDefaults.buttonColors(containerColor = Accent, contentColor = Color.White)
) { Text(text) }

@Composable
fun LoginScreen(
    onNavigateToRegister: () -> Unit,
    onNavigateToMain: () -> Unit,
    onNavigateToForgotPassword: () -> Unit,
    onFullRegistrationSuccess: (AuthResponse) -> Unit,
    onFullRegistrationError: (Exception) -> Unit
) {
    val scope = rememberCoroutineScope()
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // A kept token that the server still accepts skips signing in.
    LaunchedEffect(Unit) {
        // && short-circuits, so no request is made without a kept token. Only success navigates;
        // any failure, network included, keeps the user on this screen.
        if (TokenManagerInstance.instance.getAccessToken() != null &&
            UserApiService().getUserProfile().isSuccess
        ) onNavigateToMain()
    }
    Column(
        Modifier.fillMaxSize().background(Color(0xFF131313)).verticalScroll(rememberScrollState()).padding(24.dp),
        Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.loginlogo), null, Modifier.size(96.dp))
        AuthField(login, { login = it }, "Почта или логин")
        AuthField(password, { password = it }, "Пароль", hidden = true)
        error?.let { Text(it, color = Accent) }
        AuthButton("Войти") {
            // The blank check runs before any request. The login is trimmed when sent, but the
            // password is sent exactly as typed.
            if (login.isBlank() || password.isBlank()) error = "Заполните все поля"
            else scope.launch {
                UserApiService().login(login.trim(), password)
                    .onSuccess(onFullRegistrationSuccess)
                    .onFailure { e ->
                        error = authErrorText(e)
                        // The Result holds a Throwable but the callback takes an Exception. An
                        // Exception is passed as is, and any other Throwable is wrapped.
                        onFullRegistrationError(e as? Exception ?: Exception(e))
                    }
            }
        }
        TextButton(onNavigateToRegister) { Text("Зарегистрироваться", color = Color.White) }
        TextButton(onNavigateToForgotPassword) { Text("Забыли пароль?", color = Color.Gray) }
    }
}
