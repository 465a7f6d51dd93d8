/*
 * Shows the signed-in user's notifications as cards inside the shared post-list page frame. The
 * list is fetched once when the screen enters composition. Until the answer comes the page shows a
 * loading note, then an error note, an empty note or one card per notification with its text and
 * creation time.
 */
package live.urfu.frontend.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.urfu.frontend.data.DTOs.NotificationDto
import live.urfu.frontend.data.api.NotificationApiService
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.PostListNote
import live.urfu.frontend.ui.PostListPage

/** The server's notifications for the signed-in user. */
@Composable
fun MessagesScreen(callbacks: NavbarCallbacks) {
    // null means still loading, which is kept apart from an empty list the server sent.
    var list by remember { mutableStateOf<List<NotificationDto>?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on Unit, so the request runs once per entry into composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        NotificationApiService().getAll().onSuccess { list = it }.onFailure { failed = true }
    }
    PostListPage("Уведомления", "messages", callbacks) {
        // Copied to a local because a delegated state variable cannot be smart-cast.
        val shown = list
        when {
            // Failure is checked first. On failure list stays null, so with the other order the
            // loading note would show forever.
            failed -> PostListNote("Не удалось загрузить уведомления")
            shown == null -> PostListNote("Загрузка…")
            shown.isEmpty() -> PostListNote("Уведомлений пока нет")
            else -> LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Notification ids are the item keys, so they must be unique within the list.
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
