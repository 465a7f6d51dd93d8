/*
 * Pages by offset through the posts having one tag, 20 per request, and exposes them with the
 * query and the loading and end flags. search starts over with a new tag. loadMore appends the
 * next page unless one is loading, the end was reached or the query is blank.
 */
package live.urfu.frontend.ui.search

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.Post

/** Posts having one tag, loaded [limit] at a time. */
class SearchViewModel : BaseViewModel() {
    private val limit = 20
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> get() = _posts
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> get() = _query
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> get() = _isLoading
    private val _endReached = MutableStateFlow(false)
    val endReached: StateFlow<Boolean> get() = _endReached
    private var generation = 0 // late answers of an earlier search are dropped

    fun search(tag: String) {
        // Bumped before the list is cleared, so answers for the previous tag are ignored.
        generation++
        _query.value = tag
        _posts.value = emptyList()
        _endReached.value = false
        load()
    }

    fun loadMore() {
        if (!_isLoading.value && !_endReached.value && _query.value.isNotBlank()) load()
    }

    private fun load() {
        val gen = generation
        val tag = _query.value
        // The offset is the number of posts already held: after two full pages the third request
        // starts at 40.
        val offset = _posts.value.size
        _isLoading.value = true
        launchApiCall("SearchViewModel", { PostApiService().searchByTag(tag, limit, offset) }, { dtos ->
            if (gen == generation) {
                _posts.value += dtos.map { DtoManager().toPost(it) }
                // A page shorter than limit ends paging. A total that is an exact multiple of 20
                // needs one more, empty request to end it.
                _endReached.value = dtos.size < limit
                _isLoading.value = false
            }
        }, { if (gen == generation) _isLoading.value = false })
    }
}
