/*
 * Maps a ScreenSizeInfo to paddings, icon sizes, font sizes and gaps for one screen, with each
 * function picking a fixed value from the compact and medium flags. The functions share no state
 * and can be called in any order. Because they are @Composable, they can only be called from
 * composition.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SavedPostsAdaptiveSizes {

    /**
     * Post Card Padding
     */
    @Composable
    fun postCardPadding(screenInfo: ScreenSizeInfo): PaddingValues {
        // Branches run top-down, so isCompact wins when both flags are true. A screen with neither
        // flag set, even with all three flags false, gets the largest values.
        return when {
            // Two-argument PaddingValues is horizontal then vertical, so compact gives 16dp left
            // and right and 8dp top and bottom.
            screenInfo.isCompact -> PaddingValues(16.dp, 8.dp)
            screenInfo.isMedium -> PaddingValues(20.dp, 12.dp)
            else -> PaddingValues(24.dp, 16.dp)
        }
    }

    /**
     * Post Content Padding
     */
    @Composable
    fun postContentPadding(screenInfo: ScreenSizeInfo): PaddingValues {
        // This one has only two tiers, so medium and larger screens share 25dp by 20dp.
        return when {
            screenInfo.isCompact -> PaddingValues(20.dp, 16.dp)
            else -> PaddingValues(25.dp, 20.dp)
        }
    }

    /**
     * Bookmark Icon Size
     */
    @Composable
    fun bookmarkIconSize(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 20.dp
            screenInfo.isMedium -> 24.dp
            else -> 28.dp
        }
    }

    /**
     * Title Font Size
     */
    @Composable
    fun titleFontSize(screenInfo: ScreenSizeInfo): TextUnit {
        return when {
            screenInfo.isCompact -> 14.sp
            screenInfo.isMedium -> 16.sp
            else -> 18.sp
        }
    }

    /**
     * Author Font Size
     */
    @Composable
    fun authorFontSize(screenInfo: ScreenSizeInfo): TextUnit {
        return when {
            screenInfo.isCompact -> 12.sp
            screenInfo.isMedium -> 13.sp
            else -> 14.sp
        }
    }

    /**
     * Tag Spacing
     */
    @Composable
    fun tagSpacing(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 8.dp
            else -> 10.dp
        }
    }

    /**
     * Post Spacing
     */
    @Composable
    fun postSpacing(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 8.dp
            else -> 10.dp
        }
    }

    /**
     * Content Spacing
     */
    @Composable
    fun contentSpacing(screenInfo: ScreenSizeInfo): Dp {
        return when {
            screenInfo.isCompact -> 8.dp
            else -> 10.dp
        }
    }
}
