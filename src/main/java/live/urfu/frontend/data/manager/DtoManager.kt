/*
 * Converts server DTOs into app model types, including each post's author, tags and comments.
 */
package live.urfu.frontend.data.manager

import live.urfu.frontend.data.DTOs.PostDto
import live.urfu.frontend.data.DTOs.UserDto
import live.urfu.frontend.data.model.Comment
import live.urfu.frontend.data.model.Post
import live.urfu.frontend.data.model.Tag
import live.urfu.frontend.data.model.User
import live.urfu.frontend.data.model.UserRole

class DtoManager {
    /**
     * The numeric id becomes a string. A role text other than USER or AUTHOR makes valueOf throw
     * IllegalArgumentException.
     */
    fun toUser(dto: UserDto) = User(
        id = dto.id.toString(),
        username = dto.username,
        email = dto.email,
        description = dto.description,
        avatarUrl = dto.avatarUrl,
        backgroundUrl = dto.backgroundUrl,
        role = UserRole.valueOf(dto.role),
        subscribers = dto.subscribers,
        isSubscribed = dto.subscribed,
    )

    /**
     * Nested authors, of the post and of each comment, go through toUser, so the same role rule
     * applies to them.
     */
    fun toPost(dto: PostDto) = Post(
        id = dto.id,
        title = dto.title,
        text = dto.text,
        author = toUser(dto.author),
        tags = dto.tags.map { Tag(it.id, it.name) },
        likes = dto.likes,
        likedByMe = dto.likedByMe,
        comments = dto.comments.map { Comment(it.id, it.text, toUser(it.author)) },
    )
}
