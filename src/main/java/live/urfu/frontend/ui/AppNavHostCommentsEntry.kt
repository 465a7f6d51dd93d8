/*
 * Builds the comments destination by reading the post id from the back stack entry and passing it
 * to CommentsScreen. Back is wired to popBackStack, and author taps go to the author/{id} route.
 * The PostViewModel given to the constructor is handed through unchanged.
 */
package live.urfu.frontend.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.comments.CommentsScreen
import live.urfu.frontend.ui.main.PostViewModel

class AppNavHostCommentsEntry(
    private val navController: NavHostController,
    private val sharedPostViewModel: PostViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.arguments
        // With no arguments bundle this falls back to 0L, and Bundle.getLong also returns 0L when
        // the key is absent, so CommentsScreen still gets a value.
        val postId = args?.getLong("postId") ?: 0L
        CommentsScreen(
            postId,
            onBack = { navController.popBackStack() },
            onAuthorClick = { authorId -> navController.navigate("author/$authorId") },
            sharedPostViewModel = sharedPostViewModel,
        )
    }
}
