/*
 * Tag id and name, built by DtoManager from each TagDto of a post.
 */
package live.urfu.frontend.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Tag(val id: Long, val name: String)
