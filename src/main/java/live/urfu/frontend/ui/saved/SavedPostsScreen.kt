package live.urfu.frontend.ui.saved

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.Post
import live.urfu.frontend.ui.*
import live.urfu.frontend.ui.main.PostViewModel

/** The posts the user bookmarked. */
@Composable
fun SavedPostsScreen(postViewModel: PostViewModel, onOpen: (Long) -> Unit, onAuthorClick: (String) -> Unit, callbacks: NavbarCallbacks) {
    val ids by postViewModel.savedPostIds.collectAsState()
    var posts by remember { mutableStateOf<List<Post>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    LaunchedEffect(ids) {
        val api = PostApiService()
        posts = ids.mapNotNull { id -> api.get(id).getOrNull()?.let { DtoManager().toPost(it) } }
        loading = false
    }
    // Unsaved ones vanish before the reload ends.
    val shown = posts.filter { it.id in ids }
    PostListPage("Сохранённые", "savedPosts", callbacks) {
        when {
            shown.isNotEmpty() -> LazyColumn(Modifier.weight(1f)) {
                items(shown, key = { it.id }) { PostListItem(it, postViewModel, onOpen, onAuthorClick) }
            }
            loading && ids.isNotEmpty() -> PostListNote("Загрузка…")
            else -> PostListNote("Нет сохранённых постов")
        }
    }
}
