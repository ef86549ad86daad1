/*
 * Exercises the catalogue reads of TormevanRepository, how they pass through SessionCache and
 * PersistentCache, and how HTTP and JSON failures become Result failures. cachePrefs reaches the
 * SharedPreferences inside PersistentCache by reflection so tests can list stored keys or
 * overwrite an expiry. Each test starts from a reset backend and empty caches.
 */
package com.tormevan.core

import android.content.SharedPreferences
import com.google.gson.stream.MalformedJsonException
import com.tormevan.backend.BackendStub
import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.cache.SessionCache
import com.tormevan.core.data.model.HomeData
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.useTestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The prefs PersistentCache holds (kept from the first init in the sandbox). */
fun cachePrefs() = PersistentCache::class.java.getDeclaredField("prefs")
    .apply { isAccessible = true }.get(PersistentCache) as SharedPreferences

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val repo by lazy { TormevanRepository() }
    private fun <T> Result<T>.error() = exceptionOrNull()?.message

    @Before fun backend() = useTestBackend()

    @Test fun catalogueReadsThroughBothCaches() = runBlocking {
        assertEquals(listOf(202, 201, 203), repo.getHome().getOrThrow().series.map { it.id })
        val movies = repo.getMovies().getOrThrow()
        // Page 1 holds 8 items and reports 2 pages; page 2 holds the remaining 6.
        assertEquals(listOf(114, 104, 111, 107, 101, 103, 102, 112) to 2, movies.items.map { it.id } to movies.totalPages)
        assertEquals(listOf(105, 106, 108, 109, 110, 113), repo.getMovies(2).getOrThrow().items.map { it.id })
        // Filtering by genre and a 2018 to 2023 range with sort oldest leaves two titles, 108
        // before 101.
        assertEquals(listOf(108, 101), repo.getMovies(1, "acao", 2018, 2023, "oldest").getOrThrow().items.map { it.id })
        assertEquals(listOf(203), repo.getSeries(2).getOrThrow().items.map { it.id })
        assertEquals(listOf(203), repo.getSeries(genre = "familia").getOrThrow().items.map { it.id })
        assertEquals(listOf(105, 203, 106), repo.getNationals(2).getOrThrow().items.map { it.id })
        assertEquals(listOf(104), repo.search("estrela").getOrThrow().items.map { it.id })
        val media = repo.getMedia(101).getOrThrow()
        assertEquals("Caçada no Cerrado" to 112, media.title to media.runtime)
        // An unknown id surfaces the backend's error text as the failure message.
        assertEquals("Título não encontrado", repo.getMedia(999).error())
        val seasons = repo.getSeasons(201).getOrThrow()
        assertEquals(listOf(301, 302), seasons.map { it.id })
        val episodes = repo.getEpisodes(302).getOrThrow()
        assertEquals(listOf(404, 405), episodes.map { it.id })
        assertEquals(listOf(501, 514), repo.getVideos(101).getOrThrow().map { it.id })
        // A title with no videos yields an empty list, not a failure.
        assertEquals(emptyList<Any>(), repo.getVideos(114).getOrThrow())
        // The second argument narrows the videos to one episode of the series.
        assertEquals(listOf(604), repo.getVideos(201, 404).getOrThrow().map { it.id })
        // Every successful read above was stored in PersistentCache and reads back equal.
        assertEquals(movies, PersistentCache.getMovies())
        assertEquals(media, PersistentCache.getDetail(101))
        assertEquals(seasons, PersistentCache.getSeasons(201))
        assertEquals(episodes, PersistentCache.getEpisodes(302))
    }

    @Test fun readsGoSessionThenPersistentThenNetwork() = runBlocking {
        // A stored empty HomeData is served instead of the network. After PersistentCache is
        // cleared, the empty copy still comes from SessionCache, and only clearing that too
        // reaches the backend's 10 trending items.
        PersistentCache.putHome(HomeData())
        assertTrue(repo.getHome().getOrThrow().trending.isEmpty())
        PersistentCache.clear()
        assertTrue(repo.getHome().getOrThrow().trending.isEmpty())
        SessionCache.clear()
        assertEquals(10, repo.getHome().getOrThrow().trending.size)
    }

    @Test fun anExpiredPersistedEntryIsIgnored() = runBlocking {
        PersistentCache.putHome(HomeData())
        // Overwriting the expiry with 1 makes the entry count as expired, so the read goes to the
        // network.
        cachePrefs().edit().putLong("expiry_cache_home", 1).commit()
        assertEquals(10, repo.getHome().getOrThrow().trending.size)
    }

    @Test fun onlySuccessesAreStored() = runBlocking {
        // answerNext affects only the next request: the failed read stores nothing and the retry
        // succeeds.
        BackendStub.answerNext(500, """{"success":false,"error":"Falhou"}""")
        assertTrue(repo.getMedia(101).isFailure)
        assertNull(PersistentCache.getDetail(101))
        assertEquals("Caçada no Cerrado", repo.getMedia(101).getOrThrow().title)
    }

    @Test fun onlyThePlainFirstPageIsPersisted() = runBlocking {
        // A later page, a genre, a sort or a year filter is never persisted; only the unfiltered
        // first page of movies and of series gets a key.
        repo.getMovies(2); repo.getMovies(genre = "acao"); repo.getSeries(sort = "rating"); repo.getSeries(yearFrom = 2021)
        assertEquals(emptySet<String>(), cachePrefs().all.keys)
        repo.getMovies(); repo.getSeries()
        // Expiry entries are dropped before comparing.
        assertEquals(setOf("cache_movies", "cache_series"), cachePrefs().all.keys.filterNot { it.startsWith("expiry_") }.toSet())
    }

    @Test fun successFalseOn2xxGivesItsErrorElseUnknownError() = runBlocking {
        // On a 2xx reply, success false gives the error field, and success true with null data
        // gives Unknown error.
        BackendStub.answerNext(200, """{"success":false,"data":null,"error":"Manutenção"}""")
        assertEquals("Manutenção", repo.getPlans().error())
        BackendStub.answerNext(200, """{"success":true,"data":null,"error":null}""")
        assertEquals("Unknown error", repo.getPlans().error())
    }

    @Test fun non2xxGivesTheJsonErrorElseHttpCode() = runBlocking {
        // On a non-2xx reply the JSON error field is used when present; otherwise the message is
        // HTTP plus the code, even when the body is not JSON.
        BackendStub.answerNext(503, """{"success":false,"data":null,"error":"Servidor ocupado"}""")
        assertEquals("Servidor ocupado", repo.getPlans().error())
        BackendStub.answerNext(500, """{"success":false,"data":null,"error":null}""")
        assertEquals("HTTP 500", repo.getPlans().error())
        BackendStub.answerNext(502, "<html>Bad Gateway</html>")
        assertEquals("HTTP 502", repo.getPlans().error())
    }

    @Test fun aThrownExceptionIsTheFailure() = runBlocking {
        // An unparsable 2xx body is not turned into a message: the parser's MalformedJsonException
        // itself is the failure.
        BackendStub.answerNext(200, "isto não é JSON")
        assertTrue(repo.getPlans().exceptionOrNull() is MalformedJsonException)
    }
}
