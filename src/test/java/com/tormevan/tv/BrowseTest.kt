/*
 * Exercises browsing: search, the film and series grids with paging, and opening a poster into its
 * detail. The UI tests launch an app that is already signed in, move with goTo and wait for
 * posters by content description. The other tests drive CatalogTvViewModel and SearchTvViewModel
 * directly and idle the main looper so their coroutines resume. The catalogue test overrides
 * fetchPage to count calls, hold page 1 open and fail the second call. That pins down how
 * loadNextPage ignores overlapping calls, keeps hasMore after an error and stops after the last
 * page.
 */
package com.tormevan.tv

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tormevan.core.data.model.PagedData
import com.tormevan.goTo
import com.tormevan.launchApp
import com.tormevan.signIn
import com.tormevan.tv.ui.common.CatalogTvViewModel
import com.tormevan.tv.ui.search.SearchTvViewModel
import com.tormevan.useTestBackend
import com.tormevan.waitForDescription
import com.tormevan.waitForText
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() {
        useTestBackend()
        // Signing in before each launch makes the app open on home rather than login.
        signIn()
    }

    /**
     * Counts the nodes described by a title; zero means that poster is gone from the tree.
     */
    private fun posters(title: String) = compose.onAllNodesWithContentDescription(title).fetchSemanticsNodes().size

    @Test
    fun searchRunsFromTwoCharactersAndOpensAResult() {
        launchApp().use {
            compose.waitForText("Em alta")
            compose.goTo("Buscar")
            // Three characters are enough to start a search.
            compose.onNodeWithText("Buscar filmes e séries...").performTextInput("caç")
            compose.waitForDescription("Caçada no Cerrado")
            // Cutting the query to one character must clear the results, so the poster count drops
            // to zero.
            compose.onNodeWithText("caç").performTextReplacement("c")
            compose.waitUntil(5_000) { posters("Caçada no Cerrado") == 0 }
            // The field is found by its current text, "c", before that text is replaced.
            compose.onNodeWithText("c").performTextReplacement("farol")
            compose.waitForDescription("O Último Farol")
            compose.onAllNodesWithContentDescription("O Último Farol")[0].performClick()
            compose.waitForText("Assistir")
        }
    }

    @Test
    fun moviesLoadTheSecondPageAndOpenAPoster() {
        launchApp().use {
            compose.waitForText("Em alta")
            compose.goTo("Filmes")
            compose.waitForDescription("Maré Alta")
            compose.waitUntil(10_000) { // the oldest film, on page 2
                // runCatching skips the attempt while no scrollable grid exists yet. Scrolling to
                // index 13 goes past the first page so the next one is requested, and the loop
                // retries until the poster shows.
                runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(13) }
                posters("Noite sem Fim") > 0
            }
            compose.onAllNodesWithContentDescription("Noite sem Fim")[0].performClick()
            compose.waitForText("Assistir")
        }
    }

    @Test
    fun seriesLoadTheSecondPageAndOpenAPoster() {
        launchApp().use {
            compose.waitForText("Em alta")
            compose.goTo("Séries")
            compose.waitForDescription("Casa da Vovó") // page 2 of 2 a page
            // Opening a series lands on its detail, which lists a second season.
            compose.onAllNodesWithContentDescription("Casa da Vovó")[0].performClick()
            compose.waitForText("Temporada 2")
        }
    }

    @Test
    fun catalogueGridRetriesAFailedPageAndStopsAtTheLastPage() {
        var calls = 0
        val firstPage = CompletableDeferred<Unit>()
        // Call 1 is page 1, held open until firstPage completes. Call 2 fails. Every later call
        // succeeds with totalPages 2.
        val vm = object : CatalogTvViewModel() {
            override suspend fun fetchPage(page: Int): Result<PagedData> {
                calls++
                if (calls == 2) return Result.failure(Exception("HTTP 500"))
                if (page == 1) firstPage.await()
                return Result.success(PagedData(page = page, totalPages = 2))
            }
        }
        vm.loadNextPage()
        vm.loadNextPage() // while page 1 loads: ignored
        firstPage.complete(Unit)
        // Idling lets page 1's result be applied on the main looper.
        idle()
        // Only one fetch ran, although loadNextPage was called twice.
        assertEquals(1, calls)
        // After page 1 of 2 there is more to load.
        assertTrue(vm.uiState.value.hasMore)
        vm.loadNextPage()
        idle()
        // The failure is surfaced, and hasMore stays true, so the same page can be asked for
        // again.
        assertEquals("HTTP 500", vm.uiState.value.error)
        assertTrue(vm.uiState.value.hasMore)
        vm.loadNextPage() // page 2 again
        idle()
        assertEquals(3, calls)
        // Page 2 of 2 has now loaded, so hasMore turns false.
        assertEquals(2, vm.uiState.value.page)
        assertFalse(vm.uiState.value.hasMore)
        vm.loadNextPage()
        idle()
        // Past the last page no fetch is made, so calls stays at 3.
        assertEquals(3, calls)
    }

    @Test
    fun shortQueriesClearResultsWithoutSearching() {
        val vm = SearchTvViewModel()
        vm.onQueryChange("planeta")
        // The sleep and the idle let the search for "planeta" start; waitFor then polls until its
        // results arrive.
        Thread.sleep(450)
        idle()
        waitFor { vm.uiState.value.results.isNotEmpty() }
        // Trimmed, " p " is a single character. It must empty the results at once and leave
        // loading false, with no search started.
        vm.onQueryChange(" p ")
        assertTrue(vm.uiState.value.results.isEmpty())
        assertFalse(vm.uiState.value.loading)
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Same polling as in the other tests: up to ten seconds, idling the main looper every 20 ms.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }
}
