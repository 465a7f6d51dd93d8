/*
 * Account page. It fetches the user's profile once on entry and, when the fetch succeeds, shows
 * the username and email above a sign-out button. The result lives only in this composable's
 * state. On failure nothing is set, so only the header and the button appear. Sign-out runs
 * clearTokensAndLeave with onLogout in a coroutine scope tied to this screen.
 */
package live.urfu.frontend.ui.settings.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import live.urfu.frontend.R
import live.urfu.frontend.data.DTOs.UserDto
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.ui.BottomNavBar
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.settings.clearTokensAndLeave
import unnamed.AuthButton

@Composable
fun AccountSettings(onBack: () -> Unit, onLogout: () -> Unit, callbacks: NavbarCallbacks) {
    val scope = rememberCoroutineScope()
    // remember keeps the fetched profile across recompositions. It is null until the request
    // succeeds and stays null if the request fails.
    var user by remember { mutableStateOf<UserDto?>(null) }
    // Runs once when the screen enters composition, with a fresh UserApiService. Only onSuccess is
    // handled, so a failure leaves user null.
    LaunchedEffect(Unit) { UserApiService().getUserProfile().onSuccess { user = it } }
    Column(Modifier.fillMaxSize().background(Color(0xFF131313))) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painterResource(R.drawable.chevron_left), "Назад",
                Modifier.size(36.dp).clickable(onClick = onBack), tint = Color.White
            )
            Text("Аккаунт", color = Color.White, fontSize = 24.sp)
        }
        // weight(1f) lets this column take the free height, which keeps the bottom bar pinned
        // under it.
        Column(Modifier.weight(1f).padding(horizontal = 24.dp), Arrangement.spacedBy(12.dp)) {
            user?.let {
                Text(it.username, color = Color.White, fontSize = 20.sp)
                Text(it.email, color = Color.Gray)
            }
            // The coroutine comes from rememberCoroutineScope, so it is cancelled if the screen
            // leaves composition before it finishes.
            AuthButton("Выйти из аккаунта") { scope.launch { clearTokensAndLeave(onLogout) } }
        }
        BottomNavBar(callbacks, selected = "profile")
    }
}
