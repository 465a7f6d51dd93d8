package live.urfu.frontend.ui.createarticle

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import live.urfu.frontend.R

@Composable
fun CreateArticleTopBar(
    animationsEnabled: Boolean,
    scope: CoroutineScope,
    animatedAlpha: Animatable<Float, AnimationVector1D>,
    animatedOffset: Animatable<Float, AnimationVector1D>,
    screenHeight: Dp,
    onClose: () -> Unit,
    isClosing: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = {
            // A second tap during the exit does nothing.
            if (!isClosing.value) {
                isClosing.value = true
                if (animationsEnabled) {
                    scope.launch {
                        // Fade and slide run together; the form closes when both are done.
                        launch { handleCloseAnimation(animatedAlpha) }
                        animatedOffset.animateTo(screenHeight.value, tween(300))
                        onClose()
                    }
                } else onClose()
            }
        }) {
            Icon(painterResource(R.drawable.x), contentDescription = "Закрыть", tint = Color.White, modifier = Modifier.size(28.dp))
        }
        Text("Новый пост", color = Color.White, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 8.dp))
    }
}
