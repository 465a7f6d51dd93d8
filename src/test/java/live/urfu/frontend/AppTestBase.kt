/*
 * Gives app tests a shared stub server and MainActivity control. Before each test, the static base
 * url is pointed at the server, whose port is started lazily on first read, and
 * TokenManagerInstance is initialised with the test application context. Tests prepare tokens and
 * data first and call launch afterwards, because the activity starts from whatever tokens are
 * kept. The wait helpers poll the semantics tree for up to ten seconds.
 */
package live.urfu.frontend

import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import live.urfu.frontend.data.api.BaseApiService
import live.urfu.frontend.data.api.PostApiService
import live.urfu.frontend.data.api.UserApiService
import live.urfu.frontend.data.manager.TokenManagerInstance
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import stubs.StubServer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the stub server once, points the app at it, and launches MainActivity when a test asks.
 * Data is made through the app's own services, as a user of the app would make it.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Null until launch is called, so close only acts on tests that launched.
     */
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun pointAtServer() {
        // Reading port starts the server on its first use. Later tests reuse it, because the lazy
        // value lives in the companion for the whole test JVM.
        BaseApiService.baseUrl = "http://127.0.0.1:$port"
        TokenManagerInstance.init(ApplicationProvider.getApplicationContext())
    }

    @After
    fun close() {
        scenario?.close()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Registers a new user through the app's service; its tokens are then the kept ones. */
    fun register(name: String = unique("user")): String = runBlocking {
        // getOrThrow fails the test on any error. The email is derived from the name and the
        // password is fixed, which is how tests sign in again later.
        UserApiService().register(name, "$name@mail.test", "secret1").getOrThrow()
        name
    }

    /** Signs in as the server's author, alice, registering her the first time. */
    fun signInAuthor() = runBlocking {
        // Login is tried first. If it fails, register runs, and its result becomes the value
        // through getOrElse.
        UserApiService().login("alice", "secret1").getOrElse {
            UserApiService().register("alice", "alice@mail.test", "secret1").getOrThrow()
        }
    }

    fun publish(title: String, vararg tags: String): Long = runBlocking {
        // The body is "Текст: " plus the title, which the comment test looks for on screen.
        PostApiService().create(title, "Текст: $title", tags.toList()).getOrThrow().id
    }

    fun waitFor(text: String, substring: Boolean = false) = waitUntilFound {
        // The unmerged tree lets text inside merged nodes, such as button labels, be found on its
        // own.
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)
    }

    fun waitForIcon(description: String) = waitUntilFound {
        compose.onAllNodesWithContentDescription(description, useUnmergedTree = true)
    }

    fun onAllNodesWithTextCount(text: String) =
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    private fun waitUntilFound(nodes: () -> SemanticsNodeInteractionCollection) =
        compose.waitUntil(10_000) { nodes().fetchSemanticsNodes().isNotEmpty() }

    companion object {
        /**
         * One server serves every test in the JVM, so users and posts pile up across tests. Unique
         * names keep tests from seeing each other's data.
         */
        val server = StubServer(authors = setOf("alice"), tags = listOf("kotlin", "android", "music"))
        val port by lazy { server.start() }
        private val counter = AtomicInteger()
        /**
         * The counter keeps names distinct within a run, and the nanoTime tail varies them across
         * runs. For example, a third call with nanoTime ending in 45678 gives user345678.
         */
        fun unique(prefix: String) = "$prefix${counter.incrementAndGet()}${System.nanoTime() % 100000}"
    }
}
