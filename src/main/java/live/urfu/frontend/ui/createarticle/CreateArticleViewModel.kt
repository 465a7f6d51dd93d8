package live.urfu.frontend.ui.createarticle

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import live.urfu.frontend.data.DTOs.PostDto
import live.urfu.frontend.data.api.BaseViewModel
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.api.TagApiService
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.data.model.Tag
import live.urfu.frontend.data.model.User

/** Loads the signed-in user (for the author-rights check) and the tags to suggest, and publishes posts. */
class CreateArticleViewModel : BaseViewModel() {
    interface PostCallBack {
        fun onSuccess(post: PostDto)
        fun onError(error: Exception)
    }

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> get() = _user

    private val _tags = MutableStateFlow<List<Tag>>(emptyList())
    val tags: StateFlow<List<Tag>> get() = _tags

    init {
        launchApiCall("CreateArticleViewModel", { UserApiService().getUserProfile() },
            { _user.value = DtoManager().toUser(it) }, { })
        launchApiCall("CreateArticleViewModel", { TagApiService().getAll() }, { _tags.value = it }, { })
    }

    /** [tags] come comma-joined, e.g. "kotlin,android"; blank names are dropped. */
    fun onPublishClick(title: String, text: String, tags: String, callback: PostCallBack) {
        val names = tags.split(',').filter { it.isNotBlank() }
        launchApiCall(
            tag = "CreateArticleViewModel",
            apiCall = { PostApiService().create(title, text, names) },
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onError(it as? Exception ?: Exception(it.message)) }
        )
    }
}
