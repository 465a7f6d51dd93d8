package live.urfu.frontend.ui.authentication.registration

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import live.urfu.frontend.R
import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.ui.snackBar.SnackBarManager
import unnamed.AuthButton
import unnamed.AuthField
import unnamed.authErrorText

@Composable
fun RegistrationScreen(
    onBack: () -> Unit,
    onInterests: () -> Unit,
    onLogin: (AuthResponse) -> Unit,
    onError: (Exception) -> Unit
) {
    val vm = viewModel<RegistrationViewModel>()
    val snackBar = remember { SnackBarManager() }
    val current = snackBar.current.collectAsState()
    val isVisible = remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var shown by remember { mutableStateOf(false) }
    // A new message shows for 3 s; once hidden, it is dismissed.
    LaunchedEffect(current.value) {
        updateSnackBarVisibility(current, isVisible)
        if (isVisible.value) {
            delay(3000)
            isVisible.value = false
        }
    }
    LaunchedEffect(isVisible.value) { dismissSnackBarAfterDelay(snackBar, isVisible, current) }
    Column(
        Modifier.fillMaxSize().background(Color(0xFF131313)).verticalScroll(rememberScrollState()).padding(24.dp),
        Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            painterResource(R.drawable.chevron_left), "Назад",
            Modifier.size(36.dp).clickable(onClick = onBack), tint = Color.White
        )
        Text("Регистрация", color = Color.White, fontSize = 28.sp)
        AuthField(name, { name = it }, "Имя пользователя")
        AuthField(email, { email = it }, "Почта")
        AuthField(password, { password = it }, "Пароль", hidden = !shown) {
            PasswordStepVisibilityIcon { shown = !shown }
        }
        AuthButton("Зарегистрироваться") {
            when {
                name.isBlank() || email.isBlank() || password.isBlank() -> snackBar.show("Заполните все поля")
                '@' !in email -> snackBar.show("Некорректная почта")
                password.length < 6 -> snackBar.show("Пароль слишком короткий")
                else -> vm.register(
                    name.trim(), email.trim(), password,
                    RegistrationRegisterCallback(onLogin, onInterests) {
                        snackBar.show(authErrorText(it))
                        onError(it)
                    }
                )
            }
        }
        // Shown below the form, so it never covers a field or the button.
        val message = current.value
        if (isVisible.value && message != null) Snackbar(
            containerColor = Color(0xFF292929), contentColor = Color.White
        ) { Text(message.text) }
    }
}
