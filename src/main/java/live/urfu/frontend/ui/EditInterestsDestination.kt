/*
 * Hosts the interest-editing screen. Back navigates to the settings route with
 * showAnimation=false, which pushes a new settings entry instead of popping, and error dialogs are
 * ignored.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.interests.EditInterestsScreen

class EditInterestsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        EditInterestsScreen(
            onNavigateBack = {
                navController.navigate("settings?showAnimation=false")
            },
            onShowErrorDialog = {}
        )

    }
}
