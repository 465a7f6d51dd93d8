/*
 * Draws the main route by passing the navigation controller and the shared post view model to
 * MainScreenWithOverlays, ignoring the back-stack entry.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.main.PostViewModel

class MainDestination(private val navController: NavHostController, private val sharedPostViewModel: PostViewModel) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        MainScreenWithOverlays(
            navController,
            sharedPostViewModel
        )
    }
}
