/*
 * Wires the registration screen into navigation: going back pops the back stack and the interests
 * step navigates to the "interests" route, while login and error results are accepted and ignored.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.ui.authentication.registration.RegistrationScreen

class AppNavHostRegistrationRoute(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onInterests = remember(navController) { { navController.navigate("interests") } }
        // Remembered without keys, so these no-op lambdas keep one instance across recompositions.
        val onLogin = remember { { _: AuthResponse -> } }
        val onError = remember { { _: Exception -> } }
        RegistrationScreen(onBack, onInterests, onLogin, onError)
    }
}
