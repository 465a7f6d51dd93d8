/*
 * Runs end-to-end Compose UI tests of search, author and own profiles, profile editing and
 * notifications, and one view-model paging test. Each test first decides which account holds the
 * session and which posts exist, using the API services and base-class helpers, then calls launch
 * and drives the UI. Some tests also confirm results by reading state back from the server. The
 * short helpers below find nodes by text or content description and click them. The navigation
 * test needs no server and builds its own NavHostController.
 */
package live.urfu.frontend

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import live.urfu.frontend.data.api.BaseApiService
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.ui.loadAuthorProfile
import live.urfu.frontend.ui.profile.ProfileViewModel
import live.urfu.frontend.ui.search.SearchViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class ProfileTest : AppTestBase() {
    /**
     * Takes the first clickable node in tree order that has this exact text, so a label shown on
     * several items, such as an author name, hits the first one. It does not wait for the node to
     * appear.
     */
    private fun click(text: String) = compose.onAllNodes(hasClickAction() and hasText(text))[0].performClick()

    private fun icon(description: String) {
        // onNodeWithContentDescription fails unless exactly one node matches, so the test waits
        // until the icon is present before clicking it.
        waitForIcon(description)
        compose.onNodeWithContentDescription(description).performClick()
    }

    /**
     * Reads the profile of whichever account currently holds the API session; getOrThrow fails the
     * test on any error.
     */
    private fun me() = runBlocking { UserApiService().getUserProfile().getOrThrow() }

    /**
     * hasText checks both the label text and the editable text, so an empty field can be found by
     * its label and a filled one by its current value.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    private fun search(tag: String) {
        icon("Поиск")
        field("Поиск по тегу").performTextInput(tag)
        icon("Искать")
    }

    @Test
    fun searchPagesOpensPostAndAuthorAndSaysEmpty() {
        signInAuthor()
        val tag = unique("tag")
        // The 22 posts outnumber one 20-item search page. Results come newest first, so titles[0]
        // is only reachable after more pages load.
        val titles = (1..22).map { unique("Пост").also { t -> publish(t, tag) } }
        // A 23rd post carries both the tag and a second tag. Because it is published last, it
        // heads the results, and only it has the second tag.
        val other = unique("other tag").also { publish(unique("Пост"), tag, it) }
        register()
        launch()
        search(tag)
        // titles.last() is titles[21], which sits on the first page: the 23rd post plus titles[21]
        // down to titles[3] make 20 items.
        waitFor(titles.last())
        val list = compose.onNode(hasScrollToNodeAction())
        // Each scroll attempt can pull in the next page, so it is retried for up to 10 s until
        // titles[0] exists.
        compose.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText(titles[0])) }.isSuccess }
        click(titles[0])
        waitFor("Текст: ${titles[0]}")
        icon("Назад")
        waitFor(titles[0])
        // Opens the author's profile from a post; the first clickable author name is scrolled into
        // view before it is clicked.
        compose.onAllNodes(hasClickAction() and hasText("alice"))[0].performScrollTo().performClick()
        waitFor("Подписаться")
        icon("Назад")
        listOf(other, tag).forEach { shown ->
            list.performScrollToNode(hasText(shown))
            click(shown)
            compose.waitUntil(10_000) {
                // Clicking a tag reruns the search with that tag. Success means the search field
                // now holds the tag, and titles[21] appears once for the shared tag and never for
                // the second tag.
                compose.onAllNodes(hasSetTextAction() and hasText(shown)).fetchSemanticsNodes().isNotEmpty() &&
                    onAllNodesWithTextCount(titles[21]) == (if (shown == tag) 1 else 0)
            }
        }
        val none = unique("none")
        // The field is found by its current value, which is the tag typed earlier.
        field(tag).performTextReplacement(none)
        icon("Искать")
        waitFor("По тегу «$none» ничего не найдено")
    }

    @Test
    fun authorsProfileSubscribeAndUnsubscribeFollowServer() {
        signInAuthor()
        val alice = me()
        val tag = unique("tag")
        val title = unique("Пост").also { publish(it, tag) }
        register()
        launch()
        search(tag)
        waitFor(title)
        click("alice")
        waitFor("Подписаться")
        waitFor(title)
        // The count is taken before subscribing, so the screen must show n + 1 and then n again.
        val n = alice.subscribers
        click("Подписаться")
        waitFor("Отписаться")
        waitFor("Подписчики: ${n + 1}")
        // The subscribed flag depends on the viewer, so this read, made in the registered user's
        // session, confirms the server kept the subscription.
        assertTrue(runBlocking { UserApiService().getUserProfileById(alice.id).getOrThrow().subscribed })
        click("Отписаться")
        waitFor("Подписаться")
        waitFor("Подписчики: $n")
    }

    @Test
    fun ownProfileShowsDataPostsAndNavigates() {
        signInAuthor()
        val title = unique("Мой пост").also { publish(it, "music") }
        launch()
        icon("Профиль")
        waitFor("alice")
        waitFor(title)
        // Each pair is a menu icon and text that proves its screen opened. The test returns
        // through the Профиль icon and waits for the post each time.
        listOf(
            "Сохранённые" to "Сохранённые", "Сообщения" to "Уведомления", "Настройки" to "Аккаунт",
            "Редактировать профиль" to "Редактирование профиля"
        ).forEach { (item, seen) ->
            icon(item)
            waitFor(seen)
            icon("Профиль")
            waitFor(title)
        }
        icon("Главная")
        waitForIcon("Создать пост")
    }

    @Test
    fun editProfileSavesNameDescriptionAndImages() {
        val name = register()
        val newName = unique("new")
        launch()
        icon("Профиль")
        icon("Редактировать профиль")
        waitFor(name)
        field(name).performTextReplacement(newName)
        field("Описание").performTextInput("Про меня")
        // Sizes 2 and 3 give files with different bytes, so swapping avatar and background would
        // fail the byte comparisons below.
        val avatar = pick("Сменить аватар", 2)
        val background = pick("Сменить фон", 3)
        click("Сохранить")
        // The reappearance of this icon is taken as the end of saving.
        waitForIcon("Создать пост")
        val u = me()
        assertEquals(newName to "Про меня", u.username to u.description)
        // Compares the picked file with the bytes the server serves at the URL it returned; !!
        // fails the test if no URL was stored.
        assertArrayEquals(avatar.readBytes(), bytes(u.avatarUrl!!))
        assertArrayEquals(background.readBytes(), bytes(u.backgroundUrl!!))
        icon("Профиль")
        waitFor(newName)
    }

    /** Clicks [button] and answers the system picker with a new PNG of [size] pixels. */
    private fun pick(button: String, size: Int): File {
        val file = File.createTempFile("pick", ".png")
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file)
        click(button)
        // Lets the click launch the picker activity before Robolectric is asked for it.
        compose.waitForIdle()
        scenario!!.onActivity {
            val s = shadowOf(it)
            // nextStartedActivityForResult consumes the intent the app started, and receiveResult
            // answers it with the file's Uri as if the user had picked it. scenario must exist, so
            // launch must come first.
            s.receiveResult(s.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Lets the app process the returned image before the next step.
        compose.waitForIdle()
        return file
    }

    private fun bytes(url: String) = runBlocking { BaseApiService().client.get(BaseApiService.baseUrl + url).readRawBytes() }

    @Test
    fun notificationsListOthersSubscribeLikeAndComment() {
        signInAuthor()
        val alice = me().id
        val title = unique("Пост")
        val post = publish(title, "music")
        // From here the API calls run in the new user's session, so that user is the one who
        // subscribes, likes and comments.
        val fan = register()
        runBlocking {
            UserApiService().subscribe(alice).getOrThrow()
            PostApiService().like(post).getOrThrow()
            PostApiService().comment(post, "Класс").getOrThrow()
        }
        // Switches back so the notifications shown are the author's.
        signInAuthor()
        launch()
        icon("Сообщения")
        waitFor("$fan подписался на вас")
        waitFor("$fan оценил ваш пост «$title»")
        waitFor("$fan прокомментировал ваш пост «$title»")
    }

    @Test
    fun noNotificationsIsSaidSo() {
        register()
        launch()
        icon("Сообщения")
        waitFor("Уведомлений пока нет")
    }

    @Test
    fun nonNumericAuthorIdLeavesAuthorScreen() {
        val nav = NavHostController(ApplicationProvider.getApplicationContext()).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph("main") { composable("main") {}; composable("author/{authorId}") {} }
        }
        nav.navigate("author/abc")
        // A non-numeric id must make loadAuthorProfile leave the author route, ending on main.
        runBlocking { loadAuthorProfile("abc", ProfileViewModel(), nav) }
        assertEquals("main", nav.currentDestination?.route)
        nav.navigate("author/7")
        // A numeric id keeps the author destination.
        runBlocking { loadAuthorProfile("7", ProfileViewModel(), nav) }
        assertEquals("author/{authorId}", nav.currentDestination?.route)
    }

    @Test
    fun nextSearchPageStartsAfterLoadedPosts() {
        signInAuthor()
        val tag = unique("tag")
        // Reversed to newest first, the order in which search returns posts.
        val ids = (1..45).map { publish(unique("p"), tag) }.reversed()
        register()
        val vm = SearchViewModel()
        vm.search(tag)
        // Pages hold 20 posts, so 45 posts load as 20, 40, then 45. The final loadMore finds
        // nothing and must set endReached.
        for (n in listOf(20, 40, 45)) {
            // idleMainLooper runs pending main-thread work so the view model's state updates while
            // waiting.
            compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); vm.posts.value.size == n && !vm.isLoading.value }
            vm.loadMore()
        }
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); !vm.isLoading.value }
        // Exact equality fails on any repeated or skipped post, so each page must start right
        // after the posts already loaded.
        assertEquals(ids, vm.posts.value.map { it.id })
        assertTrue(vm.endReached.value)
    }
}
