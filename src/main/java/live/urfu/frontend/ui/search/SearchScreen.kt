/*
 * Searches posts by tag through SearchViewModel and shows them in a lazy list that asks for more
 * when scrolled near its end. The text field starts from the route's tag. Submitting does not
 * search here; it hands the trimmed text to onCategoryClick. Tapping a post passes the query along
 * with its id, and the scroll position is kept per query.
 */
package live.urfu.frontend.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import live.urfu.frontend.R
import live.urfu.frontend.ui.PostListBack
import live.urfu.frontend.ui.PostListField
import live.urfu.frontend.ui.PostListItem
import live.urfu.frontend.ui.PostListNote
import live.urfu.frontend.ui.main.PostViewModel

/** Posts found by a tag; more pages load on scroll. */
@Composable
fun SearchScreen(
    initialTag: String,
    onBack: () -> Unit,
    onAuthorClick: (String) -> Unit,
    onCommentsClick: (Long, String) -> Unit,
    viewModel: SearchViewModel,
    isBottomNavEnabled: Boolean,
    postViewModel: PostViewModel,
    onCategoryClick: (String) -> Unit,
) {
    val posts by viewModel.posts.collectAsState()
    val query by viewModel.query.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Keyed on initialTag, so a new route tag gives the field fresh state.
    var text by rememberSaveable(initialTag) { mutableStateOf(initialTag) }
    // A new tag's results start from the top.
    val listState = rememberSaveable(query, saver = LazyListState.Saver) { LazyListState() }
    // The field takes each tag of the route (restored state may hold an earlier one); coming back
    // to this entry (e.g. from comments) keeps the results already loaded.
    LaunchedEffect(initialTag) {
        text = initialTag
        // Skips a blank tag and the tag already loaded, so coming back does not reload and lose
        // the scroll position.
        if (initialTag.isNotBlank() && initialTag != viewModel.query.value) viewModel.search(initialTag)
    }
    val nearEnd by remember(listState) {
        // True once the last visible item is within 3 of the end: with 20 items, from index 17 on.
        // With nothing visible, -9 keeps it false, including for an empty list, where -9 >= -3
        // fails.
        derivedStateOf { listState.layoutInfo.run { (visibleItemsInfo.lastOrNull()?.index ?: -9) >= totalItemsCount - 3 } }
    }
    // Also keyed on size, so if a page arrives while still near the end, another load is
    // requested. loadMore ignores calls during a load or after the end.
    LaunchedEffect(nearEnd, posts.size) { if (nearEnd) viewModel.loadMore() }
    Column(Modifier.fillMaxSize().background(Color(0xFF131313))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            PostListBack(onBack)
            PostListField(text, { text = it }, "Поиск по тегу", R.drawable.search, "Искать") {
                // Blank text does nothing.
                if (text.isNotBlank()) onCategoryClick(text.trim())
            }
        }
        when {
            posts.isNotEmpty() -> LazyColumn(Modifier.weight(1f), listState) {
                items(posts, key = { it.id }) {
                    PostListItem(it, postViewModel, { id -> onCommentsClick(id, query) }, onAuthorClick, onCategoryClick)
                }
            }
            // No note shows while nothing is loading and the query is blank.
            isLoading -> PostListNote("Загрузка…")
            query.isNotBlank() -> PostListNote("По тегу «$query» ничего не найдено")
        }
    }
}
