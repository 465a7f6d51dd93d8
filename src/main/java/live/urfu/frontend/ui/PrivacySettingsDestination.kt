/*
 * Shows the privacy settings screen as a navigation destination, turning its back and home actions
 * into navigation calls on the held controller.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.settings.privacy.PrivacySettings

internal class PrivacySettingsDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Back pushes settings with animation disabled instead of popping; the remembered lambda stays
    // the same instance across recompositions.
    val onBack = remember(navController) {
      {
        navController.navigate("settings?showAnimation=false")
      }
    }
    val onNavigateToMain = remember(navController) {
      {
        navController.navigate("main") {
          // Popping main inclusively before pushing it again clears the entries above main and
          // keeps main from stacking.
          popUpTo("main") { inclusive = true }
        }
      }
    }

    PrivacySettings(
      onBack = onBack,
      onNavigateToMain = onNavigateToMain,
      callbacks = commonNavbarCallbacks(navController)
    )
  }
}
