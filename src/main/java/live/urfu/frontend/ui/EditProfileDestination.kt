/*
 * Route content for profile editing: EditProfile gets back and save navigation, both remembered
 * per controller, plus the shared bottom-bar callbacks.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.profile.edit.EditProfile

internal class EditProfileDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Remembered per navController, so the lambda stays the same across recompositions.
    val onBack = remember(navController) {
      {
        // Pushes a new profile entry instead of popping, so this screen stays on the back stack
        // beneath it.
        navController.navigate("profile")
      }
    }
    val onSave = remember(navController) {
      {
        navController.navigate("main") {
          // Saving replaces main and everything above it with a fresh main entry.
          popUpTo("main") { inclusive = true }
        }
      }
    }

    // Saving leads to main rather than back to profile.
    EditProfile(
      onBack = onBack,
      onSave = onSave,
      callbacks = commonNavbarCallbacks(navController)
    )
  }
}
