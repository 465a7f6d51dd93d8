/*
 * Edits the own profile. It loads the profile into a ProfileViewModel, fills two text fields from
 * it, lets the user pick a new avatar and background image, and sends everything through
 * saveProfile. Picked images are first copied into files, because saveProfile takes Files. onSave
 * runs only after every changed part went through, and errors show below the buttons.
 */
package live.urfu.frontend.ui.profile.edit

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import live.urfu.frontend.data.api.createAvatarTempFile
import live.urfu.frontend.data.api.createBackgroundTempFile
import live.urfu.frontend.ui.BottomNavBar
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.profile.ProfileViewModel
import live.urfu.frontend.ui.settings.AccentButton
import live.urfu.frontend.ui.settings.BackHeader
import live.urfu.frontend.ui.settings.UiAccent
import live.urfu.frontend.ui.settings.UiBg
import java.io.File

/**
 * The view model comes from the current store owner and the profile is fetched on entry, so the
 * fields start empty until the answer arrives.
 */
@Composable
fun EditProfile(onBack: () -> Unit, onSave: () -> Unit, callbacks: NavbarCallbacks) {
    val vm: ProfileViewModel = viewModel()
    LaunchedEffect(Unit) { vm.fetchProfile() }
    val user = vm.user.collectAsState().value
    val error = vm.error.collectAsState().value
    // Keyed on user, so the fields reset to the server values whenever a new user object arrives.
    // Anything typed before that is discarded.
    var name by remember(user) { mutableStateOf(user?.username.orEmpty()) }
    var description by remember(user) { mutableStateOf(user?.description.orEmpty()) }
    // null means unchanged, and saveProfile then skips that upload.
    var avatar by remember { mutableStateOf<File?>(null) }
    var background by remember { mutableStateOf<File?>(null) }
    // Each picker gets its own file factory for its copies.
    val pickAvatar = imagePicker(::createAvatarTempFile) { avatar = it }
    val pickBackground = imagePicker(::createBackgroundTempFile) { background = it }
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = UiAccent,
        focusedLabelColor = UiAccent, unfocusedLabelColor = Color.Gray
    )
    Column(Modifier.fillMaxSize().background(UiBg)) {
        BackHeader("Редактирование профиля", onBack)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Имя пользователя") }, colors = colors)
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Описание") }, colors = colors)
            AccentButton("Сменить аватар", Modifier.fillMaxWidth(), pickAvatar)
            AccentButton("Сменить фон", Modifier.fillMaxWidth(), pickBackground)
            // Sends the current field values. saveProfile compares them with the loaded user and
            // sends only what differs.
            AccentButton("Сохранить", Modifier.fillMaxWidth()) { vm.saveProfile(name, description, avatar, background, onSave) }
            error?.let { Text(it, color = Color.Red) }
        }
        BottomNavBar(callbacks, "profile")
    }
}

/** Opens the system image picker; the picked image is copied into a new file from [newFile]. */
@Composable
private fun imagePicker(newFile: () -> File, onPicked: (File) -> Unit): () -> Unit {
    val context = LocalContext.current
    // A cancelled pick gives a null uri and changes nothing. use closes the input stream after
    // copying.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { context.contentResolver.openInputStream(it) }?.use { input ->
            onPicked(newFile().apply { outputStream().use { input.copyTo(it) } })
        }
    }
    // Only image MIME types are offered.
    return { launcher.launch("image/*") }
}
