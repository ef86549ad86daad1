/*
 * Holds the home screen state in one StateFlow and fills it from the repository through two
 * independent loads. Creating the view model starts load(), which fetches the catalog and turns
 * each non-empty category into a titled row. loadContinueWatching must be called on its own with a
 * token, and it only changes the continue list. Each change copies the current state, so the two
 * loads leave each other's fields intact and may finish in either order.
 */
package com.tormevan.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeTvViewModel(
    private val repository: TormevanRepository = TormevanRepository(),
) : ViewModel() {
    /**
     * update applies copy atomically, so coroutines from both loads cannot overwrite each other's
     * fields.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // loading stays true until one of the fold branches below resets it.
            _uiState.update { it.copy(loading = true) }
            repository.getHome().fold(
                onSuccess = { home ->
                    val rows = buildList {
                        // The order of these checks is the row order on screen, and empty
                        // categories are skipped. A response with only movies yields the single
                        // row "Filmes".
                        if (home.trending.isNotEmpty()) add(HomeRow("Em alta", home.trending))
                        if (home.movies.isNotEmpty()) add(HomeRow("Filmes", home.movies))
                        if (home.series.isNotEmpty()) add(HomeRow("Séries", home.series))
                        // These will only appear if the API returns data for them
                        if (home.action.isNotEmpty()) add(HomeRow("Ação e Aventura", home.action))
                        if (home.romance.isNotEmpty()) add(HomeRow("Romance", home.romance))
                        if (home.scifi.isNotEmpty()) add(HomeRow("Ficção Científica", home.scifi))
                        if (home.family.isNotEmpty()) add(HomeRow("Família e Animação", home.family))
                        if (home.comedy.isNotEmpty()) add(HomeRow("Comédia", home.comedy))
                        if (home.thriller.isNotEmpty()) add(HomeRow("Suspense e Terror", home.thriller))
                    }
                    _uiState.update { it.copy(loading = false, rows = rows, error = null) }
                },
                onFailure = { error -> _uiState.update { it.copy(loading = false, error = error.message) } },
            )
        }
    }

    fun loadContinueWatching(token: String?) {
        // With no token, no request is made and any earlier items are cleared.
        if (token.isNullOrEmpty()) {
            _uiState.update { it.copy(continueItems = emptyList()) }
            return
        }
        viewModelScope.launch {
            // Series entries are keyed by seriePostId, or postId when that is null, so episodes of
            // one series collapse into one entry. Movies get a separate prefix, so a movie and a
            // series sharing id 7 stay apart. Each group keeps its most recent updatedAt: episodes
            // at 100 and 200 keep 200. The results are then sorted newest first.
            repository.getContinueWatching(token).fold(
                onSuccess = { items ->
                    val deduped = items.groupBy { item ->
                        if (isSeriesType(item.type)) "s_${item.seriePostId ?: item.postId}" else "m_${item.postId}"
                    }.values.map { group -> group.maxByOrNull { it.updatedAt } ?: group.first() }
                        .sortedByDescending { it.updatedAt }
                    _uiState.update { it.copy(continueItems = deduped) }
                },
                onFailure = { _uiState.update { it.copy(continueItems = emptyList()) } }
            )
        }
    }

    /**
     * The match ignores case, so "TV" counts as a series. Any other type, such as "movie", is
     * keyed by postId alone.
     */
    private fun isSeriesType(type: String): Boolean {
        return type.equals("serie", ignoreCase = true) || type.equals("series", ignoreCase = true) ||
            type.equals("tv", ignoreCase = true) || type.equals("show", ignoreCase = true)
    }
}
