/*
 * Lets the user choose interest tags. It loads all tags from the server once, shows them as toggle
 * chips in a scrolling flow, and pre-selects the names already kept by TokenManagerInstance. The
 * selection is a snapshot list of names, so toggling a chip recomposes it. Nothing is saved until
 * the "Готово" button, which writes the names back and then calls onFinished. The close icon calls
 * onClose without saving.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.urfu.frontend.R
import live.urfu.frontend.data.api.TagApiService
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.data.model.Tag

@Composable
fun InterestsScreen(onClose: () -> Unit, onFinished: () -> Unit) {
    var tags by remember { mutableStateOf(emptyList<Tag>()) }
    var failed by remember { mutableStateOf(false) }
    // Seeded once from the kept interests. A kept name absent from the server's tags stays in the
    // list and is saved again on "Готово", even though no chip shows it.
    val chosen = remember { TokenManagerInstance.instance.getInterests().toMutableStateList() }
    // Runs once. On failure tags stays empty, so only the header, the error line and the button
    // are shown.
    LaunchedEffect(Unit) { TagApiService().getAll().onSuccess { tags = it }.onFailure { failed = true } }
    Column(Modifier.fillMaxSize().background(Color(0xFF131313)).padding(24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Выберите интересы", Modifier.weight(1f), color = Color.White, fontSize = 26.sp)
            Icon(
                painterResource(R.drawable.x), "Закрыть",
                Modifier.size(32.dp).clickable(onClick = onClose), tint = Color.White
            )
        }
        if (failed) Text("Не удалось загрузить теги", color = Color(0xFFEE7E56))
        FlowRow(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
            Arrangement.spacedBy(8.dp)
        ) {
            tags.forEach { tag ->
                val on = tag.name in chosen
                FilterChip(
                    on, { if (on) chosen.remove(tag.name) else chosen.add(tag.name) }, { Text(tag.name) },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Color(0xFF292929), labelColor = Color.White,
                        selectedContainerColor = Color(0xFFEE7E56), selectedLabelColor = Color.White
                    )
                )
            }
        }
        AuthButton("Готово") {
            // toList copies the snapshot list, so a plain list is saved before leaving.
            TokenManagerInstance.instance.saveInterests(chosen.toList())
            onFinished()
        }
    }
}
