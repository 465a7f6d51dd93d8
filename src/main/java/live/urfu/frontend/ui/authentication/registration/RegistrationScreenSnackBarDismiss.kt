/*
 * Dismisses the current snack bar message 300 ms after visibility has been turned off, provided a
 * message is still present.
 */
package live.urfu.frontend.ui.authentication.registration

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.delay

import live.urfu.frontend.ui.snackBar.SnackBarManager
import live.urfu.frontend.ui.snackBar.SnackBarMessage

/**
 * Скрывает текущее SnackBar-сообщение с небольшой задержкой после исчезновения видимости.
 */
suspend fun dismissSnackBarAfterDelay(
    snackBarManager: SnackBarManager,
    isSnackBarVisible: MutableState<Boolean>,
    currentSnackBar: State<SnackBarMessage?>
) {
    // Only the combination of visible false and a non-null message gets past this check.
    if (isSnackBarVisible.value || currentSnackBar.value == null) return

    // delay is cancellable, so cancelling the calling coroutine within these 300 ms skips
    // dismissCurrent.
    delay(300)
    snackBarManager.dismissCurrent()
}
