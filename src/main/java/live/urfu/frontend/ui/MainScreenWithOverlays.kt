/*
 * Feed screen with two overlays. Posts flow from PostViewModel into a HorizontalPager whose pages
 * are drawn by CarouselPageContent. The pager, expanded index, article state and closing flag are
 * shared between those pages and the article overlay drawn here, so a card opened on a page
 * appears above the feed and closeArticle hides it again. A create-post form can sit on top, and a
 * snackbar shows its errors. Paging asks for more posts near the end of the list.
 */
package live.urfu.frontend.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import live.urfu.frontend.R
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.ui.createarticle.CreateArticle
import live.urfu.frontend.ui.createarticle.CreateArticleViewModel
import live.urfu.frontend.ui.main.ArticleState
import live.urfu.frontend.ui.main.AuthorRow
import live.urfu.frontend.ui.main.CarouselPageContent
import live.urfu.frontend.ui.main.CarouselTapHandler
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.main.TagsRow
import unnamed.rememberScreenSizeInfo

/** The feed carousel with the opened article and the create-post form above it. */
@Composable
fun MainScreenWithOverlays(navController: NavHostController, postViewModel: PostViewModel) {
    // Runs each time the screen enters composition. With no stored access token it goes to login
    // and drops main; otherwise it reloads the feed.
    LaunchedEffect(Unit) {
        if (TokenManagerInstance.instance.getAccessToken() == null) {
            navController.navigate("login") { popUpTo("main") { inclusive = true } }
        } else postViewModel.refresh()
    }
    val postsState = postViewModel.posts.collectAsState()
    // The page count is read from the current list each time, so the pager grows as more pages
    // load.
    val pagerState = rememberPagerState { postsState.value.size }
    val screenInfo = rememberScreenSizeInfo()
    val scope = rememberCoroutineScope()
    // Overlay alpha: 1 while an article is shown, animated to 0 on close and snapped back
    // afterwards.
    val closeAnimator = remember { Animatable(1f) }
    // Index into posts of the opened card. -1 means none, and getOrNull below then yields no
    // overlay.
    val expandedIndex = remember { mutableIntStateOf(-1) }
    val isClosing = remember { mutableStateOf(false) }
    val articleState = remember { mutableStateOf<ArticleState?>(null) }
    // Moves toward 1 while articleState is set and back to 0 when it clears; it is handed to the
    // pages.
    val expansionProgress = animateFloatAsState(if (articleState.value != null) 1f else 0f, label = "expansion")
    val showCreate = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    // Example: a compact 400dp screen gives 340dp cards, and the pager padding below is (400 -
    // 340) / 2 = 30dp on each side, which centres the current card.
    val cardWidth = screenInfo.screenWidthDp * if (screenInfo.isCompact) 0.85f else 0.6f
    // Remembered state objects are passed in so the pages and this screen read and change the same
    // values; the two empty maps, the offset and the size start blank here.
    val pageContent = CarouselPageContent(
        cardWidth, pagerState, screenInfo, closeAnimator,
        remember { mutableStateOf(emptyMap()) }, remember { mutableStateOf(emptyMap()) }, expandedIndex,
        remember { mutableStateOf(Offset.Zero) }, remember { mutableStateOf(IntSize.Zero) }, isClosing, scope,
        fixedOpenDuration = 300,
        onAuthorClick = { navController.navigate("author/$it") },
        postsState = postsState,
        viewModel = postViewModel,
        onCommentsClick = { navController.navigate("comments/$it") },
        minActionInterval = 500,
        isAnimationInProgress = remember { mutableStateOf(false) },
        lastActionTime = remember { mutableLongStateOf(0L) },
        dragOffset = remember { mutableFloatStateOf(0f) },
        articleState = articleState,
        expansionProgress = expansionProgress
    )
    // More pages are asked for when the user is within 3 cards of the end.
    LaunchedEffect(pagerState.currentPage, postsState.value.size) {
        // Example: with 10 posts, page 7 or later asks for the next page. The empty check matters
        // because size - 3 would be negative, so page 0 would always match.
        if (postsState.value.isNotEmpty() && pagerState.currentPage >= postsState.value.size - 3) postViewModel.loadNextPage()
    }
    // Fades the overlay over 300 ms, then clears the index and state, and only after that resets
    // alpha to 1, so the overlay is already gone when it turns opaque again.
    fun closeArticle() {
        if (isClosing.value) return
        isClosing.value = true
        scope.launch {
            closeAnimator.animateTo(0f, tween(300))
            expandedIndex.intValue = -1
            articleState.value = null
            isClosing.value = false
            closeAnimator.snapTo(1f)
        }
    }
    // Back closes an open article first; with none open, it falls through to normal navigation.
    BackHandler(enabled = expandedIndex.intValue != -1) { closeArticle() }

    Box(Modifier.fillMaxSize().background(Color(0xFF131313))) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
                TopIcon(R.drawable.search, "Поиск") { navController.navigate("search?tag=") }
                // This only flips a flag; the form is drawn near the end of the outer Box, above
                // the feed and the article.
                TopIcon(R.drawable.plus_circle, "Создать пост") { showCreate.value = true }
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // An empty list shows a placeholder instead of the pager, so the pager is never
                // shown with zero pages.
                if (postsState.value.isEmpty()) {
                    Text("Постов пока нет", color = Color.Gray)
                } else {
                    HorizontalPager(
                        pagerState, Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = (screenInfo.screenWidthDp - cardWidth) / 2)
                    ) { page -> with(pageContent) { invoke(page) } }
                }
            }
            BottomNavBar(commonNavbarCallbacks(navController), "main")
        }
        // Placed after the column, so the overlay is drawn over the feed and the bottom bar.
        val post = postsState.value.getOrNull(expandedIndex.intValue)
        if (post != null) {
            // A copy kept under the post's id in updatedPosts wins over the feed's copy, so the
            // overlay shows it without waiting for the feed list to change.
            val shown = postViewModel.updatedPosts.collectAsState().value[post.id] ?: post
            // The backdrop takes the taps so nothing under the article reacts to them.
            Box(
                Modifier.fillMaxSize().graphicsLayer { alpha = closeAnimator.value }
                    .background(Color.Black.copy(alpha = 0.85f)).pointerInput(Unit, CarouselTapHandler),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    Modifier.padding(16.dp).background(Color(0xFF292929), RoundedCornerShape(52.dp)).padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(shown.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        TopIcon(R.drawable.x, "Закрыть") { closeArticle() }
                    }
                    AuthorRow(shown.author) { navController.navigate("author/${shown.author.id}") }
                    TagsRow(shown.tags)
                    // FULL shows all the text in a scroll area whose weight does not force it to
                    // fill the space. Any other state shows six lines and a button that switches
                    // to FULL.
                    if (articleState.value == ArticleState.FULL) {
                        Text(shown.text, color = Color.LightGray, modifier = Modifier.weight(1f, false).verticalScroll(rememberScrollState()))
                    } else {
                        Text(shown.text, color = Color.LightGray, maxLines = 6, overflow = TextOverflow.Ellipsis)
                        Button(
                            { articleState.value = ArticleState.FULL },
                            colors = ButtonDefaults.buttonColors(Color(0xFFEE7E56), Color.Black)
                        ) { Text("Читать полностью") }
                    }
                }
            }
        }
        // The view model is remembered inside this branch, so each opening of the form starts with
        // a new one.
        if (showCreate.value) {
            // On success the form closes and the feed reloads. On error the message, or a fallback
            // text when there is none, goes to the snackbar.
            CreateArticle(
                onClose = { showCreate.value = false },
                viewModel = remember { CreateArticleViewModel() },
                onPostSuccess = { showCreate.value = false; postViewModel.refresh() },
                onPostError = { e -> scope.launch { snackbar.showSnackbar(e.message ?: "Не удалось опубликовать пост") } }
            )
        }
        // Last child of the Box and raised by zIndex, so snackbars are drawn over the feed and the
        // article.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).zIndex(400f))
    }
}

/**
 * White 28dp icon button, used in the top row and as the article's close button.
 */
@Composable
private fun TopIcon(icon: Int, description: String, onClick: () -> Unit) {
    IconButton(onClick) { Icon(painterResource(icon), description, Modifier.size(28.dp), tint = Color.White) }
}
