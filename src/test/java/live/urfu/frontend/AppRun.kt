/*
 * Runs the app once under Robolectric with native graphics, so the root can be drawn to a real
 * bitmap. It waits for the first screen to settle, prints the unmerged semantics tree, then writes
 * a PNG.
 */
package live.urfu.frontend

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not part of the suite (README's start command runs it by name): starts MainActivity against the
 * server at -Durfu.baseUrl, prints what its first screen holds and saves it to target/first-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits until compositions and pending work settle, so the printout and the image show a
        // stable first screen.
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString())
        // The relative path resolves against the working directory. If the target directory is
        // missing, opening the stream throws.
        File("target/first-screen.png").outputStream().use {
            // PNG is lossless, so the quality argument of 100 does not affect the result.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
