/*
 * Renders one page of a post carousel as a fixed-width box that shrinks with its distance from the
 * current page and draws a PostCard for the post at that index. While a card is focused and none
 * is expanded, or while it is the expanded one, its layout callback writes its top, height, centre
 * and size into shared state, and expandedIndex of -1 means no card is expanded. A tap opens a
 * card only when nothing is expanded, closing or animating and more than minActionInterval
 * milliseconds have passed since the last action. The tap then clears dragOffset, records the time
 * and launches CarouselAutoOpen in scope.
 */
package live.urfu.frontend.ui.main

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.lerp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import live.urfu.frontend.data.model.Post

import unnamed.ScreenSizeInfo

import kotlin.math.abs

/**
 * Owns no state of its own, since every mutable value is passed in and shared with the code that
 * builds the pager.
 */
class CarouselPageContent(
    private val initialCardWidth: Dp,
    private val pagerState: PagerState,
    private val screenInfo: ScreenSizeInfo,
    private val closeAnimator: Animatable<Float, AnimationVector1D>,
    private val cardTopPositions: MutableState<Map<Int, Float>>,
    private val cardHeights: MutableState<Map<Int, Float>>,
    private val expandedIndex: MutableIntState,
    private val selectedCardCenter: MutableState<Offset>,
    private val selectedCardSize: MutableState<IntSize>,
    private val isClosing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val fixedOpenDuration: Int,
    private val onAuthorClick: (String) -> Unit,
    private val postsState: State<List<Post>>,
    private val viewModel: PostViewModel,
    private val onCommentsClick: (Long) -> Unit,
    private val minActionInterval: Long,
    private val isAnimationInProgress: MutableState<Boolean>,
    private val lastActionTime: MutableState<Long>,
    private val dragOffset: MutableFloatState,
    private val articleState: MutableState<ArticleState?>,
    private val expansionProgress: State<Float>
) {
    @Composable
    fun PagerScope.invoke(page: Int) {
        Box(
            modifier = Modifier
                .width(initialCardWidth)
                .onGloballyPositioned { coordinates ->
                    // Track geometry of the focused card, or of the expanded one
                    if ((page == pagerState.currentPage && expandedIndex.intValue == -1) ||
                        expandedIndex.intValue == page
                    ) {
                        val position = coordinates.positionInRoot()
                        // A new map is assigned so the MutableState sees a changed value, because
                        // changing the old map in place would not notify readers.
                        cardTopPositions.value = cardTopPositions.value.toMutableMap().apply {
                            this[page] = position.y
                        }
                        val newHeight = coordinates.size.height.toFloat()
                        cardHeights.value = cardHeights.value.toMutableMap().apply {
                            this[page] = newHeight
                        }
                        val size = coordinates.size
                        // The centre is in root coordinates: a card at (40, 100) of size 300x500
                        // gives (190, 350).
                        selectedCardCenter.value = Offset(
                            position.x + size.width / 2f,
                            position.y + size.height / 2f
                        )
                        selectedCardSize.value = size
                    }
                }
                .graphicsLayer {
                    // Distance in pages from the scroll position: with currentPage 2, fraction 0.3
                    // and page 3 it is 0.7, so a compact screen scales to lerp(0.8, 1, 0.3) =
                    // 0.86.
                    val pageOffset = abs(pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
                    val minScale = if (screenInfo.isCompact) 0.8f else 0.85f
                    // Pages one or more pages away are clamped to minScale, and the centred page
                    // stays at 1.
                    scaleX = lerp(minScale, 1f, 1f - pageOffset.coerceIn(0f, 1f))
                    scaleY = lerp(minScale, 1f, 1f - pageOffset.coerceIn(0f, 1f))
                    alpha = when {
                        // Only the card being closed takes its alpha from closeAnimator.
                        isClosing.value && expandedIndex.intValue == page -> closeAnimator.value
                        expandedIndex.intValue != -1 -> 1f
                        else -> 1f
                    }
                }
        ) {
            // Pages with no matching post render an empty box.
            if (page < postsState.value.size) {
                val post = postsState.value[page]
                // While closing, progress runs opposite to closeAnimator, so an animator value of
                // 0.25 gives 0.75.
                val progress = if (isClosing.value) 1f - closeAnimator.value else expansionProgress.value
                PostCard(
                    post = post,
                    onClick = {
                        val currentTime = System.currentTimeMillis()
                        if (expandedIndex.intValue == -1 &&
                            !isClosing.value &&
                            !isAnimationInProgress.value &&
                            currentTime - lastActionTime.value > minActionInterval
                        ) {
                            dragOffset.floatValue = 0f
                            lastActionTime.value = currentTime
                            // The time is stamped before launch, so a second tap within
                            // minActionInterval is ignored even before the animation flag is set.
                            scope.launch(block = CarouselAutoOpen(page, fixedOpenDuration, isAnimationInProgress, expandedIndex, articleState))
                        }
                    },
                    expansionProgress = progress,
                    onAuthorClick = { onAuthorClick(postsState.value[page].author.id) },
                    viewModel = viewModel,
                    onCommentsClick = onCommentsClick
                )
            }
        }
    }
}
