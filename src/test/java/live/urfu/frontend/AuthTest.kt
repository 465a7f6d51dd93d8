/*
 * Runs end-to-end sign-in tests against the stub server. Each test prepares accounts or tokens
 * through the services, launches the activity, drives the screens by visible text and icon
 * descriptions, and checks both the UI and the kept tokens. Fields are found by their label text.
 * Buttons are found by click action plus text, which separates a button from other nodes with the
 * same words.
 */
package live.urfu.frontend

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import live.urfu.frontend.data.manager.TokenManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AuthTest : AppTestBase() {
    /**
     * A text field is matched through its label, and performTextInput adds to what is already
     * there.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * onNode needs exactly one match, so two clickable nodes with the same text would fail the
     * test.
     */
    private fun click(text: String) = compose.onNode(hasClickAction() and hasText(text)).performClick()

    private fun signIn(login: String, password: String) {
        // Waits first because the login screen can appear only after the launch-time token check.
        waitFor("Войти")
        type("Почта или логин", login)
        type("Пароль", password)
        click("Войти")
    }

    private fun registerThroughScreen(name: String) {
        // Tokens are cleared before launch so the token check does not skip straight to main.
        TokenManagerInstance.instance.clearTokens()
        launch()
        waitFor("Зарегистрироваться")
        click("Зарегистрироваться")
        waitFor("Имя пользователя")
        // Submitting the empty form first checks the blank-fields error before any field is
        // filled.
        click("Зарегистрироваться")
        waitFor("Заполните все поля")
        type("Имя пользователя", name)
        type("Почта", "$name@mail.test")
        type("Пароль", "secret1")
        // Once visibility is on, the password field draws plain text, so waitFor can find
        // "secret1".
        compose.onNodeWithContentDescription("Включить отобржаение пароля").performClick()
        waitFor("secret1")
        click("Зарегистрироваться")
    }

    @Test
    fun startShowsLoginScreen() {
        launch()
        waitFor("Войти")
        waitFor("Почта или логин")
    }

    @Test
    fun signInWithEmailOpensFeed() {
        val name = register()
        // register kept its tokens. Clearing them makes launch stop on the login screen.
        TokenManagerInstance.instance.clearTokens()
        launch()
        signIn("$name@mail.test", "secret1")
        waitForIcon("Создать пост")
    }

    @Test
    fun wrongPasswordShowsServersRefusal() {
        val name = register()
        TokenManagerInstance.instance.clearTokens()
        launch()
        signIn(name, "wrong-password")
        waitFor("Неверный логин или пароль", substring = true)
        // A refused login must leave no access token kept.
        assertNull(TokenManagerInstance.instance.getAccessToken())
    }

    @Test
    fun registrationSignsInAndOpensInterests() {
        registerThroughScreen(unique("reg"))
        waitFor("Выберите интересы")
        check(TokenManagerInstance.instance.getAccessToken() != null)
    }

    @Test
    fun chosenInterestsAreKeptAndDecideTheFeed() {
        signInAuthor()
        // The author account publishes two posts under different tags. After choosing only music,
        // the feed must show the music post and not the kotlin one.
        val music = unique("Про музыку").also { publish(it, "music") }
        val kotlin = unique("Про котлин").also { publish(it, "kotlin") }
        registerThroughScreen(unique("fan"))
        waitFor("music")
        click("music")
        click("Готово")
        waitFor(music)
        assertEquals(listOf("music"), TokenManagerInstance.instance.getInterests())
        // Counted once the music post is visible, so the feed has already loaded.
        assertEquals(0, onAllNodesWithTextCount(kotlin))
    }

    @Test
    fun logoutClearsTokensAndUserCanSignInAgain() {
        val name = register()
        // The tokens from register are still kept, so launch opens main without signing in.
        launch()
        waitForIcon("Профиль")
        compose.onNodeWithContentDescription("Профиль").performClick()
        waitForIcon("Настройки")
        compose.onNodeWithContentDescription("Настройки").performClick()
        waitFor("Аккаунт")
        click("Аккаунт")
        waitFor("Выйти из аккаунта")
        click("Выйти из аккаунта")
        // After logout, signIn waits for the login screen and signs in with the same account.
        signIn(name, "secret1")
        waitForIcon("Создать пост")
    }

    @Test
    fun expiredAccessTokenIsRefreshed() {
        register()
        val old = TokenManagerInstance.instance.getAccessToken()
        // The kept token becomes invalid on the server. The app is expected to refresh it, open
        // main, and keep a new token that differs from the old one.
        server.expireAccessTokens()
        launch()
        waitForIcon("Создать пост")
        check(TokenManagerInstance.instance.getAccessToken() != old)
    }

    @Test
    fun refusedRefreshLeavesUserSignedOut() {
        // Neither stored token is valid, so refresh is expected to fail. The app must then show
        // the login screen and clear the refresh token, and waitUntil allows the clearing to
        // finish after the screen appears.
        TokenManagerInstance.instance.saveTokens("expired", "unknown")
        launch()
        waitFor("Войти")
        compose.waitUntil(10_000) { TokenManagerInstance.instance.getRefreshToken() == null }
    }
}
