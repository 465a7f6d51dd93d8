/*
 * Creates an empty temporary file named avatar…jpg in the system temp directory.
 */
package live.urfu.frontend.data.api

import java.io.File

fun createAvatarTempFile(): File {
    return File.createTempFile("avatar", ".jpg")
}
