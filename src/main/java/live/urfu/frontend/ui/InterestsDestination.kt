/*
 * Hosts the interests screen. Close pops back one entry, and finishing goes to main.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import unnamed.InterestsScreen

class InterestsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        InterestsScreen(
            onClose = {
                navController.popBackStack()
            },
            onFinished = {
                navController.navigate("main") {
                    // Removes login and every entry above it, including this screen, so Back from
                    // main cannot return to login or interests.
                    popUpTo("login") { inclusive = true }
                }
            }
        )
    }
}
