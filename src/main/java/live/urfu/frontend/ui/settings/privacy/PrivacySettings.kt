/*
 * Builds the privacy settings page by handing SwitchesScreen a title, two label-to-key pairs and
 * the navigation callbacks. Adding a switch means adding one pair.
 */
package live.urfu.frontend.ui.settings.privacy

import androidx.compose.runtime.Composable
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.settings.SwitchesScreen

@Composable
fun PrivacySettings(onBack: () -> Unit, onNavigateToMain: () -> Unit, callbacks: NavbarCallbacks) = SwitchesScreen(
    "Конфиденциальность",
    listOf("Закрытый профиль" to "private_profile", "Скрывать подписки" to "hide_subscriptions"),
    onBack, onNavigateToMain, callbacks
)
