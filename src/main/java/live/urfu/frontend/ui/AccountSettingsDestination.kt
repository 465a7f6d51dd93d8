/*
 * Route content for account settings: it hands AccountSettings its back and logout navigation,
 * plus the shared bottom-bar callbacks.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.settings.account.AccountSettings

internal class AccountSettingsDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Remembered per navController, so the same lambda is passed across recompositions.
    val onBack = remember(navController) {
      {
        // Pushes a new settings entry instead of popping back; the showAnimation=false query
        // argument goes to that route.
        navController.navigate("settings?showAnimation=false")
      }
    }
    // Logout only navigates from here; the popUpTo below decides what stays on the stack.
    val onLogout = remember(navController) {
      {
        navController.navigate("main") {
          // Drops the current main entry and everything above it, so one fresh main remains and
          // Back skips settings.
          popUpTo("main") { inclusive = true }
        }
      }
    }

    // The bottom-bar callbacks are rebuilt on each composition, unlike the two remembered actions.
    AccountSettings(
      onBack = onBack,
      onLogout = onLogout,
      callbacks = commonNavbarCallbacks(navController)
    )
  }
}
