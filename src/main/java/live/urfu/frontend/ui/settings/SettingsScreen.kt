/*
 * Shows the settings hub: the current user's avatar and name from MainSettingViewModel sit above
 * four tappable rows, and each row hands its route string to onNavigate. The bottom bar stays
 * fixed under a scrolling column. When showAnimation is true, the content fades in and slides in
 * from the right once, on first composition. Otherwise both animatables start at their end values,
 * so nothing moves. Avatar size, row padding and icon size come from SettingsAdaptiveSizes, given
 * the current screen size info.
 */
package live.urfu.frontend.ui.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import live.urfu.frontend.R
import live.urfu.frontend.ui.BottomNavBar
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.RemoteImage
import unnamed.SettingsAdaptiveSizes
import unnamed.rememberScreenSizeInfo

@Composable
fun SettingsScreen(showAnimation: Boolean, onNavigate: (String) -> Unit, callbacks: NavbarCallbacks) {
    // user is null until the view model holds one. Until then the avatar call gets a null url and
    // the name line shows an empty string through orEmpty.
    val user = viewModel<MainSettingViewModel>().user.collectAsState().value
    val info = rememberScreenSizeInfo()
    // Without the animation both start where the animation would end.
    val alpha = remember { Animatable(if (showAnimation) 0f else 1f) }
    // translationX is in pixels, so a start of 300 draws the content 300px to the right of its
    // place, and the animation brings it back to 0.
    val offset = remember { Animatable(if (showAnimation) 300f else 0f) }
    // Keyed on Unit, the effect runs once per entry into composition, so recompositions do not
    // restart the animation. The alpha animation is launched as a child coroutine so it runs at
    // the same time as the offset animation instead of after it.
    LaunchedEffect(Unit) {
        if (showAnimation) {
            launch { animateAlphaIn(alpha) }
            animateOffsetToStart(offset)
        }
    }
    Column(Modifier.fillMaxSize().background(UiBg)) {
        // weight(1f) gives the scrolling column all the height the bottom bar leaves, which keeps
        // the bar at the bottom. graphicsLayer reads alpha and offset inside its lambda, so
        // animation frames change only the drawn layer, not the layout.
        Column(
            Modifier.weight(1f).graphicsLayer { this.alpha = alpha.value; translationX = offset.value }
                .verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Настройки", color = Color.White, fontSize = 22.sp)
            RemoteImage(user?.avatarUrl, "Аватар", Modifier.padding(12.dp).size(SettingsAdaptiveSizes.avatarSize(info)).clip(CircleShape))
            Text(user?.username.orEmpty(), color = Color.White, fontSize = 18.sp)
            // Each triple is a label, the route passed to onNavigate, and an icon resource. Adding
            // a settings row means adding a triple here.
            listOf(
                Triple("Аккаунт", "accountSettings", R.drawable.profile),
                Triple("Уведомления", "notificationSettings", R.drawable.bell),
                Triple("Конфиденциальность", "privacySettings", R.drawable.eye),
                Triple("Интересы", "editInterests", R.drawable.heartlast),
            ).forEach { (label, route, icon) ->
                Row(
                    Modifier.fillMaxWidth().padding(top = 10.dp).clip(RoundedCornerShape(16.dp)).background(UiCard)
                        .clickable { onNavigate(route) }.padding(SettingsAdaptiveSizes.itemInternalPadding(info)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painterResource(icon), null, Modifier.size(SettingsAdaptiveSizes.settingsItemIconSize(info)), tint = UiAccent)
                    Spacer(Modifier.width(12.dp))
                    Text(label, color = Color.White, fontSize = 16.sp)
                }
            }
        }
        // "profile" marks the profile tab as selected while settings are open.
        BottomNavBar(callbacks, "profile")
    }
}
