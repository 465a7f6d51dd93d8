/*
 * Lists the saved posts, fetching each saved id from the post service whenever the saved set
 * changes. The ids come from the shared PostViewModel, so unsaving from a list item here updates
 * this screen as well.
 */
package live.urfu.frontend.ui.saved

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.Post
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.PostListItem
import live.urfu.frontend.ui.PostListNote
import live.urfu.frontend.ui.PostListPage
import live.urfu.frontend.ui.main.PostViewModel

/** The posts the user bookmarked. */
@Composable
fun SavedPostsScreen(postViewModel: PostViewModel, onOpen: (Long) -> Unit, onAuthorClick: (String) -> Unit, callbacks: NavbarCallbacks) {
    val ids by postViewModel.savedPostIds.collectAsState()
    var posts by remember { mutableStateOf<List<Post>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Refetches every post one by one on each change of the set. Ids whose request fails are
    // dropped silently, so the list can be shorter than the set.
    LaunchedEffect(ids) {
        val api = PostApiService()
        posts = ids.mapNotNull { id -> api.get(id).getOrNull()?.let { DtoManager().toPost(it) } }
        // loading never goes back to true, so during later reloads the old list stays on screen.
        loading = false
    }
    // Unsaved ones vanish before the reload ends.
    val shown = posts.filter { it.id in ids }
    PostListPage("Сохранённые", "savedPosts", callbacks) {
        when {
            shown.isNotEmpty() -> LazyColumn(Modifier.weight(1f)) {
                items(shown, key = { it.id }) { PostListItem(it, postViewModel, onOpen, onAuthorClick) }
            }
            // With no saved ids the empty note shows at once instead of the loading note.
            loading && ids.isNotEmpty() -> PostListNote("Загрузка…")
            else -> PostListNote("Нет сохранённых постов")
        }
    }
}
