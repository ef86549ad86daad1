/*
 * Tests SyncManager.runSync and PersistentCache.applyDeltas. A sync fetches server changes, drops
 * the persisted entries they affect, stores the server time and emits a SyncEvent only when
 * something changed. sync turns the event flow into a return value, and keys lists the cache_
 * entries still in the prefs.
 */
package com.tormevan.core

import com.tormevan.backend.BackendStub
import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.model.*
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.data.sync.SyncEvent
import com.tormevan.core.data.sync.SyncManager
import com.tormevan.signIn
import com.tormevan.useTestBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @Before fun backend() = useTestBackend()

    /** Runs one sync; the event it emitted, or null. */
    private fun sync(token: String): SyncEvent? = runBlocking {
        // UNDISPATCHED starts collecting before runSync is called, so an event emitted during the
        // sync is not missed; 500 ms without one yields null.
        val event = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(500) { SyncManager.syncEvents.first() } }
        SyncManager.runSync(token)
        event.await()
    }

    private fun keys() = cachePrefs().all.keys.filter { it.startsWith("cache_") }.toSet()

    @Test fun runSyncAppliesDeltasAndEmitsOnlyOnChange() = runBlocking {
        val token = signIn().token!!
        // Fills the persistent cache with home, movies, a detail, seasons and episodes so the sync
        // has entries to drop.
        TormevanRepository().run { getHome(); getMovies(); getMedia(101); getSeasons(201); getEpisodes(301) }
        assertEquals(SyncEvent(true, listOf(150), listOf(250)), sync(token))
        // Only the seasons of 201 survive the first sync.
        assertEquals(setOf("cache_seasons_201"), keys())
        // A second sync with nothing new emits nothing; touching title 104 makes the next one emit
        // again.
        assertNull(sync(token))
        BackendStub.touch(104)
        assertEquals(SyncEvent(true), sync(token))
    }

    @Test fun lastSyncTimeIsTheServersAndAFailureLeavesIt() {
        val token = signIn().token!!
        val lists = listOf("updated", "episodes_updated", "deleted_movies", "deleted_series", "deleted_episodes")
        // A built reply with server_time 12345 and all five change lists empty: no event, yet the
        // time is stored.
        BackendStub.answerNext(200, """{"success":true,"data":{"server_time":12345${lists.joinToString("") { ",\"$it\":[]" }}}}""")
        assertNull(sync(token))
        assertEquals(12345, PersistentCache.getLastSyncTime())
        // A sync with an unknown token fails and leaves the stored time unchanged.
        assertNull(sync("token-desconhecido"))
        assertEquals(12345, PersistentCache.getLastSyncTime())
    }

    @Test fun applyDeltasDropsTheKeysEachListNames() {
        // Refills a fixed set of entries, applies a single delta list and returns the keys that
        // call removed.
        fun dropped(updated: Int? = null, movie: Int? = null, serie: Int? = null, episode: Int? = null): Set<String> {
            PersistentCache.clear()
            PersistentCache.putHome(HomeData()); PersistentCache.putMovies(PagedData()); PersistentCache.putSeries(PagedData())
            (1..3).forEach { PersistentCache.putDetail(it, Media(it)) }
            PersistentCache.putSeasons(3, emptyList()); PersistentCache.putSeasons(4, emptyList())
            PersistentCache.putEpisodes(30, emptyList()); PersistentCache.putEpisodes(40, emptyList())
            val all = keys()
            PersistentCache.applyDeltas(listOfNotNull(updated).map { Media(it) }, listOfNotNull(movie), listOfNotNull(serie), listOfNotNull(episode))
            return all - keys()
        }
        val lists = setOf("cache_home", "cache_movies", "cache_series")
        // An updated title or a deleted movie drops the three list entries and its detail; a
        // deleted series also drops its seasons; a deleted episode drops every stored episode list
        // and nothing else, whatever its id.
        assertEquals(lists + "cache_detail_1", dropped(updated = 1))
        assertEquals(lists + "cache_detail_2", dropped(movie = 2))
        assertEquals(lists + "cache_detail_3" + "cache_seasons_3", dropped(serie = 3))
        assertEquals(setOf("cache_episodes_30", "cache_episodes_40"), dropped(episode = 99))
    }
}
