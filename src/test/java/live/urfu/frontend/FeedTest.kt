/*
 * Runs end-to-end feed tests. The author account publishes posts under fresh tags, then a fresh
 * user whose kept interests name that tag launches the app. The tests drive likes, comments,
 * bookmarks, paging and post creation, and check the server's copy through PostApiService. Because
 * the shared server keeps every earlier test's posts, unique tags and titles limit each feed to
 * the posts the test made. The helpers either wait up to ten seconds for text or icons to appear
 * or vanish, or read counts at once.
 */
package live.urfu.frontend

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.TokenManagerInstance
import live.urfu.frontend.ui.createarticle.selectTag
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedTest : AppTestBase() {
    private fun click(text: String) = compose.onNode(hasClickAction() and hasText(text)).performClick()

    /**
     * index picks among nodes with the same description, such as several tag delete icons.
     */
    private fun clickIcon(description: String, index: Int = 0) =
        compose.onAllNodesWithContentDescription(description)[index].performClick()

    /**
     * Text fields are counted in screen order. On the create form the tests use 0 for the title, 1
     * for the body and 2 for the tag input.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun gone(text: String) = compose.waitUntil(10_000) { onAllNodesWithTextCount(text) == 0 }

    private fun icons(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size

    private fun goneIcon(description: String) = compose.waitUntil(10_000) { icons(description) == 0 }

    /**
     * Holds the name registered by postForNewUser, so a test can sign that user in again.
     */
    private var user = ""

    /** alice publishes a post (then does [byAlice] to it) under a fresh tag that a fresh user is interested in; the feed shows just it. */
    private fun postForNewUser(byAlice: suspend PostApiService.(Long) -> Unit = {}): Pair<Long, String> {
        signInAuthor()
        val tag = unique("t")
        val title = unique("Пост")
        val id = publish(title, tag)
        // byAlice runs while the author's tokens are still kept, before register replaces them.
        runBlocking { PostApiService().byAlice(id) }
        user = register()
        // Interests are saved before launch, so the first feed is built from this tag only.
        TokenManagerInstance.instance.saveInterests(listOf(tag))
        launch()
        waitFor(title)
        return id to title
    }

    /**
     * Reads the post with whichever tokens are kept, so per-user fields such as likedByMe belong
     * to that user.
     */
    private fun serverPost(id: Long) = runBlocking { PostApiService().get(id).getOrThrow() }

    @Test
    fun feedShowsRecommendedPagesAndOpensArticle() {
        signInAuthor()
        val tag = unique("feed")
        // Twelve posts under one tag, and titles[11] is published last. It is waited for first,
        // and titles[0] is reached at pager index 11, so the feed is expected newest first.
        val titles = (1..12).map { unique("Лента$it").also { t -> publish(t, tag) } }
        TokenManagerInstance.instance.saveInterests(listOf(tag))
        launch()
        waitFor(titles[11])
        // [0] is used because the title can appear in more than one node.
        compose.onAllNodesWithText(titles[11], useUnmergedTree = true)[0].performClick()
        waitFor("Читать полностью")
        click("Читать полностью")
        gone("Читать полностью")
        clickIcon("Закрыть")
        goneIcon("Закрыть")
        val pager = compose.onNode(hasScrollToIndexAction())
        // Index 9 lies within the loaded items. Index 11 fails until the next page arrives, so
        // that scroll is retried inside waitUntil.
        pager.performScrollToIndex(9)
        compose.waitUntil(10_000) { runCatching { pager.performScrollToIndex(11) }.isSuccess }
        waitFor(titles[0])
    }

    @Test
    fun likeAndDislikeFollowTheServer() {
        // The author's like makes the count 1. The user's tap should give 2 with likedByMe true,
        // and a second tap should return it to 1 and false.
        val (id, _) = postForNewUser { like(it).getOrThrow() }
        clickIcon("Нравится")
        waitFor("2")
        assertEquals(2 to true, serverPost(id).let { it.likes to it.likedByMe })
        clickIcon("Нравится")
        waitFor("1")
        assertEquals(1 to false, serverPost(id).let { it.likes to it.likedByMe })
    }

    @Test
    fun failedLikeLeavesStateAsItWas() {
        val (id, _) = postForNewUser { like(it).getOrThrow() }
        // Unusable tokens make both the like request and its refresh fail.
        TokenManagerInstance.instance.saveTokens("unusable", "unusable")
        clickIcon("Нравится")
        // The refused refresh clears the tokens; the card still shows the count it had.
        compose.waitUntil(10_000) { onAllNodesWithTextCount("1") == 1 && TokenManagerInstance.instance.getRefreshToken() == null }
        compose.waitForIdle()
        // After idling, no "2" may remain, so a count that was raised without the server's
        // agreement would fail the test.
        assertEquals(0, onAllNodesWithTextCount("2"))
        // Signing in again gives valid tokens for serverPost. The server must still report 1 and
        // false.
        runBlocking { UserApiService().login(user, "secret1").getOrThrow() }
        assertEquals(1 to false, serverPost(id).let { it.likes to it.likedByMe })
    }

    @Test
    fun authorPublishesPostWithChosenTags() {
        signInAuthor()
        val title = unique("Новый пост")
        val newTag = unique("тег")
        launch()
        waitForIcon("Создать пост")
        clickIcon("Создать пост")
        waitFor("Опубликовать")
        field(0).performTextInput(title)
        field(1).performTextInput("Содержание поста")
        // Blank input offers no new tag; a new one goes through the dialog, whose emptied name offers nothing to confirm.
        field(2).performTextInput("   ")
        // Idle first, then count, because absence cannot be waited for the way presence can.
        compose.waitForIdle()
        assertEquals(0, onAllNodesWithTextCount("Создать тег"))
        field(2).performTextInput(newTag)
        // The popup offers "Создать тег" for a name that matches no existing tag.
        waitUntilPopupHas("Создать тег")
        click("Создать тег")
        val dialogField = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        dialogField.performTextClearance()
        // With the name cleared, the confirm button must be disabled.
        compose.onNodeWithText("Подтвердить").assertIsNotEnabled()
        dialogField.performTextInput(newTag)
        click("Подтвердить")
        for ((i, tag) in listOf("kotlin", "music").withIndex()) {
            field(2).performTextInput(tag)
            waitUntilPopupHas(tag)
            compose.onAllNodes(hasText(tag) and hasClickAction() and hasAnyAncestor(isPopup()))[0].performClick()
            // Each added tag adds one delete icon: the new tag makes 1, kotlin 2, music 3, which
            // is i + 2.
            compose.waitUntil(10_000) { icons("Удалить тег") == i + 2 }
        }
        // Index 2 removes the third chip, music, leaving the new tag and kotlin in the order the
        // assertion expects.
        clickIcon("Удалить тег", 2)
        compose.waitUntil(10_000) { icons("Удалить тег") == 2 }
        // performScrollTo brings the button into view before clicking, since it may sit below the
        // fold.
        compose.onNodeWithText("Опубликовать").performScrollTo().performClick()
        gone("Опубликовать")
        val post = runBlocking { PostApiService().getAll().getOrThrow() }.first { it.title == title }
        assertEquals(listOf(newTag, "kotlin"), post.tags.map { it.name })
    }

    private fun waitUntilPopupHas(text: String) = compose.waitUntil(10_000) {
        // hasAnyAncestor(isPopup()) limits the match to dropdown suggestions, leaving out chips
        // and typed text.
        compose.onAllNodes(hasText(text) and hasAnyAncestor(isPopup())).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun userSeesAuthorRightsNoticeInsteadOfForm() {
        // A freshly registered user has no author rights, so the create icon must show the notice
        // instead of the form.
        register()
        launch()
        waitForIcon("Создать пост")
        clickIcon("Создать пост")
        waitFor("Для того, чтобы публиковать посты", substring = true)
        assertEquals(0, onAllNodesWithTextCount("Опубликовать"))
        click("Нет")
        gone("Нет")
    }

    @Test
    fun duplicateTagIsNotAddedTwice() {
        // selectTag is called directly with plain state holders. The tag is already present, so
        // the list stays the same while the input is cleared and the popup flag set false.
        val tags = mutableStateOf(listOf("kotlin"))
        val input = mutableStateOf("kot")
        val shown = mutableStateOf(true)
        selectTag(tags, input, shown, "kotlin")
        assertEquals(listOf("kotlin"), tags.value)
        assertEquals("" to false, input.value to shown.value)
    }

    @Test
    fun commentsShowPostAndTakeNewComment() {
        val first = unique("Первый")
        val (id, title) = postForNewUser { comment(it, first).getOrThrow() }
        clickIcon("Комментарии")
        waitFor(first)
        waitFor("Текст: $title")
        val text = unique("Коммент")
        field(0).performTextInput(text)
        clickIcon("Отправить")
        // The new comment comes third: after the post and the first comment.
        compose.waitUntil(10_000) {
            // The pager lists the post, then its comments. Scrolling to index 2 fails until a
            // third item exists, and includeEditableText = false keeps the input field from
            // counting as a match. The true argument selects the unmerged tree.
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2) }.isSuccess &&
                compose.onAllNodes(hasTextExactly(text, includeEditableText = false), true).fetchSemanticsNodes().isNotEmpty()
        }
        // The server must hold both comments in posting order.
        assertEquals(listOf(first, text), serverPost(id).comments.map { it.text })
        clickIcon("Назад")
        waitForIcon("Создать пост")
        waitFor(title)
    }

    @Test
    fun bookmarkedPostIsListedUnderSavedAndRemoved() {
        val (_, title) = postForNewUser()
        clickIcon("В закладки")
        clickIcon("Сохранённые")
        // The create icon disappearing shows that the feed was left for the saved list.
        goneIcon("Создать пост")
        waitFor(title)
        // Tapping the bookmark again inside the saved list removes the post and leaves the
        // empty-list text.
        clickIcon("В закладки")
        waitFor("Нет сохранённых постов")
    }
}
