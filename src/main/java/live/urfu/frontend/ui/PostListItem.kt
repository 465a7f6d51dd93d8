package live.urfu.frontend.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import live.urfu.frontend.R
import live.urfu.frontend.data.model.Post
import live.urfu.frontend.data.model.Tag
import live.urfu.frontend.ui.main.PostViewModel
import unnamed.SavedPostsAdaptiveSizes as S
import unnamed.SearchAdaptiveSizes
import unnamed.rememberScreenSizeInfo

/** The compact post row of search, saved posts and profiles. */
@Composable
fun PostListItem(
    post: Post,
    postViewModel: PostViewModel,
    onOpen: (Long) -> Unit,
    onAuthorClick: (String) -> Unit,
    onTagClick: (String) -> Unit = {},
) {
    val shown = postViewModel.updatedPosts.collectAsState().value[post.id] ?: post
    val saved = post.id in postViewModel.savedPostIds.collectAsState().value
    val info = rememberScreenSizeInfo()
    val reaction = SearchAdaptiveSizes.reactionIconSize(info)
    Column(
        Modifier.fillMaxWidth().padding(S.postCardPadding(info))
            .background(Color(0xFF292929), RoundedCornerShape(20.dp))
            .padding(S.postContentPadding(info)),
        verticalArrangement = Arrangement.spacedBy(S.contentSpacing(info))
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(shown.author.username, Modifier.weight(1f).clickable { onAuthorClick(shown.author.id) }, Color.LightGray, fontSize = S.authorFontSize(info))
            PostListReaction(
                if (saved) R.drawable.bookmarkfilling else R.drawable.bookmarkn, "В закладки", null,
                S.bookmarkIconSize(info), saved
            ) { postViewModel.toggleSaved(post.id) }
        }
        Text(shown.title, Modifier.clickable { onOpen(post.id) }, Color.White, fontSize = S.titleFontSize(info), fontWeight = FontWeight.Bold)
        PostListTags(shown.tags, S.tagSpacing(info), onTagClick)
        Row(horizontalArrangement = Arrangement.spacedBy(S.postSpacing(info) * 2)) {
            PostListReaction(
                if (shown.likedByMe) R.drawable.like_filling else R.drawable.like, "Нравится",
                shown.likes, reaction, shown.likedByMe
            ) { postViewModel.toggleLike(shown) }
            PostListReaction(R.drawable.comment, "Комментарии", shown.comments.size, reaction) { onOpen(post.id) }
        }
    }
}

/** Tags as small chips. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PostListTags(tags: List<Tag>, spacing: Dp, onTagClick: (String) -> Unit) {
    if (tags.isEmpty()) return
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalArrangement = Arrangement.spacedBy(spacing / 2)
    ) {
        tags.forEach {
            Text(
                it.name, Modifier.background(Color(0xFF131313), RoundedCornerShape(12.dp))
                    .clickable { onTagClick(it.name) }.padding(horizontal = 10.dp, vertical = 4.dp),
                Color.White, fontSize = 12.sp
            )
        }
    }
}

/** An icon with a count beside it; [active] draws it in the accent colour. */
@Composable
internal fun PostListReaction(icon: Int, label: String, count: Int?, size: Dp, active: Boolean = false, onClick: () -> Unit) {
    Row(Modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(icon), label, Modifier.size(size), if (active) Color(0xFFEE7E56) else Color.White)
        if (count != null) Text("$count", Modifier.padding(start = 4.dp), Color.White)
    }
}

/** A centred note (loading, empty list, failure) in the space left. */
@Composable
internal fun ColumnScope.PostListNote(text: String) {
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(text, Modifier.padding(24.dp), Color.Gray)
    }
}

/** A dark page with a title and the bottom bar. */
@Composable
internal fun PostListPage(title: String, selected: String, callbacks: NavbarCallbacks, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(Color(0xFF131313))) {
        Text(title, Modifier.padding(16.dp), Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        content()
        BottomNavBar(callbacks, selected)
    }
}

@Composable
internal fun PostListBack(onBack: () -> Unit) =
    IconButton(onClick = onBack) { Icon(painterResource(R.drawable.chevron_left), "Назад", tint = Color.White) }

/** A dark text field with an action icon after it. */
@Composable
internal fun RowScope.PostListField(value: String, onChange: (String) -> Unit, hint: String, icon: Int, action: String, onAction: () -> Unit) {
    TextField(
        value, onChange, Modifier.weight(1f), maxLines = 3, placeholder = { Text(hint) }, shape = RoundedCornerShape(24.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
            focusedContainerColor = Color(0xFF292929), unfocusedContainerColor = Color(0xFF292929),
            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
        )
    )
    IconButton(onClick = onAction) { Icon(painterResource(icon), action, tint = Color(0xFFEE7E56)) }
}
