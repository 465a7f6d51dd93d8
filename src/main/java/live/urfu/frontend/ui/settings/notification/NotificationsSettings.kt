/*
 * Builds the notification settings page by handing SwitchesScreen a title, three label-to-key
 * pairs and the back, main and navbar callbacks. Adding a switch means adding one pair.
 */
package live.urfu.frontend.ui.settings.notification

import androidx.compose.runtime.Composable
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.settings.SwitchesScreen

@Composable
fun NotificationsSettings(onBack: () -> Unit, onNavigateToMain: () -> Unit, callbacks: NavbarCallbacks) = SwitchesScreen(
    "Уведомления",
    listOf("Новые подписчики" to "notify_subscribers", "Лайки" to "notify_likes", "Комментарии" to "notify_comments"),
    onBack, onNavigateToMain, callbacks
)
