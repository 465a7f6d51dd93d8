/*
 * Shows a full-screen form for writing an article. It first waits for the user from the view
 * model, showing a spinner while it is null, and shows a notice instead of the form for the USER
 * role. Otherwise it shows an animated Scaffold with the top bar, the inner content and a dialog
 * for proposing a new tag. Title, content, tag input, selected tags and suggestion state live in
 * remembered MutableState holders passed by reference, so writes made through them land in this
 * composable's state. selectTag, removeTag and HighlightedText are shared helpers for editing and
 * showing tags.
 */
package live.urfu.frontend.ui.createarticle

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import live.urfu.frontend.data.DTOs.PostDto
import live.urfu.frontend.data.model.UserRole

/**
 * Callers must supply a view model whose user and tags flows drive this screen; animationsEnabled
 * false skips both the enter and exit animations and makes the form start fully visible in place.
 */
@Composable
fun CreateArticle(
    onClose: () -> Unit,
    viewModel: CreateArticleViewModel,
    onPostSuccess: (PostDto) -> Unit,
    onPostError: (Exception) -> Unit,
    animationsEnabled: Boolean = true
) {
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Four percent of the screen width, never below 16.dp: a 360.dp screen gives 14.4.dp, which is
    // raised to 16.dp, while 480.dp gives 19.2.dp.
    val horizontalPadding = (screenWidth * 0.04f).coerceAtLeast(16.dp)
    // Keyed on screenHeight, so a height change such as rotation recomputes it; for example 700.dp
    // gives 245.dp, 760.dp gives 304.dp and 900.dp gives 405.dp.
    val contentFieldHeight = remember(screenHeight) {
        when {
            screenHeight < 720.dp -> screenHeight * 0.35f
            screenHeight < 800.dp -> screenHeight * 0.4f
            else -> screenHeight * 0.45f
        }
    }
    // Uses the same height bands as the content field but smaller fractions: 700.dp gives 126.dp,
    // 760.dp gives 190.dp and 900.dp gives 360.dp.
    val tagFieldHeight = remember(screenHeight) {
        when {
            screenHeight < 720.dp -> screenHeight * 0.18f
            screenHeight < 800.dp -> screenHeight * 0.25f
            else -> screenHeight * 0.4f
        }
    }
    // Set once a close starts, so repeated back presses cannot start a second close and the
    // BackHandler below turns itself off.
    val isClosing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val tagsScrollState = rememberScrollState()

    // With animations on, the form starts transparent. Without them it starts at full alpha, so
    // the static modifier path looks the same as a finished animation.
    val animatedAlpha = remember { Animatable(if (animationsEnabled) 0f else 1f) }
    // Starts shifted down by the numeric value of screenHeight and slides to 0. It is remembered
    // without a key, so a later height change does not reset the start value.
    val animatedOffset = remember { Animatable(if (animationsEnabled) screenHeight.value else 0f) }
    // A null user means the profile is still loading, which selects the spinner branch below.
    val user by viewModel.user.collectAsState()
    val showSuggestions = remember { mutableStateOf(false) }
    val suggestions = remember { mutableStateOf<List<String>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val titleText = remember { mutableStateOf("") }
    val contentText = remember { mutableStateOf("") }
    val tagsInput = remember { mutableStateOf("") }
    val selectedTags = remember { mutableStateOf<List<String>>(emptyList()) }
    val showNewTagDialog = remember { mutableStateOf(false) }
    val newTagText = remember { mutableStateOf("") }
    val tags by viewModel.tags.collectAsState()
    // Rebuilt on every recomposition from the latest collected tags, so searches always see the
    // current list.
    val tagNames = tags.map { it.name }

    // Matches case-insensitively by substring, skips tags that are already selected and keeps at
    // most five. For example, "ко" against Кодинг, Кофе and Спорт yields Кодинг and Кофе.
    fun searchTags(query: String) {
        // A blank query hides the suggestion panel and leaves the previous suggestions list
        // unchanged.
        if (query.isBlank()) {
            showSuggestions.value = false
            return
        }
        isLoading.value = true
        val filtered = tagNames
            .filter {
                it.lowercase().contains(query.lowercase())
                        && !selectedTags.value.contains(it)
            }
            .take(5)

        suggestions.value = filtered
        // The panel stays open with no matches once the query has two or more characters, so "xy"
        // with no matching tag still shows it, while a single unmatched character hides it.
        showSuggestions.value = filtered.isNotEmpty() || query.length >= 2
        isLoading.value = false
    }

    // Returning early means nothing below, including the postCallBack remember and the enter
    // animation, is composed until a user arrives, so the slide-in starts only when the form first
    // appears.
    if (user == null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.95f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color(0xFFEE7E56),
                    strokeWidth = 4.dp
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    "Загрузка...",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        return
    }

    // The !! holds because the null case returned above. zIndex 300 puts this notice above the
    // form's layer at 100.
    if (user!!.role == UserRole.USER) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.95f))
                .zIndex(300f),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(
                        color = Color(0xFF292929),
                        shape = RoundedCornerShape(52.dp)
                    )
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(28.5f.dp))
                Text(
                    text = "Для того, чтобы публиковать посты, подайте заявку на получение прав автора",
                    modifier = Modifier.padding(start = 28.5f.dp, end = 28.5f.dp),
                    color = Color.LightGray,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.Bold
                    )
                )

                Spacer(modifier = Modifier.height(28.5f.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(40.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The Да and Нет buttons both call onClose, so either one dismisses the screen
                    // without the close animation.
                    Button(
                        onClick = { onClose() },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF404040),
                            contentColor = Color.White
                        )
                    ) {
                        Text("Да")
                    }

                    Button(
                        onClick = { onClose() },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF404040),
                            contentColor = Color.White
                        )
                    ) {
                        Text("Нет")
                    }
                }
            }
        }
        return
    }

    // Remembered without keys, so it keeps the onPostSuccess, onClose and onPostError lambdas from
    // the first composition of this branch even if the caller passes new ones later.
    val postCallBack = remember { PostCallBack(onPostSuccess, onClose, onPostError) }
    // The isClosing check makes this idempotent: only the first call animates or closes, and later
    // calls do nothing.
    fun handleClose() {
        if (!isClosing.value) {
            isClosing.value = true

            if (animationsEnabled) {
                // Alpha and offset animate in parallel as two child coroutines, each 500 ms with
                // the same easing, toward transparency and the off-screen offset used at entry.
                scope.launch {
                    launch {
                        animatedAlpha.animateTo(
                            targetValue = 0f,
                            animationSpec = tween(durationMillis = 500, easing = EaseInOutCubic)
                        )
                    }
                    launch {
                        animatedOffset.animateTo(
                            targetValue = screenHeight.value,
                            animationSpec = tween(durationMillis = 500, easing = EaseInOutCubic)
                        )
                    }
                    onClose()
                }
            } else
                onClose()
        }
    }
    if (animationsEnabled) {
        // Keyed on Unit, so the entrance runs once per entry into composition. Alpha runs in a
        // child coroutine while the offset runs in the effect body, so both play at the same time.
        LaunchedEffect(Unit) {
            launch {
                animatedAlpha.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 500, easing = EaseInOutCubic)
                )
            }
            animatedOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 500, easing = EaseInOutCubic)
            )
        }
    }
    // Once closing starts, back presses are no longer intercepted here and go to the next handler.
    BackHandler(enabled = !isClosing.value) {
        handleClose()
    }

    val darkBackground = Color(0xFF131313)
    val darkSurface = Color(0xFF131313)
    val grayText = Color(125, 125, 125)
    val lightGrayText = Color(0xFFBBBBBB)

    // zIndex 100 keeps the form above sibling content but below the 300 used by the role notice.
    val baseModifier = Modifier
        .fillMaxSize()
        .zIndex(100f)

    val mainModifier =
        if (animationsEnabled)
            // The lambda form of graphicsLayer reads the Animatable values in the layer block, so
            // each animation frame updates alpha and translation without recomposing the form's
            // children.
            baseModifier.graphicsLayer {
                alpha = animatedAlpha.value
                translationY = animatedOffset.value
            }
        else
            baseModifier

    // The top bar gets the same scope, Animatables, screen height and isClosing holder that
    // handleClose uses. CreateArticleInnerContent returns a function that is then applied to the
    // Scaffold's padding values.
    Scaffold(
        modifier = mainModifier,
        topBar = {
            CreateArticleTopBar(
                animationsEnabled,
                scope,
                animatedAlpha,
                animatedOffset,
                screenHeight,
                onClose,
                isClosing
            )
        },
        containerColor = darkBackground,
        content = {
            CreateArticleInnerContent(
                horizontalPadding = horizontalPadding,
                darkSurface = darkSurface,
                lightGrayText = lightGrayText,
                contentFieldHeight = contentFieldHeight,
                tagFieldHeight = tagFieldHeight,
                tagsScrollState = tagsScrollState,
                titleText = titleText,
                grayText = grayText,
                contentText = contentText,
                scope = scope,
                tagNames = tagNames,
                tagsInput = tagsInput,
                showSuggestions = showSuggestions,
                isLoading = isLoading,
                selectedTags = selectedTags,
                suggestions = suggestions,
                newTagText = newTagText,
                showNewTagDialog = showNewTagDialog,
                viewModel = viewModel,
                postCallBack = postCallBack
            )(it)
        }
    )

    // Dismissing by tapping outside clears the draft tag name, so reopening the dialog starts
    // empty.
    if (showNewTagDialog.value) {
        AlertDialog(
            onDismissRequest = {
                showNewTagDialog.value = false
                newTagText.value = ""
            },
            modifier = Modifier
                .padding(0.dp)
                .fillMaxWidth(1f),
            title = { Text("Предложить новый тег") },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Нет подходящего тега? Предложите новый",
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = lightGrayText,
                            fontWeight = FontWeight.Bold,
                            fontSize = 9.5.sp,
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    TextField(
                        value = newTagText.value,
                        onValueChange = { newTagText.value = it },
                        placeholder = {
                            Text(
                                "Название тега",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentWidth(Alignment.CenterHorizontally),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = grayText,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 11.sp
                                )
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = TextFieldDefaults.colors(
                            unfocusedContainerColor = Color.Transparent,
                            focusedContainerColor = Color.Transparent,
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            cursorColor = Color.White,
                            unfocusedIndicatorColor = Color.Gray,
                            focusedIndicatorColor = Color.White,
                        ),
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = Color.White,
                            fontSize = 11.sp
                        )
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (newTagText.value.isNotBlank()) {
                            // The text is used as typed, without trimming, so " Спорт" and "Спорт"
                            // count as different tags.
                            val newTag = newTagText.value
                            // A duplicate is not added, but the dialog still closes and clears its
                            // inputs, so confirming an existing tag looks like a success.
                            if (!selectedTags.value.contains(newTag)) {
                                // On a read-only List, += builds a new list and assigns it to
                                // value, which is what lets the state holder notice the change.
                                selectedTags.value += newTag
                            }
                            tagsInput.value = ""
                            newTagText.value = ""
                            showNewTagDialog.value = false
                        }
                    },
                    enabled = newTagText.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF353849),
                        contentColor = Color.White,
                        disabledContainerColor = Color(0xFF353849).copy(alpha = 0.5f),
                        disabledContentColor = Color.White.copy(alpha = 0.5f)
                    )
                ) {
                    Text("Подтвердить")
                }

            },
            dismissButton = {},
            shape = RoundedCornerShape(52.dp),
            containerColor = Color(0xFF292929),
        )
    }
}

// Shows the text with the first occurrence of the query highlighted
@Composable
internal fun HighlightedText(text: String, query: String) {
    // Both strings are lowercased only for the search. The indices are then applied to the
    // original text, so its casing is shown unchanged. For example, Котлин with query "тл" gives
    // start 2 and end 4, rendering Ко, тл and ин.
    val startIndex = text.lowercase().indexOf(query.lowercase())
    // An empty query matches at index 0, so the highlighted middle part is empty and the whole
    // text is drawn gray after it.
    if (startIndex >= 0) {
        val endIndex = startIndex + query.length
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (startIndex > 0) {
                Text(
                    text = text.substring(0, startIndex),
                    color = Color.Gray,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
            Text(
                text = text.substring(startIndex, endIndex),
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium
            )
            if (endIndex < text.length) {
                Text(
                    text = text.substring(endIndex),
                    color = Color.Gray,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
        }
    } else {
        // With no match, the text is drawn white at 14.sp rather than in the headlineMedium style
        // used for matches, so matched and unmatched rows differ in size.
        Text(
            text = text,
            color = Color.White,
            fontSize = 14.sp
        )
    }
}

/**
 * Adds the tag only if absent, then always clears the input and hides suggestions. Picking an
 * already selected tag therefore still resets the search box.
 */
internal fun selectTag(
    selectedTags: MutableState<List<String>>,
    tagsInput: MutableState<String>,
    showSuggestions: MutableState<Boolean>,
    selectedTag: String
) {
    if (!selectedTags.value.contains(selectedTag)) {
        selectedTags.value += selectedTag
    }
    tagsInput.value = ""
    showSuggestions.value = false
}

/**
 * Removes every entry equal to the tag. A tag that is not present yields an equal list, which a
 * default mutableStateOf treats as unchanged.
 */
internal fun removeTag(selectedTags: MutableState<List<String>>, tagToRemove: String) {
    selectedTags.value = selectedTags.value.filter { it != tagToRemove }
}
