/*
 * Checks the side drawer reached from the navigation rail. It covers which keys, buttons and taps
 * open and close it, that choosing an item navigates and closes it, and that the rail is absent on
 * the login screen. Whether the drawer is open is judged only by a node with the text "Perfil"
 * existing. Keys are sent to the root once home has loaded and something holds focus.
 */
package com.tormevan.tv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import com.tormevan.goTo
import com.tormevan.launchApp
import com.tormevan.pressBack
import com.tormevan.signIn
import com.tormevan.useTestBackend
import com.tormevan.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    /**
     * Sends the key through the root node, leaving it to the app's focus handling to deliver it.
     */
    private fun press(key: Key) = compose.onRoot().performKeyInput { pressKey(key) }

    /**
     * Home counts as ready when its first row title shows and some node holds focus, so the key
     * presses start from a real focus position.
     */
    private fun waitForHome() {
        compose.waitForText("Em alta")
        compose.waitUntil(10_000) { compose.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Waits up to five seconds until the drawer matches open. It is treated as open exactly when
     * some node has the text "Perfil".
     */
    private fun assertDrawer(open: Boolean) = compose.waitUntil(5_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText("Perfil")).fetchSemanticsNodes().isNotEmpty() == open
    }

    @Test
    fun leftAtTheEdgeOpensTheDrawerAndRightBackOrTheScrimCloseIt() {
        signIn()
        launchApp().use { app ->
            waitForHome()
            // Left from home's starting focus opens the drawer; right closes it again.
            press(Key.DirectionLeft)
            assertDrawer(open = true)
            press(Key.DirectionRight)
            assertDrawer(open = false)
            press(Key.DirectionLeft)
            assertDrawer(open = true)
            // Back also closes the drawer and leaves home showing underneath.
            app.pressBack()
            assertDrawer(open = false)
            compose.onNodeWithText("Em alta").assertExists()
            // Tapping the rail's Filmes button opens the drawer rather than going straight to the
            // films screen.
            compose.onNodeWithContentDescription("Filmes").performClick()
            assertDrawer(open = true)
            // A tap 10 px inside the right edge, at mid-height, falls outside the drawer and must
            // close it.
            compose.onRoot().performTouchInput { click(Offset(right - 10f, centerY)) }
            assertDrawer(open = false)
        }
    }

    @Test
    fun aDrawerItemNavigatesAndTheRailIsHiddenOnLogin() {
        // Before sign-in the app opens on login, where the rail's Início button does not exist.
        launchApp().use {
            compose.waitForText("Entrar")
            compose.onNodeWithContentDescription("Início").assertDoesNotExist()
        }
        signIn()
        launchApp().use {
            waitForHome()
            press(Key.DirectionLeft)
            assertDrawer(open = true)
            // Choosing Plataformas opens its "Em breve" screen and closes the drawer in the same
            // step.
            compose.onNodeWithText("Plataformas").performClick()
            compose.waitForText("Em breve")
            assertDrawer(open = false)
            compose.goTo("Início")
            compose.waitForText("Em alta")
        }
    }
}
