/*
 * Tests the settings screen. The tests cover its slide-in animation, the sub-screens it opens,
 * switch state stored through TokenManagerInstance, edited interests changing the feed, and the
 * error shown when tags fail to load. Every test registers, launches, and reaches settings through
 * the profile screen. The helpers scroll before clicking because settings rows may start
 * off-screen.
 */
package live.urfu.frontend

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import live.urfu.frontend.data.manager.TokenManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTestBase() {
    private fun scrollTo(text: String) = compose.onNodeWithText(text).performScrollTo()

    private fun click(text: String) = scrollTo(text).performClick()

    /**
     * Unlike the wait in toProfile, this clicks at once and fails unless exactly one node has the
     * description.
     */
    private fun icon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    private fun toProfile() {
        waitForIcon("Профиль")
        icon("Профиль")
        waitForIcon("Настройки")
    }

    /** How far right of its resting place the settings title is 50 ms after [go]. */
    private fun titleShift(go: () -> Unit): Float {
        val x = { compose.onNodeWithText("Настройки").fetchSemanticsNode().boundsInRoot.left }
        // Freezing the clock stops any transition partway, so the title's position 50 ms after
        // go() can be read.
        compose.mainClock.autoAdvance = false
        go()
        compose.mainClock.advanceTimeBy(50)
        val early = x()
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        // The result is the early left edge minus the settled one. A positive value means the
        // title slid in from the right, and 0 means it was already at rest.
        return early - x()
    }

    @Test
    fun settingsShowUserAnimateInAndLeadToTheirScreens() {
        val name = register()
        launch()
        toProfile()
        // A shift above 10 px shows that settings animate in from the profile.
        assertTrue(titleShift { icon("Настройки") } > 10f)
        waitFor(name)
        waitForIcon("Аватар")
        listOf("Аккаунт" to "Выйти из аккаунта", "Конфиденциальность" to "Закрытый профиль", "Интересы" to "Сохранить")
            .forEach { (item, shown) ->
                click(item)
                waitFor(shown)
                icon("Назад")
                // The Уведомления row is visible only on the settings list, so seeing it confirms
                // the return.
                waitFor("Уведомления")
            }
        click("Уведомления")
        waitFor("Лайки")
        // Going back from notifications must show settings without any slide.
        assertEquals(0f, titleShift { icon("Назад") })
    }

    @Test
    fun switchesKeepTheirStateOnReturn() {
        register()
        launch()
        toProfile()
        icon("Настройки")
        listOf(
            Triple("Уведомления", "Лайки", "notify_likes"),
            Triple("Конфиденциальность", "Закрытый профиль", "private_profile")
        ).forEach { (item, label, key) ->
            click(item)
            // Each switch starts off, and one click turns it on.
            compose.onNodeWithContentDescription(label).assertIsOff().performClick().assertIsOn()
            icon("Назад")
            click(item)
            // Reopening the sub-screen must show the switch still on, and the stored value under
            // key must match.
            compose.onNodeWithContentDescription(label).assertIsOn()
            assertTrue(TokenManagerInstance.instance.getSwitch(key))
            icon("Назад")
        }
    }

    @Test
    fun editedInterestsAreKeptAndDecideTheFeed() {
        signInAuthor()
        val old = unique("old")
        val new = unique("new")
        val oldPost = unique("Старый интерес").also { publish(it, old) }
        val newPost = unique("Новый интерес").also { publish(it, new) }
        register()
        // Set before launch so the first feed is built from the old interest only.
        TokenManagerInstance.instance.saveInterests(listOf(old))
        launch()
        waitFor(oldPost)
        toProfile()
        icon("Настройки")
        click("Интересы")
        waitFor(new)
        // The old interest starts selected and the new one unselected; both clicks invert this.
        scrollTo(old).assertIsOn().performClick()
        scrollTo(new).assertIsOff().performClick()
        compose.onNodeWithText("Сохранить").performClick()
        // Saving replaces the stored list with only the new interest.
        assertEquals(listOf(new), TokenManagerInstance.instance.getInterests())
        icon("Главная")
        waitFor(newPost)
        // The feed must now show the new post and no longer the old one.
        assertEquals(0, onAllNodesWithTextCount(oldPost))
    }

    @Test
    fun failedTagLoadShowsError() {
        register()
        launch()
        toProfile()
        icon("Настройки")
        // Replaced after settings has opened, so the tag request made when Интересы opens is sent
        // with tokens the server never issued.
        TokenManagerInstance.instance.saveTokens("unusable", "unusable")
        click("Интересы")
        waitFor("Не удалось загрузить теги")
    }
}
