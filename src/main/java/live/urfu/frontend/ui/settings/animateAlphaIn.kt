/*
 * Suspends while fading an alpha Animatable from its current value to 1f, using a 300 ms
 * FastOutSlowInEasing tween with no delay.
 */
package live.urfu.frontend.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * `animateTo` returns only after the target is reached, and it cancels any animation already
 * running on the same Animatable.
 */
suspend fun animateAlphaIn(animatedAlpha: Animatable<Float, AnimationVector1D>) {
    // Кастомная анимация для плавного появления
    animatedAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0,
            easing = FastOutSlowInEasing // Плавная кривая анимации
        )
    )
}
