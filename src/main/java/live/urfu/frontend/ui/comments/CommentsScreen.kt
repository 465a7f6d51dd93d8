package live.urfu.frontend.ui.comments

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import live.urfu.frontend.R
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.manager.DtoManager
import live.urfu.frontend.ui.PostListBack
import live.urfu.frontend.ui.PostListField
import live.urfu.frontend.ui.PostListNote
import live.urfu.frontend.ui.PostListReaction
import live.urfu.frontend.ui.PostListTags
import live.urfu.frontend.ui.main.PostViewModel

/** A post with its comments and a field to add one. */
@Composable
fun CommentsScreen(postId: Long, onBack: () -> Unit, onAuthorClick: (String) -> Unit, sharedPostViewModel: PostViewModel) {
    var failed by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Shown as the shared answer, which loads and comments here update.
    val post = sharedPostViewModel.updatedPosts.collectAsState().value[postId]
    BackHandler(onBack = onBack)
    LaunchedEffect(postId) {
        PostApiService().get(postId)
            .onSuccess { sharedPostViewModel.updatePost(DtoManager().toPost(it)) }
            .onFailure { failed = true }
    }
    Column(Modifier.fillMaxSize().background(Color(0xFF131313))) {
        PostListBack(onBack)
        when {
            post != null -> LazyColumn(
                Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(post.author.username, Modifier.clickable { onAuthorClick(post.author.id) }, Color.LightGray)
                        Text(post.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        PostListTags(post.tags, 8.dp) {}
                        Text(post.text, color = Color.White)
                        PostListReaction(
                            if (post.likedByMe) R.drawable.like_filling else R.drawable.like, "Нравится",
                            post.likes, 24.dp, post.likedByMe
                        ) { sharedPostViewModel.toggleLike(post) }
                    }
                }
                if (post.comments.isEmpty()) item { Text("Комментариев пока нет", color = Color.Gray) }
                items(post.comments, key = { it.id }) {
                    Column(Modifier.fillMaxWidth().background(Color(0xFF292929), RoundedCornerShape(16.dp)).padding(12.dp)) {
                        Text(it.author.username, Modifier.clickable { onAuthorClick(it.author.id) }, Color(0xFFEE7E56))
                        Text(it.text, color = Color.White)
                    }
                }
            }
            failed -> PostListNote("Не удалось загрузить пост")
            else -> PostListNote("Загрузка…")
        }
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            PostListField(text, { text = it }, "Написать комментарий", R.drawable.arrow, "Отправить") {
                val t = text.trim()
                if (t.isNotEmpty()) scope.launch {
                    PostApiService().comment(postId, t).onSuccess {
                        text = ""
                        sharedPostViewModel.updatePost(DtoManager().toPost(it))
                    }
                }
            }
        }
    }
}
