/*
 * App-side post and comment that DtoManager builds from the DTOs, with authors already turned into
 * User.
 */
package live.urfu.frontend.data.model

data class Post(
    val id: Long,
    val title: String,
    val text: String,
    val author: User,
    val tags: List<Tag>,
    val likes: Int,
    val likedByMe: Boolean,
    val comments: List<Comment>,
)

data class Comment(val id: Long, val text: String, val author: User)
