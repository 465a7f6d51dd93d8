/*
 * Gives avatar, item padding and item icon sizes from ScreenSizeInfo. Each function only reads the
 * flags and returns a fixed value.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SettingsAdaptiveSizes {

    /**
     * Avatar Size
     */
    @Composable
    fun avatarSize(screenInfo: ScreenSizeInfo): Dp {
        return when {
            // This branch is checked first, so a screen flagged both compact and medium still gets
            // 70dp.
            screenInfo.isCompact -> 70.dp
            screenInfo.isMedium -> 84.dp
            else -> 96.dp
        }
    }

    /**
     * Item Internal Padding
     */
    @Composable
    fun itemInternalPadding(screenInfo: ScreenSizeInfo): PaddingValues {
        return when {
            // Horizontal is 16dp and vertical is 10dp, and each larger tier adds 4dp to both.
            screenInfo.isCompact -> PaddingValues(16.dp, 10.dp)
            screenInfo.isMedium -> PaddingValues(20.dp, 14.dp)
            else -> PaddingValues(24.dp, 18.dp)
        }
    }

    /**
     * Settings Item Icon Size
     */
    @Composable
    fun settingsItemIconSize(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 40.dp
            else -> 48.dp
        }
    }
}
