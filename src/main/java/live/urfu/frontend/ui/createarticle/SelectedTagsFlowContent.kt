/*
 * Draws one rounded orange chip per selected tag, each holding the tag text and a small
 * black-tinted remove icon. As an extension on FlowRowScope, it must be called inside a FlowRow,
 * which wraps the chips onto new lines. It reads selectedTags.value during composition, so a
 * change to that state recomposes the chips. The icon's click hands the same state and its tag to
 * removeTag.
 */
package live.urfu.frontend.ui.createarticle

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import live.urfu.frontend.R

/**
 * Opt-in is needed because FlowRowScope belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SelectedTagsFlowContent(
    selectedTags: MutableState<List<String>>,
) {
    // Chips follow list order. An empty list draws nothing, and a duplicate tag draws a second
    // chip that passes the identical string to removeTag.
    selectedTags.value.forEach { tag ->
        Surface(
            modifier = Modifier.clip(RoundedCornerShape(52.dp)),
            color = Color(0xFFEE7E56)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 15.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Text(
                    text = tag,
                    style = MaterialTheme.typography.labelMedium
                )

                Image(
                    painter = painterResource(id = R.drawable.x),
                    contentDescription = "Удалить тег",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { removeTag(selectedTags, tag) },
                    colorFilter = ColorFilter.tint(Color.Black)
                )
            }
        }
    }
}
