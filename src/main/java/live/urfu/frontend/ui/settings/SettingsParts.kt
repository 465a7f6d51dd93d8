/*
 * Shared parts for the settings and profile screens: a dark color set, a header with a back arrow
 * and an optional home icon, an accent-colored button and a screen of switches. Each switch row
 * reads its starting value from TokenManagerInstance by key and writes every change back at once,
 * so switch states persist across visits.
 */
package live.urfu.frontend.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.urfu.frontend.R
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.ui.BottomNavBar
import live.urfu.frontend.ui.NavbarCallbacks

/**
 * Background, card and accent colors used across the settings, profile and edit screens.
 */
internal val UiBg = Color(0xFF131313)
internal val UiCard = Color(0xFF292929)
internal val UiAccent = Color(0xFFEE7E56)

/** A title row with a back arrow and, when given, a home icon. */
@Composable
internal fun BackHeader(title: String, onBack: () -> Unit, onHome: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onBack) { Icon(painterResource(R.drawable.chevron_left), "Назад", tint = Color.White) }
        Text(title, Modifier.weight(1f), color = Color.White, fontSize = 20.sp)
        // The home icon is left out when onHome is null.
        onHome?.let { IconButton(it) { Icon(painterResource(R.drawable.home_icon), "На главную", tint = Color.White) } }
    }
}

@Composable
internal fun AccentButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(onClick, modifier, colors = ButtonDefaults.buttonColors(containerColor = UiAccent, contentColor = Color.White)) { Text(text) }
}

/** A screen of switches (label to key); each switch keeps its state on the device. */
@Composable
internal fun SwitchesScreen(title: String, items: List<Pair<String, String>>, onBack: () -> Unit, onHome: () -> Unit, callbacks: NavbarCallbacks) {
    Column(Modifier.fillMaxSize().background(UiBg)) {
        BackHeader(title, onBack, onHome)
        // Each row reads and writes its own key, so two rows with the same key share the stored
        // value but not the shown one.
        Column(Modifier.weight(1f).padding(16.dp)) { items.forEach { (label, key) -> SwitchRow(label, key) } }
        BottomNavBar(callbacks, "profile")
    }
}

@Composable
private fun SwitchRow(label: String, key: String) {
    // Read once when the row enters composition. A change made elsewhere to the stored value shows
    // only after the row leaves composition and comes back.
    var on by remember { mutableStateOf(TokenManagerInstance.instance.getSwitch(key)) }
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp).background(UiCard, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, Modifier.weight(1f), color = Color.White, fontSize = 16.sp)
        // The shown state and the stored value change together in one callback. The label and
        // on/off state are set as semantics, so accessibility services announce the switch by its
        // label and state.
        CustomSwitch(on, { on = it; TokenManagerInstance.instance.setSwitch(key, it) },
            Modifier.semantics { contentDescription = label; toggleableState = ToggleableState(on) })
    }
}
