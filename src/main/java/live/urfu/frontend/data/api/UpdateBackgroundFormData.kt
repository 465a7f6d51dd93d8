/*
 * Adds one multipart part named "file" to a Ktor form, holding the file's bytes and labelled as a
 * JPEG with the file's name.
 */
package live.urfu.frontend.data.api

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import java.io.File

class UpdateBackgroundFormData(private val file: File?) : (FormBuilder) -> Unit {
    override fun invoke(formBuilder: FormBuilder) {
        formBuilder.append(
            key = "file",
            value = file!!.readBytes(),
            headers = Headers.build {
                append(HttpHeaders.ContentType, "image/jpeg")
                append(HttpHeaders.ContentDisposition, "filename=${file.name}")
            }
        )
    }
}
