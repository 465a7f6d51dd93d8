package live.urfu.frontend.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import live.urfu.frontend.R
import live.urfu.frontend.data.api.BaseApiService

/**
 * An image that the server keeps (a path under its base URL); [placeholder] shows until it loads,
 * or when there is none.
 */
@Composable
fun RemoteImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier, placeholder: Int = R.drawable.ava) {
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = url?.let {
            runCatching {
                val bytes = BaseApiService().client.get(BaseApiService.baseUrl + it).readRawBytes()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
    }
    val image = bitmap
    if (image != null) {
        Image(image, contentDescription, modifier, contentScale = ContentScale.Crop)
    } else {
        Image(painterResource(placeholder), contentDescription, modifier, contentScale = ContentScale.Crop)
    }
}
