/*
 * Base for view models: launchApiCall runs a Result-returning call in viewModelScope, so it stops
 * when the model is cleared. A success goes to onSuccess; a failure is logged under tag, then
 * passed to onError.
 */
package live.urfu.frontend.data.api

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    fun <T> launchApiCall(
        tag: String,
        apiCall: suspend () -> Result<T>,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        viewModelScope.launch {
            apiCall()
                .onSuccess(onSuccess)
                .onFailure {
                    Log.e(tag, it.message, it)
                    onError(it)
                }
        }
    }
}
