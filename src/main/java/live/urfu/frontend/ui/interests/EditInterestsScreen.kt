package live.urfu.frontend.ui.interests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import live.urfu.frontend.data.api.TagApiService
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.data.model.Tag
import live.urfu.frontend.ui.settings.AccentButton
import live.urfu.frontend.ui.settings.BackHeader
import live.urfu.frontend.ui.settings.UiAccent
import live.urfu.frontend.ui.settings.UiBg
import live.urfu.frontend.ui.settings.UiCard

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EditInterestsScreen(onNavigateBack: () -> Unit, onShowErrorDialog: (String) -> Unit) {
    var tags by remember { mutableStateOf(emptyList<Tag>()) }
    var failed by remember { mutableStateOf(false) }
    var chosen by remember { mutableStateOf(TokenManagerInstance.instance.getInterests().toSet()) }
    LaunchedEffect(Unit) {
        TagApiService().getAll()
            .onSuccess { tags = it }
            .onFailure { failed = true; onShowErrorDialog(it.message ?: "Не удалось загрузить теги") }
    }
    Column(Modifier.fillMaxSize().background(UiBg)) {
        BackHeader("Интересы", onNavigateBack)
        if (failed) Text("Не удалось загрузить теги", Modifier.padding(16.dp), color = Color.White)
        FlowRow(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            tags.forEach { tag ->
                val on = tag.name in chosen
                Text(
                    tag.name,
                    Modifier.clip(RoundedCornerShape(20.dp)).background(if (on) UiAccent else UiCard)
                        .toggleable(on) { chosen = if (it) chosen + tag.name else chosen - tag.name }
                        .padding(14.dp, 8.dp),
                    color = Color.White
                )
            }
        }
        AccentButton("Сохранить", Modifier.fillMaxWidth().padding(16.dp)) {
            TokenManagerInstance.instance.saveInterests(chosen.toList())
            onNavigateBack()
        }
    }
}
