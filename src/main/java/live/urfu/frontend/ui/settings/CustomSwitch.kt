/*
 * Draws a pill-shaped toggle: a 48×28 dp track whose colour follows `checked`, and a white 20 dp
 * circular thumb that springs between the two ends. Tapping anywhere on the track reports the
 * inverted state through `onCheckedChange`. The switch keeps no state of its own, so it only moves
 * when the caller passes a new `checked` value.
 */
package live.urfu.frontend.ui.settings

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CustomSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val thumbSize = 20.dp
    val trackWidth = 48.dp
    val trackHeight = 28.dp
    val offset = 4.dp

    // When checked, the thumb target is 48 − 20 − 4 = 24 dp; otherwise it is 4 dp. Both ends leave
    // a 4 dp gap from the track edge.
    val thumbOffset by animateDpAsState(
        targetValue = if (checked) trackWidth - thumbSize - offset else offset,
        animationSpec = spring(stiffness = 1500f)
    )

    // Keyed on both inputs, so the lambda is rebuilt whenever either changes and never negates a
    // stale `checked`.
    val onCheckedChangeRemembered = remember(checked, onCheckedChange) {
        { onCheckedChange(!checked) }
    }

    Box(
        modifier = modifier
            .size(trackWidth, trackHeight)
            .clip(RoundedCornerShape(50))
            .background(if (checked) Color(0xFF5E2A6B) else Color(0xFF292929))
            .clickable(onClick = onCheckedChangeRemembered),
        contentAlignment = Alignment.TopStart
    ) {
        // The vertical offset is (28 − 20) / 2 = 4 dp, which centres the thumb because the parent
        // aligns content to the top-start.
        Box(
            modifier = Modifier
                .size(thumbSize)
                .offset(x = thumbOffset, y = (trackHeight - thumbSize) / 2)
                .clip(CircleShape)
                .background(Color.White)
        )
    }
}
