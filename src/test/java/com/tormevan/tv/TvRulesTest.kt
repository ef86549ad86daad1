/*
 * Tests the rules inside the detail, live, player and request view models directly, with no UI.
 * Backend replies resume on the main looper, so until idles it in short steps. held takes the
 * backend's lock so that no reply can land while a few calls run. That makes in-flight states and
 * late replies observable. The request tests also move the looper's clock with idleFor to step
 * through the search delay.
 */
package com.tormevan.tv

import android.os.Looper.getMainLooper
import com.tormevan.backend.BackendStub
import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.cache.SessionCache
import com.tormevan.core.data.model.TmdbResult
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.signIn
import com.tormevan.tv.ui.detail.DetailTvViewModel
import com.tormevan.tv.ui.live.LiveTvViewModel
import com.tormevan.tv.ui.player.PlayerTvViewModel
import com.tormevan.tv.ui.request.RequestItemState.*
import com.tormevan.tv.ui.request.RequestTvViewModel
import com.tormevan.useTestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The view models' rules, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TvRulesTest {
    @Before fun backend() = useTestBackend()

    /** Holds the replacement's replies back (it answers under its lock) while [block] runs. */
    private fun <T> held(block: () -> T) = synchronized(BackendStub, block)

    /** Runs the main looper (where the view models resume) until [done]. */
    private fun until(done: () -> Boolean) {
        // Unlike the polling helpers in the UI tests, this one fails the test with "timed out"
        // after ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short sleep gives the backend's reply time to arrive before the looper is idled
            // again.
            shadowOf(getMainLooper()).idle(); Thread.sleep(5)
        }
    }

    /**
     * Builds a TmdbResult from an ID and a type, using "T" plus the ID and "2024" for two of its
     * other values and nulls for the rest.
     */
    private fun tmdb(id: Int, type: String = "movie") = TmdbResult(id, type, "T$id", null, "2024", null)

    @Test
    fun detailSeasonSelectionLoadsEpisodesAndOnlyAChosenSeasonSignalsFocus() {
        // Loading title 201 fills in its first season's episodes. No season was chosen yet, so the
        // focus signal stays 0.
        val vm = DetailTvViewModel().apply { load(201) }
        until { vm.uiState.value.episodes.isNotEmpty() }
        vm.uiState.value.run {
            assertEquals(listOf(401, 402, 403), episodes.map { it.id })
            assertEquals(0, focusEpisodesSignal)
        }
        // A late reply for a season no longer chosen is dropped: season 2 goes to the network,
        // then season 1 comes from the cache at once.
        held { vm.selectSeason(1); vm.selectSeason(0) }
        // Waits until the reply for 302 has been cached, meaning the season 2 answer has come
        // back. The list shown must still be season 1's.
        until { SessionCache.getEpisodes<Any>(302) != null }
        assertEquals(listOf(401, 402, 403), vm.uiState.value.episodes.map { it.id })
        // Clearing both caches forces the next selection to the network, so its loading flag can
        // be seen.
        SessionCache.clear(); PersistentCache.clear()
        // Under the lock the reply cannot arrive yet, so episodesLoading must already be true.
        held { vm.selectSeason(1, focusEpisodes = true); assertTrue(vm.uiState.value.episodesLoading) }
        until { !vm.uiState.value.episodesLoading }
        vm.uiState.value.run {
            assertEquals(listOf(404, 405), episodes.map { it.id })
            assertEquals(1, focusEpisodesSignal)
            assertEquals(401, firstEpisode?.id) // the header's button keeps the series' first episode
        }
        // An index beyond the seasons is ignored, and the selection stays at 1.
        vm.selectSeason(7, focusEpisodes = true)
        assertEquals(1, vm.uiState.value.selectedSeasonIndex)
    }

    @Test
    fun liveNextAndPreviousWrapWithinTheCategory() {
        val vm = LiveTvViewModel()
        until { vm.uiState.value.epg.isNotEmpty() }
        assertEquals(listOf("Todos", "Notícias", "Esportes", "Filmes", "Infantil"), vm.uiState.value.categories)
        vm.selectCategory("Filmes")
        assertEquals(1, vm.uiState.value.selectedChannel?.id) // kept though outside the filter
        // Records the selected ID after each step. From 1, next goes to the category's first
        // channel, 4, then to 5, then wraps to 4. Previous from 4 wraps to 5.
        val ids = listOf(vm::selectNextChannel, vm::selectNextChannel, vm::selectNextChannel, vm::selectPreviousChannel)
            .map { it(); vm.uiState.value.selectedChannel?.id }
        assertEquals(listOf(4, 5, 4, 5), ids)
        // The guide follows the last channel selected.
        until { vm.uiState.value.epg.firstOrNull()?.title == "Corujão" }
    }

    @Test
    fun playerSendsEpisodeZeroAsNoneAndSaysWhenThereIsNoVideo() {
        val film = PlayerTvViewModel().apply { load(101, 0) }
        val none = PlayerTvViewModel().apply { load(114, 0) }
        // Both players load with episode 0 and are polled together until neither is loading.
        until { listOf(film, none).none { it.uiState.value.loading } }
        assertEquals("http://127.0.0.1/videos/cacada-no-cerrado.mp4", film.uiState.value.videoUrl)
        assertEquals("Nenhum vídeo disponível", none.uiState.value.error)
        assertNull(none.uiState.value.videoUrl)
    }

    @Test
    fun requestSearchIsDebouncedAndAvailableOutranksUpcomingOutranksRequested() {
        val token = signIn().token!!
        BackendStub.grantPlan("bia@tormevan.test", "premium")
        val repo = TormevanRepository()
        // Requests three titles beforehand so that later results can carry a requested state.
        runBlocking { listOf(9101, 7001, 7002).forEach { repo.sendRequest(token, it, "movie", "T$it", null).getOrThrow() } }
        val vm = RequestTvViewModel()
        vm.onQueryChange("caçada", token)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499))
        // At 499 ms the delay has not elapsed: nothing has been searched, and loading is not set
        // yet.
        assertTrue(vm.uiState.value.results.isEmpty() && !vm.uiState.value.loading)
        vm.onQueryChange("amor", token) // restarts the wait: only "amor" is searched
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        until { vm.uiState.value.states.size == 2 }
        // 9103 is in the catalogue and 7002 was requested. Results with no state are left out of
        // the map, so it has two entries.
        assertEquals(mapOf(9103 to AVAILABLE, 7002 to REQUESTED), vm.uiState.value.states)
        vm.onQueryChange("caçada", token)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        until { vm.uiState.value.results.any { it.tmdbId == 9101 } && vm.uiState.value.states.size == 2 }
        // 9101 was requested but is in the catalogue, so AVAILABLE wins. 7001 was requested and is
        // upcoming, so UPCOMING wins over REQUESTED.
        assertEquals(mapOf(9101 to AVAILABLE, 7001 to UPCOMING), vm.uiState.value.states)
        // Only the next reply fails, so the "amor" search sets an error.
        BackendStub.answerNext(500, "")
        vm.onQueryChange("amor", token)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        until { vm.uiState.value.error != null }
        vm.onQueryChange("caçada", token) // a later search that succeeds clears the error
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        until { vm.uiState.value.results.isNotEmpty() }
        assertNull(vm.uiState.value.error)
        // A single character empties both results and states at once, without a search.
        vm.onQueryChange("c", token)
        assertTrue(vm.uiState.value.results.isEmpty() && vm.uiState.value.states.isEmpty())
    }

    @Test
    fun requestErrorsMapTo409403401AndLeaveTheTitleRequestable() {
        val plus = signIn().token!!
        BackendStub.grantPlan("bia@tormevan.test", "plus")
        // Sends under the lock so SENDING can be seen before the reply. Once the error arrives,
        // the title's state is removed, leaving it requestable, and the message is returned.
        fun send(item: TmdbResult, token: String) = RequestTvViewModel().run {
            held { sendRequest(item, token); assertEquals(SENDING, uiState.value.states[item.tmdbId]) }
            until { uiState.value.message != null }
            assertNull(uiState.value.states[item.tmdbId])
            uiState.value.message
        }
        runBlocking { TormevanRepository().sendRequest(plus, 7003, "movie", "T7003", null).getOrThrow() }
        // Requesting 7003 a second time maps to the duplicate message.
        assertEquals("Você já solicitou este título.", send(tmdb(7003), plus))
        // A "tv" request under the plus plan maps to the plan refusal.
        assertEquals("Plano não permite esta solicitação.", send(tmdb(7502, "tv"), plus))
        // A token the backend does not know maps to the expired-session message.
        assertEquals("Sessão expirada. Faça login novamente.", send(tmdb(7002), "expired"))
    }
}
