/*
 * Tests the home screen: the continue-watching row, poster click and long-click, where focus
 * returns to in a scrolled row, and the order of the catalogue rows. The rule runs with a
 * StandardTestDispatcher so effects are queued rather than run in place. Watch progress is written
 * through the repository before launch, and playback is confirmed with waitForPlaying on the
 * scenario. The last test reads HomeTvViewModel on its own, polling the main looper until loading
 * ends.
 */
package com.tormevan.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.launchApp
import com.tormevan.pressBack
import com.tormevan.signIn
import com.tormevan.tv.ui.home.HomeTvViewModel
import com.tormevan.useTestBackend
import com.tormevan.waitForPlaying
import com.tormevan.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Effects are dispatched, as on a device, not run in place as the default test dispatcher does.
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Before fun backend() = useTestBackend()

    /**
     * Stores progress 120 for each given video ID under the token, blocking until every call has
     * returned so home finds it at launch.
     */
    private fun watch(token: String, vararg videoIds: Int) = runBlocking {
        videoIds.forEach { TormevanRepository().setProgress(token, it, 120) }
    }

    @Test
    fun continueRowIsDedupedTitledWithTheUserAndPlaysTheEpisode() {
        val session = signIn()
        // Three videos are marked as watched, yet the series must appear only once in the row,
        // labelled with a single episode.
        watch(session.token!!, 601, 602, 502)
        launchApp().use { app ->
            compose.waitForText("Bia Lima, continue assistindo")
            compose.onAllNodesWithText("Fronteira Sul").assertCountEquals(1)
            compose.onNodeWithText("Ep. 2 · Contrabando").assertExists()
            compose.onNodeWithText("Fronteira Sul").performClick()
            // The continue card plays the episode directly, and the rail is hidden while the
            // player shows.
            compose.waitForPlaying(app, "http://127.0.0.1/videos/fronteira-sul-t1e2.mp4")
            compose.onNodeWithContentDescription("Início").assertDoesNotExist()
            app.pressBack()
            // Back returns to home, where the film's card can be played in the same way.
            compose.waitForText("O Último Farol")
            compose.onNodeWithText("O Último Farol").performClick()
            compose.waitForPlaying(app, "http://127.0.0.1/videos/o-ultimo-farol.mp4")
        }
    }

    @Test
    fun posterClickOpensDetailAndLongClickPlaysOrOpensASeries() {
        signIn()
        launchApp().use { app ->
            compose.waitForText("Em alta")
            // Once home has been shown, its data is in the persistent cache.
            assertNotNull(PersistentCache.getHome())
            compose.onAllNodesWithContentDescription("Além das Estrelas")[0].performClick()
            compose.waitForText("Assistir")
            app.pressBack()
            compose.waitForText("Em alta")
            // A long click on a film skips the detail and plays it.
            compose.onAllNodesWithContentDescription("Além das Estrelas")[0].performTouchInput { longClick() }
            compose.waitForPlaying(app, "http://127.0.0.1/videos/alem-das-estrelas.mp4")
            app.pressBack()
            compose.waitForText("Em alta")
            // A long click on a series opens its detail instead, which lists its seasons.
            compose.onAllNodesWithContentDescription("Fronteira Sul")[0].performTouchInput { longClick() }
            compose.waitForText("Temporada 2")
        }
    }

    @Test
    fun focusReenteringAScrolledRowGoesToItsFirstCard() {
        signIn()
        compose.startHome().use {
            // Reads the first content description found under the focused node, which is the title
            // of the focused card.
            fun focused() = compose.onAllNodes(hasAnyAncestor(isFocused())).fetchSemanticsNodes()
                .firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) }
            fun press(key: Key) = compose.onRoot().performKeyInput { pressKey(key) }
            val first = focused()
            repeat(8) { press(Key.DirectionRight) } // the first card scrolls out of the row
            assertNotEquals(first, focused())
            // Down then up leaves the row and returns to it. Focus must land on the row's first
            // card, not on the card left focused, which has scrolled out of view.
            press(Key.DirectionDown)
            press(Key.DirectionUp)
            compose.waitUntil(5_000) { focused() == first }
        }
    }

    @Test
    fun rowsComeInTheViewModelOrder() {
        val vm = HomeTvViewModel()
        val end = System.currentTimeMillis() + 10_000
        // Polls loading for up to ten seconds, idling the main looper every 20 ms. A timeout shows
        // up as a wrong or empty row list in the assertion.
        while (vm.uiState.value.loading && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(
            listOf("Em alta", "Filmes", "Séries", "Ação e Aventura", "Romance", "Ficção Científica",
                "Família e Animação", "Comédia", "Suspense e Terror"),
            vm.uiState.value.rows.map { it.title },
        )
    }
}
