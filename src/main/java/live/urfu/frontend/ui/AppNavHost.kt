/*
 * Navigation graph of the app: it starts at login and maps each route to a screen or a small
 * destination class. Two view models are created once here, so the feed, saved, profile and
 * comment screens share the same post and profile state. commonNavbarCallbacks gives every bottom
 * bar the same four routes. Main replaces the existing main entry, while the other items push a
 * new entry on each press.
 */
package live.urfu.frontend.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.messages.MessagesScreen
import live.urfu.frontend.ui.profile.ProfileViewModel
import live.urfu.frontend.ui.saved.SavedPostsScreen
import live.urfu.frontend.ui.settings.SettingsScreen

/**
 * The bottom bar's items, the same on every screen that shows it.
 */
fun commonNavbarCallbacks(navController: NavHostController) = NavbarCallbacks(
    onMainClick = { navController.navigate("main") { popUpTo("main") { inclusive = true } } },
    onSavedClick = { navController.navigate("savedPosts") },
    onMessagesClick = { navController.navigate("messages") },
    onProfileClick = { navController.navigate("profile") },
)

/**
 * viewModel() here is scoped to the owner around AppNavHost, not to a back-stack entry, so both
 * models outlive screen changes.
 */
@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    val postViewModel: PostViewModel = viewModel()
    val profileViewModel: ProfileViewModel = viewModel()
    // One argument definition, parsed as a Long, shared by both comment routes.
    val postId = navArgument("postId") { type = NavType.LongType }
    NavHost(navController, startDestination = "login") {
        // The destination classes are created anew on every composition of their entry.
        composable("login") { LoginDestination(navController)(this, it) }
        composable("registration") { with(AppNavHostRegistrationRoute(navController)) { Content(it) } }
        composable("interests") { with(InterestsDestination(navController)) { invoke(it) } }
        composable("main") { with(MainDestination(navController, postViewModel)) { invoke(it) } }
        composable("comments/{postId}", listOf(postId)) { AppNavHostCommentsEntry(navController, postViewModel)(this, it) }
        // This comment route also accepts an optional searchTag query, which is empty when absent.
        composable("comments/{postId}?searchTag={searchTag}", listOf(postId, navArgument("searchTag") { defaultValue = "" })) {
            with(AppNavHostCommentsRoute(navController, postViewModel)) { Content(it) }
        }
        // There is no argument list, so authorId arrives as a string.
        composable("author/{authorId}") { with(AuthorProfileDestination(navController, postViewModel)) { invoke(it) } }
        // Search opens with an empty tag unless one is given, as main's search icon does with
        // tag=.
        composable("search?tag={tag}", listOf(navArgument("tag") { defaultValue = "" })) {
            AppNavHostSearchEntry(navController, postViewModel)(this, it)
        }
        composable(
            "settings?showAnimation={showAnimation}",
            listOf(navArgument("showAnimation") { type = NavType.BoolType; defaultValue = false })
        ) {
            // Reads the Boolean argument, false when missing; account settings comes back here
            // with false.
            SettingsScreen(
                showAnimation = it.arguments?.getBoolean("showAnimation") ?: false,
                onNavigate = { route -> navController.navigate(route) },
                callbacks = commonNavbarCallbacks(navController)
            )
        }
        composable("profile") { AppNavHostProfileEntry(profileViewModel, navController, postViewModel)(this, it) }
        composable("editProfile") { EditProfileDestination(navController)(this, it) }
        // Saved posts read the shared postViewModel and open comments or author pages by id.
        composable("savedPosts") {
            SavedPostsScreen(
                postViewModel = postViewModel,
                onOpen = { id -> navController.navigate("comments/$id") },
                onAuthorClick = { id -> navController.navigate("author/$id") },
                callbacks = commonNavbarCallbacks(navController)
            )
        }
        composable("messages") { MessagesScreen(commonNavbarCallbacks(navController)) }
        composable("accountSettings") { AccountSettingsDestination(navController)(this, it) }
        composable("notificationSettings") { NotificationsSettingsDestination(navController)(this, it) }
        composable("privacySettings") { PrivacySettingsDestination(navController)(this, it) }
        composable("editInterests") { with(EditInterestsDestination(navController)) { invoke(it) } }
    }
}
