/*
 * Reads the current configuration's width and height in dp along with the density, and sorts the
 * width into exactly one of three flags.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Sizes the screen by its width: under 600dp compact, under 840dp medium, else expanded.
 */
@Composable
fun rememberScreenSizeInfo(): ScreenSizeInfo {
    val configuration = LocalConfiguration.current
    val width = configuration.screenWidthDp
    // Boundaries are exclusive on the upper side: width 599 is compact, 600 and 839 are medium,
    // and 840 is expanded.
    return ScreenSizeInfo(
        screenWidthDp = width.dp,
        screenHeightDp = configuration.screenHeightDp.dp,
        density = LocalDensity.current,
        isCompact = width < 600,
        isMedium = width in 600 until 840,
        isExpanded = width >= 840
    )
}
