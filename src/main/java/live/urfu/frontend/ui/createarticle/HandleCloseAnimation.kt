/*
 * Fades a caller-owned alpha animatable to fully transparent, suspending until the fade ends or is
 * cancelled.
 */
package live.urfu.frontend.ui.createarticle

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun handleCloseAnimation(animatedAlpha: Animatable<Float, AnimationVector1D>) {
    // Runs for 300 ms with fast-out-slow-in easing, starting from whatever alpha is current.
    animatedAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(300, easing = FastOutSlowInEasing)
    )
}
