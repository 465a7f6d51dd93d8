/*
 * Carries screen width, height, density and three size-class flags that the adaptive sizing
 * objects read.
 */
package unnamed

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

data class ScreenSizeInfo(
    val screenWidthDp: Dp,
    val screenHeightDp: Dp,
    val density: Density,
    val isCompact: Boolean,
    val isMedium: Boolean,
    val isExpanded: Boolean
)
