/*
 * Keeps at most one pending snackbar text in a StateFlow. show replaces whatever is there,
 * dismissCurrent clears it, and collectors of current see each change.
 */
package live.urfu.frontend.ui.snackBar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Being a data class, two messages with the same text are equal, so showing the same text twice in
 * a row sets an equal value, which StateFlow does not emit again.
 */
data class SnackBarMessage(val text: String)

/** Holds the one message a screen's snackbar shows; null when none. */
class SnackBarManager {
    private val _current = MutableStateFlow<SnackBarMessage?>(null)
    val current: StateFlow<SnackBarMessage?> get() = _current

    fun show(text: String) {
        _current.value = SnackBarMessage(text)
    }

    fun dismissCurrent() {
        _current.value = null
    }
}
