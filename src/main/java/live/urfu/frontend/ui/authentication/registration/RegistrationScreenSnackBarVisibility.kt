package live.urfu.frontend.ui.authentication.registration

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import live.urfu.frontend.ui.snackBar.SnackBarMessage

/**
 * Обновляет состояние видимости SnackBar в зависимости от наличия текущего сообщения.
 */
fun updateSnackBarVisibility(
    currentSnackBar: State<SnackBarMessage?>,
    isSnackBarVisible: MutableState<Boolean>
) {
    // Visible exactly while a message is current; a null message hides the snackbar.
    isSnackBarVisible.value = currentSnackBar.value != null
}
