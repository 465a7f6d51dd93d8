/*
 * Route content for login: it gives LoginScreen navigation to registration and to main, and the
 * route to main removes login from the stack. It also passes the registration result handlers.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.data.DTOs.AuthResponse
import unnamed.LoginScreen

internal class LoginDestination(private val navController: NavHostController) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Keyed on navController so these callbacks keep their identity across recompositions and are
    // rebuilt only when the controller changes.
    val onNavigateToRegistration = remember(navController) {
      {
        // Pushed over login, so Back from registration returns here.
        navController.navigate("registration")
      }
    }
    val onLoginSuccess = remember(navController) {
      {
        navController.navigate("main") {
          // Removes login and everything above it, so Back from main does not return to login.
          popUpTo("login") { inclusive = true }
        }
      }
    }
    // A keyless remember, built once for as long as this entry stays composed.
    val onForgotPassword = remember {
      {}
    }
    // Ends on main exactly like onLoginSuccess; the AuthResponse is not read.
    val onFullRegistrationSuccess = remember(navController) {
      { _: AuthResponse ->
        navController.navigate("main") {
          popUpTo("login") { inclusive = true }
        }
      }
    }
    val onFullRegistrationError = remember {
      { _: Exception ->
      }
    }

    // Both success paths end on main with login gone from the stack.
    LoginScreen(
      onNavigateToRegister = onNavigateToRegistration,
      onNavigateToMain = onLoginSuccess,
      onNavigateToForgotPassword = onForgotPassword,
      onFullRegistrationSuccess = onFullRegistrationSuccess,
      onFullRegistrationError = onFullRegistrationError
    )
  }
}
