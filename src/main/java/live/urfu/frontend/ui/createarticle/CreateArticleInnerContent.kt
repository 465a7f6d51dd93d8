/*
 * Builds the article-creation form as one vertically scrolling column: a title field, a bordered
 * body field, a tag field with a suggestion dropdown, a wrapped list of chosen tags and a publish
 * button. Every value it shows or edits lives in MutableState holders passed in by the caller, so
 * typing writes straight into them and reading them in the layout makes Compose recompose when
 * they change. The tag field filters tagNames into suggestions and opens the dropdown, whose
 * content and the chosen-tag chips receive the same holders. The button reads the current title,
 * body and tags and hands them to the view model with postCallBack.
 */
package live.urfu.frontend.ui.createarticle

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own apart from the outer column's remembered scroll position; colors,
 * sizes, the tag scroll state and all form values come from the constructor. The caller therefore
 * decides how long those holders live and what else reads them.
 */
internal class CreateArticleInnerContent(
    private val horizontalPadding: Dp,
    private val darkSurface: Color,
    private val lightGrayText: Color,
    private val contentFieldHeight: Dp,
    private val tagFieldHeight: Dp,
    private val tagsScrollState: ScrollState,
    private val titleText: MutableState<String>,
    private val grayText: Color,
    private val contentText: MutableState<String>,
    private val scope: CoroutineScope,
    private val tagNames: List<String>,
    private val tagsInput: MutableState<String>,
    private val showSuggestions: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val selectedTags: MutableState<List<String>>,
    private val suggestions: MutableState<List<String>>,
    private val newTagText: MutableState<String>,
    private val showNewTagDialog: MutableState<Boolean>,
    private val viewModel: CreateArticleViewModel,
    private val postCallBack: CreateArticleViewModel.PostCallBack
) {

    /**
     * Declared as invoke, so an instance is called like a composable function with the padding to
     * apply. innerPadding is applied before horizontalPadding, so the form first clears the
     * caller's insets and then adds its own side margins.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = horizontalPadding)
                // Scrolls when the form is taller than the screen, so the button stays reachable.
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Small top gap so the title field does not sit directly against the padded edge.
            Spacer(modifier = Modifier.height(8.dp))

            // Each keystroke replaces titleText.value with the whole new text. singleLine keeps
            // Enter from adding line breaks, so the title stays on one line.
            OutlinedTextField(
                value = titleText.value,
                onValueChange = { titleText.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 8.dp
                    ),
                singleLine = true,
                textStyle = TextStyle(color = Color.White),
                placeholder = {
                    Text(
                        text = "Заголовок",
                        color = grayText
                    )
                },
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = darkSurface,
                    unfocusedContainerColor = darkSurface,
                    disabledContainerColor = darkSurface,
                    cursorColor = lightGrayText,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
            // The field's own indicator lines are transparent, so this divider is the only line
            // under the title.
            HorizontalDivider(
                thickness = 1.dp,
                color = Color(0xFF838383)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The body field starts at 150dp and grows with its text up to contentFieldHeight.
            // Beyond that height it keeps its size and its text scrolls inside it. Its container
            // is transparent, and the 8dp rounded border marks its edges.
            OutlinedTextField(
                value = contentText.value,
                onValueChange = { contentText.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = 150.dp,
                        max = contentFieldHeight
                    )
                    .border(1.dp, Color(0xFF838383), RoundedCornerShape(8.dp)),
                singleLine = false,
                textStyle = TextStyle(color = Color.White),
                placeholder = {
                    Text(
                        text = "Содержание",
                        color = grayText
                    )
                },
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    cursorColor = lightGrayText,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The Box holds the tag field and the dropdown together, so the menu is anchored to
            // the tag field.
            Box {
                OutlinedTextField(
                    value = tagsInput.value,
                    onValueChange = { newText ->
                        tagsInput.value = newText

                        // Suggestions are looked up only from two meaningful characters on
                        if (newText.trim().length >= 2) {
                            // The search starts only when the trimmed text has at least two
                            // characters, so "  a " closes the menu while " ko" searches. The
                            // filtering runs in a coroutine from the caller's scope, and isLoading
                            // brackets it to drive the spinner.
                            scope.launch {
                                isLoading.value = true
                                val query = newText.trim()
                                // Matching is a case-insensitive substring test on the trimmed
                                // query, and tags already chosen are left out. With tagNames
                                // ["Kotlin", "Android"] and input " ko ", the query is "ko" and
                                // gives ["Kotlin"]. If "Kotlin" is already in selectedTags, the
                                // result is an empty list.
                                suggestions.value = tagNames.filter {
                                    it.contains(query, ignoreCase = true) && it !in selectedTags.value
                                }
                                // The menu opens even when nothing matched, so the "Создать тег"
                                // entry below also offers a name that no tag has yet.
                                showSuggestions.value = true
                                isLoading.value = false
                            }
                        } else {
                            // Only the visibility flag is reset here. The last suggestions list
                            // stays in state until the next search overwrites it.
                            showSuggestions.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White),
                    placeholder = {
                        Text(
                            text = "Добавьте теги",
                            color = grayText
                        )
                    },
                    trailingIcon = {
                        if (isLoading.value) {
                            // The spinner is the trailing icon only while isLoading is true.
                            // Otherwise the slot stays empty.
                            CircularProgressIndicator()
                        }
                    },
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = darkSurface,
                        unfocusedContainerColor = darkSurface,
                        disabledContainerColor = darkSurface,
                        cursorColor = lightGrayText,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
                // focusable = false keeps the popup from taking focus from the tag field, so the
                // user can keep typing while the menu is open. A tap outside the menu triggers
                // onDismissRequest, which hides it by clearing showSuggestions.
                DropdownMenu(
                    expanded = showSuggestions.value,
                    onDismissRequest = { showSuggestions.value = false },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding)
                        .background(Color(0xFF232323))
                        .clip(RoundedCornerShape(8.dp)),
                    properties = PopupProperties(focusable = false),
                    border = null,
                    shadowElevation = 0.dp,
                    tonalElevation = 0.dp,
                    containerColor = Color(0xFF131313)
                ) {
                    // Passes the menu content the holders it shares with this form. These include
                    // the dialog flag and newTagText, which the form itself only forwards.
                    SuggestionDropdownContent(suggestions, tagsInput, selectedTags, showSuggestions, newTagText, showNewTagDialog)
                }
            }

            // The tag area, including its spacer, is laid out only when at least one tag is
            // chosen, so an empty selection leaves no gap.
            if (selectedTags.value.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))

                // The chip area is capped at tagFieldHeight and scrolls past that height. Its
                // scroll state comes from the caller, so the scroll position is held outside this
                // class.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = tagFieldHeight)
                        .padding(8.dp)
                        .verticalScroll(tagsScrollState)
                ) {
                    // FlowRow wraps chips onto new lines as each line fills, with 8dp between
                    // chips and 10dp between lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        SelectedTagsFlowContent(selectedTags)
                    }
                }
            }

            Spacer(modifier = Modifier.weight(1f))

            // --- КНОПКА ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 24.dp
                    ),
                horizontalArrangement = Arrangement.End
            ) {
                // The click reads the current state values at press time. Tags are sent as one
                // comma-joined string, so ["Kotlin", "Android"] becomes "Kotlin,Android" and an
                // empty selection becomes "". What happens after publishing is reported through
                // postCallBack.
                Button(
                    onClick = {
                        viewModel.onPublishClick(
                            titleText.value,
                            contentText.value,
                            selectedTags.value.joinToString(","),
                            postCallBack
                        )
                    },
                    shape = RoundedCornerShape(42.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEE7E56), contentColor = Color.Black),
                    contentPadding = PaddingValues(20.dp, 12.dp)
                ) {
                    // The button's label text.
                    Text(text = "Опубликовать")
                }
            }
        }
    }
}
