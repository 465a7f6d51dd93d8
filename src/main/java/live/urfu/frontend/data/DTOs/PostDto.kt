/*
 * Post and comment as the server sends them; absent tags, comments, likes and likedByMe become
 * empty, zero or false, and DtoManager turns both into model types.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class PostDto(
    val id: Long,
    val title: String,
    val text: String,
    val author: UserDto,
    val tags: List<TagDto> = emptyList(),
    val likes: Int = 0,
    val likedByMe: Boolean = false,
    val comments: List<CommentDto> = emptyList(),
)

@Serializable
data class CommentDto(val id: Long, val text: String, val author: UserDto)
