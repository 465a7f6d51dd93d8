package live.urfu.frontend.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Раскрывает карточку на странице [page]: помечает анимацию как идущую,
 * ждёт один кадр, делает карточку раскрытой и показывает статью частично,
 * затем ждёт [fixedOpenDuration] мс и снимает флаг анимации.
 */
private suspend fun animateCarouselPage(
    page: Int,
    fixedOpenDuration: Int,
    isAnimationInProgress: MutableState<Boolean>,
    expandedIndex: MutableIntState,
    articleState: MutableState<ArticleState?>
) {
    isAnimationInProgress.value = true

    delay(16L)

    expandedIndex.intValue = page

    articleState.value = ArticleState.PARTIAL

    // The finally block clears the flag even when the coroutine is cancelled during this wait.
    try {
        // A zero or negative duration makes delay return at once.
        delay(fixedOpenDuration.toLong())
    } finally {
        isAnimationInProgress.value = false
    }
}

fun CarouselAutoOpen(
    page: Int,
    fixedOpenDuration: Int,
    isAnimationInProgress: MutableState<Boolean>,
    expandedIndex: MutableIntState,
    articleState: MutableState<ArticleState?>
): suspend CoroutineScope.() -> Unit = {
    animateCarouselPage(page, fixedOpenDuration, isAnimationInProgress, expandedIndex, articleState)
}
