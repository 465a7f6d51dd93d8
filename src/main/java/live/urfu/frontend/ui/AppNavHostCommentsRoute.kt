package live.urfu.frontend.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.comments.CommentsScreen
import live.urfu.frontend.ui.main.PostViewModel

class AppNavHostCommentsRoute(
    private val navController: NavHostController,
    private val sharedPostViewModel: PostViewModel
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Missing arguments give postId 0 and an empty searchTag, and an empty tag makes back a
        // plain pop.
        val postId = backStackEntry.arguments?.getLong("postId") ?: 0L
        val searchTag = backStackEntry.arguments?.getString("searchTag") ?: ""
        // Return to the search results for the tag if present, otherwise just go back
        val onBack: () -> Unit = remember(searchTag, navController) {
            {
                if (searchTag.isNotEmpty()) {
                    // The tag arrives decoded; it is encoded as the search route's tag was, so the
                    // route to pop back to matches that entry.
                    val targetRoute = "search?tag=${Uri.encode(searchTag)}"
                    // inclusive = false keeps the search screen on top. If no entry matches, this
                    // returns false and a single pop runs instead.
                    if (!navController.popBackStack(targetRoute, inclusive = false)) {
                        navController.popBackStack()
                    }
                } else {
                    navController.popBackStack()
                }
            }
        }
        val onAuthorClick = remember(navController) {
            { authorId: String ->
                navController.navigate("author/$authorId")
            }
        }
        CommentsScreen(
            postId = postId,
            onBack = onBack,
            onAuthorClick = onAuthorClick,
            sharedPostViewModel = sharedPostViewModel
        )
    }
}
