/*
 * Builds the search destination. An optional tag argument is read as the initial query, and a
 * SearchViewModel is created and kept alive by this back stack entry. Comment taps and category
 * taps both navigate with the tag URL-encoded into the route. Category taps reopen search itself
 * with single-top and state restoration.
 */
package live.urfu.frontend.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.search.SearchScreen
import live.urfu.frontend.ui.search.SearchViewModel

class AppNavHostSearchEntry(
    private val navController: NavHostController,
    private val sharedPostViewModel: PostViewModel,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.arguments
        // Both a missing arguments bundle and a missing tag key give an empty string here rather
        // than null.
        val initialTag = args?.getString("tag").orEmpty()
        // Scoped to this back stack entry
        val searchViewModel: SearchViewModel = viewModel(backStackEntry)
        // Tags are URL-encoded before going into a route, so spaces, '&', '?' or '/' in a tag
        // cannot split the route. Uri.encode writes a space as %20, which the route decodes.
        SearchScreen(
            initialTag = initialTag,
            onBack = { navController.popBackStack() },
            onAuthorClick = { authorId -> navController.navigate("author/$authorId") },
            onCommentsClick = { postId, tag ->
                val encodedTag = Uri.encode(tag)
                navController.navigate("comments/$postId?searchTag=$encodedTag")
            },
            viewModel = searchViewModel,
            isBottomNavEnabled = true,
            postViewModel = sharedPostViewModel,
            onCategoryClick = { tagToSearch ->
                val encodedTag = Uri.encode(tagToSearch)
                navController.navigate("search?tag=$encodedTag") {
                    // Avoids stacking another search entry on top when search is already the
                    // current destination.
                    launchSingleTop = true
                    // Brings back state saved for this destination by an earlier pop with
                    // saveState, if such state exists.
                    restoreState = true
                }
            },
        )
    }
}
