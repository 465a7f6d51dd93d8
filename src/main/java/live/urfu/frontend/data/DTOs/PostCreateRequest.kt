/*
 * JSON body for publishing a post: title, text and tag names.
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable

@Serializable
data class PostCreateRequest(val title: String, val text: String, val tags: List<String>)
