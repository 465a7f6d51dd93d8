/*
 * Picks the reaction icon size from the compact flag alone: 20dp when compact, otherwise 25dp,
 * whatever isMedium holds.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SearchAdaptiveSizes {

    /**
     * Reaction Icon Size
     */
    @Composable
    fun reactionIconSize(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 20.dp
            else -> 25.dp
        }
    }
}
