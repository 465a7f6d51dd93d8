package live.urfu.frontend.ui.createarticle

import live.urfu.frontend.data.DTOs.PostDto

class PostCallBack(
    private val onPostSuccess: (PostDto) -> Unit,
    private val onClose: () -> Unit,
    private val onPostError: (Exception) -> Unit
) : CreateArticleViewModel.PostCallBack {
    /** The new post is handed over first; the form closes after that, and never on error. */
    override fun onSuccess(post: PostDto) {
        onPostSuccess(post)
        onClose()
    }

    override fun onError(error: Exception) {
        onPostError(error)
    }
}
