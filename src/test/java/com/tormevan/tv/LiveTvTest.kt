/*
 * Drives the live TV screen. It covers the channel list with its category filters, the programme
 * guide of the chosen channel, and switching channels with up and down in full screen. Full screen
 * is detected by the rail's Buscar button leaving the tree, and keys there go to the focused node.
 * Guide entries are matched as substrings of their text.
 */
package com.tormevan.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.tormevan.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() { useTestBackend(); signIn() }

    private fun railShown() = compose.onAllNodesWithContentDescription("Buscar").fetchSemanticsNodes().isNotEmpty()

    /**
     * Enters full screen and waits for the rail to go, so the key is handled by the full-screen
     * view, then presses the key on the focused node.
     */
    private fun fullscreenKey(key: Key) {
        compose.onNodeWithContentDescription("Tela cheia").performClick()
        compose.waitUntil { !railShown() }
        compose.onNode(isFocused()).performKeyInput { pressKey(key) }
    }

    @Test
    fun channelsCategoriesEpgAndFullscreenZapping() {
        compose.startHome().use { app ->
            compose.goTo("Ao Vivo")
            compose.waitForText("Bom Dia Brasil", substring = true)
            // Opening the screen starts the first channel playing, and its guide shows at the same
            // time.
            compose.waitForPlaying(app, "http://127.0.0.1/live/noticias.ts")
            listOf("Todos", "Notícias", "Esportes", "Filmes", "Infantil", "Jornal 24h", "Turminha")
                .forEach { compose.onNodeWithText(it).assertExists() }
            // Filtering to Filmes removes the news channel from the list.
            compose.onNodeWithText("Filmes").performClick()
            compose.waitUntil { compose.onAllNodesWithText("Jornal 24h").fetchSemanticsNodes().isEmpty() }
            // Picking Cine Ação switches the guide to its programmes.
            compose.onNodeWithText("Cine Ação").performClick()
            compose.waitForText("Corujão", substring = true)
            // Down past the category's last channel wraps to its first; Back leaves fullscreen.
            fullscreenKey(Key.DirectionDown)
            app.pressBack()
            compose.waitUntil { railShown() }
            // Back in the normal layout, the guide shows the channel reached by the wrap.
            compose.waitForText("Sessão da Tarde", substring = true)
            // Up before the first wraps to the last; the exit button leaves fullscreen.
            fullscreenKey(Key.DirectionUp)
            compose.onNodeWithContentDescription("Sair da tela cheia").performClick()
            compose.waitUntil { railShown() }
            compose.waitForText("Corujão", substring = true)
        }
    }
}
