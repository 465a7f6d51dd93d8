/*
 * Draws a profile from ProfileViewModel state: a header with background and avatar images, then
 * the name, description and subscriber count, then the user's posts. When both flags are true the
 * screen shows edit and settings actions, the bottom bar and the comment and author callbacks.
 * Otherwise it shows a back arrow, a subscribe button and the post callbacks for another author.
 * Post actions go through a PostViewModel taken from the first non-null of the two passed in, else
 * from the view-model store. View-model errors are shown inline and also passed to
 * onShowErrorDialog.
 */
package live.urfu.frontend.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel as newViewModel
import live.urfu.frontend.R
import live.urfu.frontend.ui.BottomNavBar
import live.urfu.frontend.ui.NavbarCallbacks
import live.urfu.frontend.ui.PostListItem
import live.urfu.frontend.ui.RemoteImage
import live.urfu.frontend.ui.main.PostViewModel
import live.urfu.frontend.ui.settings.AccentButton
import live.urfu.frontend.ui.settings.UiBg

/**
 * The own profile (isUserProfile and isOwnProfile true) with edit, settings and the bottom bar, or
 * an author's one with a back arrow and the subscribe button. Parameters are those both callers pass.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    isUserProfile: Boolean = true,
    isOwnProfile: Boolean = true,
    onNavigateMain: () -> Unit = {},
    onNavigateSaved: () -> Unit = {},
    onNavigateMessages: () -> Unit = {},
    onNavigateSettings: () -> Unit = {},
    selectedItem: String = "profile",
    nav: NavbarCallbacks? = null,
    onEditProfile: () -> Unit = {},
    onCommentsClick: (Long) -> Unit = {},
    postViewModel: PostViewModel? = null,
    onAuthorClick: (String) -> Unit = {},
    onGoToLogin: () -> Unit = {},
    onGoToMain: () -> Unit = {},
    onGoToSettings: () -> Unit = {},
    onLogoutComplete: () -> Unit = {},
    onGoToInterests: () -> Unit = {},
    subtitle: String = "",
    profileUserId: String? = null,
    onNavigateBack: () -> Unit = {},
    onShowErrorDialog: (String) -> Unit = {},
    onSubscriptionChange: (String, Boolean) -> Unit = { _, _ -> },
    onPostClick: (Long) -> Unit = {},
    sharedPostViewModel: PostViewModel? = null,
    onGoToAuthor: () -> Unit = {},
) {
    // Both flags must be true. Either one alone still gives the other-author layout.
    val own = isUserProfile && isOwnProfile
    val user = viewModel.user.collectAsState().value
    val posts = viewModel.posts.collectAsState().value
    val error = viewModel.error.collectAsState().value
    // The passed-in instances come first, so likes made here reach the same state those callers
    // use.
    val pvm = postViewModel ?: sharedPostViewModel ?: newViewModel<PostViewModel>()
    // Keyed on the error text, so the dialog callback fires once per new message. null is skipped,
    // and the same text twice in a row does not fire again.
    LaunchedEffect(error) { error?.let(onShowErrorDialog) }
    Column(Modifier.fillMaxSize().background(UiBg)) {
        LazyColumn(Modifier.weight(1f)) {
            item {
                Box(Modifier.fillMaxWidth().height(200.dp)) {
                    RemoteImage(user?.backgroundUrl, "Фон профиля", Modifier.fillMaxSize(), R.drawable.logo_background)
                    RemoteImage(user?.avatarUrl, "Аватар", Modifier.align(Alignment.BottomStart).padding(16.dp).size(88.dp).clip(CircleShape))
                    // Own actions sit at the top right and the back arrow at the top left.
                    Row(Modifier.align(if (own) Alignment.TopEnd else Alignment.TopStart)) {
                        if (own) {
                            Action(R.drawable.edit, "Редактировать профиль", onEditProfile)
                            Action(R.drawable.settings, "Настройки", onNavigateSettings)
                        } else Action(R.drawable.chevron_left, "Назад", onNavigateBack)
                    }
                }
                Column(Modifier.padding(16.dp)) {
                    if (subtitle.isNotEmpty()) Text(subtitle, color = Color.Gray)
                    Text(user?.username.orEmpty(), color = Color.White, fontSize = 22.sp)
                    user?.description?.takeIf { it.isNotEmpty() }?.let { Text(it, color = Color.LightGray) }
                    if (user != null) Text("Подписчики: ${user.subscribers}", color = Color.White)
                    // The label follows isSubscribed from the last profile the server returned.
                    // The view model refetches the profile after the change, so the label flips
                    // only then.
                    if (user != null && !own) AccentButton(if (user.isSubscribed) "Отписаться" else "Подписаться", Modifier.padding(top = 8.dp)) {
                        // onSubscriptionChange receives the author id and the state read back from
                        // the server, not the state before the tap.
                        viewModel.toggleSubscription { id, subscribed -> onSubscriptionChange(id, subscribed) }
                    }
                    error?.let { Text(it, color = Color.Red) }
                    // Shown only once a user is loaded, so the empty note does not flash while
                    // loading.
                    if (user != null && posts.isEmpty()) Text("Постов пока нет", Modifier.padding(top = 16.dp), color = Color.Gray)
                }
            }
            // On an author's profile every post is theirs: its author opens their profile anew.
            items(posts, key = { it.id }) {
                // On the own profile a post tap goes to onCommentsClick. On an author's profile it
                // goes to onPostClick.
                PostListItem(it, pvm, if (own) onCommentsClick else onPostClick, if (own) onAuthorClick else { _ -> onGoToAuthor() })
            }
        }
        // Only the profile tab's handler comes from nav, and the other three come from separate
        // parameters. Without nav, tapping the profile tab does nothing.
        if (own) BottomNavBar(NavbarCallbacks(onNavigateMain, onNavigateSaved, onNavigateMessages, nav?.onProfileClick ?: {}), selectedItem)
    }
}

/**
 * A white-tinted icon button. icon is a drawable resource id.
 */
@Composable
private fun Action(icon: Int, description: String, onClick: () -> Unit) = IconButton(onClick) {
    Icon(painterResource(icon), description, tint = Color.White)
}
