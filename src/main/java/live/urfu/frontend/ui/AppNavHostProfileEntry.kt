/*
 * Builds the signed-in user's own profile destination. On first composition it asks
 * ProfileViewModel to load the profile, then renders ProfileScreen as the user's profile with
 * "profile" selected. Bottom bar callbacks come from commonNavbarCallbacks, while main, saved,
 * messages, settings, edit, comments and author routes are navigated directly through the held
 * NavHostController.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.profile.ProfileScreen
import live.urfu.frontend.ui.profile.ProfileViewModel

class AppNavHostProfileEntry(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController,
    private val sharedPostViewModel: PostViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on Unit, so the fetch runs when this entry enters composition, not on each
        // recomposition; leaving and returning to the destination triggers it again.
        LaunchedEffect(Unit) {
            profileViewModel.fetchProfile()
        }
        val nav = commonNavbarCallbacks(navController)
        // The main callback pops back to and including the existing main entry before navigating,
        // so the stack ends with one main entry instead of piling a new one on top.
        ProfileScreen(
            profileViewModel,
            isUserProfile = true,
            onNavigateMain = { navController.navigate("main") { popUpTo("main") { inclusive = true } } },
            onNavigateSaved = { navController.navigate("savedPosts") },
            onNavigateMessages = { navController.navigate("messages") },
            onNavigateSettings = { navController.navigate("settings?showAnimation=true") },
            selectedItem = "profile",
            nav = nav,
            onEditProfile = { navController.navigate("editProfile") },
            onCommentsClick = { postId -> navController.navigate("comments/$postId") },
            postViewModel = sharedPostViewModel,
            onAuthorClick = { authorId -> navController.navigate("author/$authorId") },
        )
    }
}
