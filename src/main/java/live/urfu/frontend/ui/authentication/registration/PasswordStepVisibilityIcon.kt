/*
 * Draws a 30 dp white eye icon that works as a tap target. Each tap only calls the supplied
 * callback, so the caller owns and flips the password-visibility state.
 */
package live.urfu.frontend.ui.authentication.registration

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import live.urfu.frontend.R

@Composable
fun PasswordStepVisibilityIcon(
    onPasswordVisibilityToggle: () -> Unit
) {
    // The Modifier is passed by position, right after contentDescription, in line with Icon's
    // parameter order.
    Icon(
        painter = painterResource(R.drawable.eye),
        contentDescription = "Включить отобржаение пароля",
        Modifier
            .size(30.dp)
            .clickable { onPasswordVisibilityToggle() },
        tint = Color.White
    )
}
