/*
 * Follows a title from search into its detail and on into the player. It checks the video address
 * that plays, the player overlay, the wake lock and the season picker of a series. Each test
 * starts on a signed-in home, opens the title with openTitle and confirms playback with
 * waitForPlaying against the scenario. The overlay is raised by sending a key to the focused node.
 */
package com.tormevan.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.tormevan.*
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPowerManager

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DetailPlayerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() { useTestBackend(); signIn() }

    /** Any key on the player shows its overlay with the route's title. */
    private fun overlayShows(title: String) {
        // The key goes to whichever node holds focus, which is where the player receives keys.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionUp) }
        compose.waitForText(title)
    }

    @Test
    fun filmWatchPlaysItsFirstVideoWithWakeLock() {
        compose.startHome().use { app ->
            compose.openTitle("Caçada no Cerrado")
            compose.waitForText("Assistir")
            compose.onNodeWithText("Assistir").performClick()
            compose.waitForPlaying(app, "http://127.0.0.1/videos/cacada-no-cerrado.mp4")
            // While the player is showing, the rail's Buscar button is not in the tree.
            assertTrue(compose.onAllNodesWithContentDescription("Buscar").fetchSemanticsNodes().isEmpty())
            overlayShows("Caçada no Cerrado")
            compose.onNodeWithText("Pausado").assertExists()
            // Robolectric keeps the latest wake lock created. It must be held during playback and
            // released once back returns to the detail.
            val lock = ShadowPowerManager.getLatestWakeLock()
            assertTrue(lock.isHeld)
            app.pressBack()
            compose.waitForText("Assistir")
            assertFalse(lock.isHeld)
        }
    }

    @Test
    fun filmWithoutVideoSaysSo() {
        compose.startHome().use {
            compose.openTitle("Maré Alta")
            compose.waitForText("Assistir")
            compose.onNodeWithText("Assistir").performClick()
            // A film with no video shows this message instead of playing.
            compose.waitForText("Nenhum vídeo disponível")
        }
    }

    @Test
    fun seriesSeasonMovesFocusToItsEpisodesAndAnEpisodePlaysWithItsLabel() {
        compose.startHome().use { app ->
            compose.openTitle("Fronteira Sul")
            compose.waitForText("1. A Ponte")
            compose.onNodeWithText("Temporada 1").assertExists()
            // Choosing season 2 replaces season 1's episodes and must move focus onto the new
            // list.
            compose.onNodeWithText("Temporada 2").performClick()
            compose.waitForText("1. O Retorno")
            compose.onNodeWithText("1. A Ponte").assertDoesNotExist()
            // The episode card is the clickable node that contains the episode's title text.
            val first = compose.onNode(hasClickAction() and hasAnyDescendant(hasText("1. O Retorno")))
            first.assertIsFocused()
            first.performClick()
            compose.waitForPlaying(app, "http://127.0.0.1/videos/fronteira-sul-t2e1.mp4")
            // For an episode the overlay shows the season, episode number and episode title in
            // place of the series name.
            overlayShows("Temporada 2 · Ep. 1 - O Retorno")
        }
    }
}
