/*
 * Fills a dropdown's column with one item per suggestion and, when the input is long enough, a
 * create-tag item, all driven by caller-owned MutableState. Choosing a suggestion passes it to
 * selectTag with the tag list, input and visibility flag. The create item copies the trimmed input
 * into newTagText, opens the new-tag dialog and hides the suggestions.
 */
package live.urfu.frontend.ui.createarticle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun ColumnScope.SuggestionDropdownContent(
    suggestions: MutableState<List<String>>,
    tagsInput: MutableState<String>,
    selectedTags: MutableState<List<String>>,
    showSuggestions: MutableState<Boolean>,
    newTagText: MutableState<String>,
    showNewTagDialog: MutableState<Boolean>,
) {
    // Each label comes from HighlightedText, given the suggestion and the trimmed input. With no
    // suggestions, only the create item can appear.
    suggestions.value.forEach { suggestion ->
        DropdownMenuItem(
            text = { HighlightedText(suggestion, tagsInput.value.trim()) },
            onClick = {
                selectTag(selectedTags, tagsInput, showSuggestions, suggestion)
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF232323))
        )
    }

    // Offer to create a new tag once at least two characters are typed
    if (tagsInput.value.trim().length >= 2) {
        // Input " ab " trims to "ab" (length 2) and shows this item, while " a " does not.
        // newTagText is filled before the dialog flag is set.
        DropdownMenuItem(
            text = { Text("Создать тег") },
            onClick = {
                newTagText.value = tagsInput.value.trim()
                showNewTagDialog.value = true
                showSuggestions.value = false
            },
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF232323))
        )
    }
}
