/*
 * Suspends while moving an offset Animatable from its current value back to 0f, using a 300 ms
 * FastOutSlowInEasing tween with no delay.
 */
package live.urfu.frontend.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * `animateTo` returns only after 0f is reached, and it cancels any animation already running on
 * the same Animatable.
 */
suspend fun animateOffsetToStart(animatedOffset: Animatable<Float, AnimationVector1D>) {
    // Кастомная анимация для плавного возврата
    animatedOffset.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0,
            easing = FastOutSlowInEasing // Плавная кривая анимации
        )
    )
}
