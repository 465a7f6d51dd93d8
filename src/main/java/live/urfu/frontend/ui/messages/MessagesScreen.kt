package live.urfu.frontend.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.*
import live.urfu.frontend.data.DTOs.NotificationDto
import live.urfu.frontend.data.api.NotificationApiService
import live.urfu.frontend.ui.*

/** The server's notifications for the signed-in user. */
@Composable
fun MessagesScreen(callbacks: NavbarCallbacks) {
    var list by remember { mutableStateOf<List<NotificationDto>?>(null) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        NotificationApiService().getAll().onSuccess { list = it }.onFailure { failed = true }
    }
    PostListPage("Уведомления", "messages", callbacks) {
        val shown = list
        when {
            failed -> PostListNote("Не удалось загрузить уведомления")
            shown == null -> PostListNote("Загрузка…")
            shown.isEmpty() -> PostListNote("Уведомлений пока нет")
            else -> LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(shown, key = { it.id }) {
                    Column(Modifier.fillMaxWidth().background(Color(0xFF292929), RoundedCornerShape(16.dp)).padding(12.dp)) {
                        Text(it.text, color = Color.White)
                        Text(it.createdAt, color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
