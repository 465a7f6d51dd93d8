/*
 * Shows another user's profile for a navigation route. It reads the author id from the back-stack
 * arguments and starts loading that profile into a ProfileViewModel. It then connects
 * ProfileScreen's callbacks to navigation routes, and sends subscription changes to the shared
 * PostViewModel so other screens see the same state.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.profile.ProfileScreen
import live.urfu.frontend.ui.profile.ProfileViewModel

class AuthorProfileDestination(private val navController: NavHostController, private val sharedPostViewModel: PostViewModel) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument becomes an empty id, which is still passed to loadAuthorProfile.
        val authorId = backStackEntry.arguments?.getString("authorId") ?: ""
        val authorProfileViewModel: ProfileViewModel = viewModel()
        // Keyed on authorId, so the load runs once per id and runs again only if the id changes
        // while this entry stays in composition.
        LaunchedEffect(authorId) {
            loadAuthorProfile(authorId, authorProfileViewModel, navController)
        }

        ProfileScreen(
            viewModel = authorProfileViewModel,
            isOwnProfile = false,
            onGoToLogin = {
                navController.navigate("main") {
                    // Removes every entry up to and including the existing main, so the new main
                    // is the only main entry on the stack.
                    popUpTo("main") { inclusive = true }
                }
            },
            onGoToMain = {},
            onGoToSettings = { navController.navigate("messages") },
            onLogoutComplete = {},
            onGoToInterests = {},
            subtitle = "",
            profileUserId = null,
            onNavigateBack = { navController.popBackStack() },
            onShowErrorDialog = {},
            onSubscriptionChange = { targetAuthorId, targetSubscribedState ->
                val userId = sharedPostViewModel.currentUserId.value?.toIntOrNull()
                if (userId != null) {
                    // Runs only when the current user id is present and parses as an Int;
                    // otherwise the toggle is silently dropped.
                    sharedPostViewModel.updateAuthorSubscriptionState(targetAuthorId, userId, targetSubscribedState)

                }
            },
            onPostClick = { postId -> navController.navigate("comments/$postId") },
            sharedPostViewModel = sharedPostViewModel,
            onGoToAuthor = { navController.navigate("author/${authorId}")}
        )
    }
}
