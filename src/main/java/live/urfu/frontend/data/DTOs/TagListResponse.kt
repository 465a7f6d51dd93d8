/*
 * Serializable wrapper that carries a list of Tag model objects under "tags".
 */
package live.urfu.frontend.data.DTOs

import kotlinx.serialization.Serializable
import live.urfu.frontend.data.model.Tag

@Serializable
data class TagListResponse(
    val tags: List<Tag>,
)
