/*
 * Holds the post state that several screens share and reaches the post and user services through
 * launchApiCall. refresh resets paging, bumps a generation counter, fetches the signed-in user's
 * id and asks for page 0. loadNextPage then appends pages in order, one request at a time. After a
 * like, the refetched post is written into both the feed list and the updatedPosts map, so screens
 * outside the feed show it too. Saved ids are read from TokenManagerInstance at start and written
 * back there on every change.
 */
package live.urfu.frontend.ui.main

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.data.model.Post

/**
 * One instance is shared by every screen that shows posts: the feed's pages, the server's latest
 * answer for posts changed here, the saved posts and the signed-in user's id.
 */
class PostViewModel : BaseViewModel() {
    private val postApiService = PostApiService()
    private val userApiService = UserApiService()

    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts: StateFlow<List<Post>> get() = _posts

    /** Posts as the server last answered after a like or a comment made here, by id. */
    private val _updatedPosts = MutableStateFlow<Map<Long, Post>>(emptyMap())
    val updatedPosts: StateFlow<Map<Long, Post>> get() = _updatedPosts

    private val _currentUserId = MutableStateFlow<String?>(null)
    val currentUserId: StateFlow<String?> get() = _currentUserId

    private val _savedPostIds = MutableStateFlow(TokenManagerInstance.instance.getSavedPosts())
    val savedPostIds: StateFlow<Set<Long>> get() = _savedPostIds

    /**
     * nextPage is the index of the first page not yet asked for.
     */
    private var nextPage = 0
    private var isLoading = false
    /**
     * Set once a page comes back empty. After that loadNextPage does nothing until refresh clears
     * it.
     */
    private var endReached = false
    private var generation = 0 // pages asked for before the last refresh are dropped

    /** Starts the feed again from its first page, for the user signed in now. */
    fun refresh() {
        // Bumped first, so any page answer still in flight compares unequal and is ignored.
        // Without this it could append the previous user's posts to the cleared list.
        generation++
        nextPage = 0
        endReached = false
        // Cleared here because the callbacks of an abandoned request no longer reset it. Otherwise
        // loadNextPage would stay blocked.
        isLoading = false
        _posts.value = emptyList()
        launchApiCall(
            tag = "PostViewModel",
            apiCall = { userApiService.getUserProfile() },
            onSuccess = { _currentUserId.value = it.id.toString() },
            onError = { _currentUserId.value = null }
        )
        loadNextPage()
    }

    fun loadNextPage() {
        // Allows one page request at a time, so pages arrive in order and none is fetched twice.
        if (isLoading || endReached) return
        isLoading = true
        val page = nextPage
        // page and gen are captured now. The callbacks compare against these copies, not the
        // fields, which may have moved on by the time the answer comes.
        val gen = generation
        launchApiCall(
            tag = "PostViewModel",
            apiCall = { postApiService.getRecommendation(page) },
            onSuccess = { dtos ->
                if (gen == generation) {
                    _posts.value += dtos.map { DtoManager().toPost(it) }
                    // An answer for page 0 means the next request asks for page 1.
                    nextPage = page + 1
                    // Only an empty page ends paging. A short but non-empty page leaves it open.
                    endReached = dtos.isEmpty()
                    isLoading = false
                }
            },
            onError = { if (gen == generation) isLoading = false }
        )
    }

    /** Likes or takes back the like; the post then shows what the server answers for it. */
    fun toggleLike(post: Post) {
        // Starts from the latest server answer for this post if there is one. This way a second
        // tap reverses the first even when the caller still holds the old post object.
        val current = _updatedPosts.value[post.id] ?: post
        launchApiCall(
            tag = "PostViewModel",
            apiCall = {
                val answer = if (current.likedByMe) postApiService.dislike(post.id) else postApiService.like(post.id)
                answer.fold({ postApiService.get(post.id) }, { Result.failure(it) })
            },
            onSuccess = { updatePost(DtoManager().toPost(it)) },
            onError = { }
        )
    }

    fun updatePost(post: Post) {
        // The post is stored in the map even when it is not in the feed list.
        _updatedPosts.value += post.id to post
        _posts.value = _posts.value.map { if (it.id == post.id) post else it }
    }

    fun toggleSaved(postId: Long) {
        val ids = _savedPostIds.value
        // Removes the id if present and adds it if absent. The new set is then persisted on the
        // device.
        _savedPostIds.value = if (postId in ids) ids - postId else ids + postId
        TokenManagerInstance.instance.saveSavedPosts(_savedPostIds.value)
    }

    /**
     * After [userId], the signed-in user, subscribed to or left [authorId], the posts held here
     * show that author's new state.
     */
    fun updateAuthorSubscriptionState(authorId: String, userId: Int, subscribed: Boolean) {
        // Ignores changes reported for another user, and also does nothing while the current id is
        // still null.
        if (userId.toString() != _currentUserId.value) return
        // Only posts by authorId whose state differs are copied, so a repeated call does not count
        // twice. For example, 10 subscribers with subscribed true becomes 11 once, and a second
        // identical call leaves 11.
        fun follow(post: Post) =
            if (post.author.id != authorId || post.author.isSubscribed == subscribed) post
            else post.copy(
                author = post.author.copy(
                    isSubscribed = subscribed,
                    subscribers = post.author.subscribers + if (subscribed) 1 else -1
                )
            )
        _posts.value = _posts.value.map(::follow)
        // The map is updated as well, so posts shown from it agree with the feed.
        _updatedPosts.value = _updatedPosts.value.mapValues { follow(it.value) }
    }
}
