/*
 * Bottom navigation bar: NavbarCallbacks holds what each of the four items does. BottomNavBar
 * draws them as icon buttons in a rounded bar and tints the one whose route equals selected.
 */
package live.urfu.frontend.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import live.urfu.frontend.R

/**
 * What the bottom bar's items open.
 */
data class NavbarCallbacks(
    val onMainClick: () -> Unit,
    val onSavedClick: () -> Unit,
    val onMessagesClick: () -> Unit,
    val onProfileClick: () -> Unit,
)

/**
 * The bottom bar; [selected] is the route of the screen that shows it, and its item is drawn
 * highlighted.
 */
@Composable
fun BottomNavBar(callbacks: NavbarCallbacks, selected: String, modifier: Modifier = Modifier) {
    /**
     * Each entry pairs a route, icon and label with its callback. The route is only compared with
     * selected, and the label serves as the icon's content description.
     */
    val items = listOf(
        Triple("main", R.drawable.home, "Главная") to callbacks.onMainClick,
        Triple("savedPosts", R.drawable.savenew, "Сохранённые") to callbacks.onSavedClick,
        Triple("messages", R.drawable.messagenew, "Сообщения") to callbacks.onMessagesClick,
        Triple("profile", R.drawable.profilenew, "Профиль") to callbacks.onProfileClick,
    )
    /**
     * Padding comes before background, so the rounded bar is inset 16dp from the edges the
     * modifier gives it.
     */
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(Color(0xFF292929), RoundedCornerShape(52.dp)),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceEvenly spreads the four buttons; each pair is destructured into the item triple and
        // its click action.
        items.forEach { (item, onClick) ->
            IconButton(onClick = onClick) {
                // Only an exact route match is highlighted; a selected value that names no item
                // leaves all four icons white.
                Icon(
                    painter = painterResource(item.second),
                    contentDescription = item.third,
                    modifier = Modifier.size(28.dp),
                    tint = if (item.first == selected) Color(0xFFEE7E56) else Color.White
                )
            }
        }
    }
}
