/*
 * Shows the notification settings screen as a navigation destination, mapping its back and home
 * actions to routes on the held controller.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.settings.notification.NotificationsSettings

internal class NotificationsSettingsDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Pushes the settings route with animation off rather than popping; remember keeps one lambda
    // per controller across recompositions.
    val onBack = remember(navController) {
      {
        navController.navigate("settings?showAnimation=false")
      }
    }
    val onNavigateToMain = remember(navController) {
      {
        navController.navigate("main") {
          // Inclusive popUpTo drops the current main entry and everything above it, so main does
          // not end up stacked on itself.
          popUpTo("main") { inclusive = true }
        }
      }
    }

    NotificationsSettings(
      onBack = onBack,
      onNavigateToMain = onNavigateToMain,
      callbacks = commonNavbarCallbacks(navController)
    )
  }
}
