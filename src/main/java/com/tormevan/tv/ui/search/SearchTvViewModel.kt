/*
 * Holds search screen state in a StateFlow. The query is stored on every call, and a trimmed query
 * of two or more characters starts a delayed repository search. Each call cancels the previous
 * job, so only a query left unchanged for 400 ms reaches the repository and fills the results.
 */
package com.tormevan.tv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchTvViewModel(private val repository: TormevanRepository = TormevanRepository()) : ViewModel() {
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()
    private var searchJob: Job? = null

    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
        // Cancelling first stops a slower, earlier search from overwriting the results of the
        // newer query.
        searchJob?.cancel()
        val normalized = query.trim()
        // For example, " a " trims to "a", which has length 1, so results clear without a request.
        if (normalized.length < 2) {
            _uiState.update { it.copy(results = emptyList(), loading = false) }
            return
        }
        searchJob = viewModelScope.launch {
            // Debounce typing before hitting the repository
            delay(400)
            _uiState.update { it.copy(loading = true) }
            repository.search(normalized).onSuccess { data ->
                _uiState.update { it.copy(loading = false, results = data.items) }
            }.onFailure {
                // On failure the results clear, and no error is kept in state.
                _uiState.update { it.copy(loading = false, results = emptyList()) }
            }
        }
    }
}
