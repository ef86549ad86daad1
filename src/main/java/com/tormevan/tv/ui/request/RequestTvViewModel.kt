/*
 * Drives a TV request screen. Typed queries are searched on TMDB after a half-second pause, each
 * result set is checked against the catalog to tag titles as available, upcoming or requested, and
 * titles can be requested with an optimistic state shown first. Every change goes through copy
 * updates of one StateFlow. searchJob holds the one pending search, so a newer query or type
 * change cancels the older one. Messages stay in state until consumeMessage clears them.
 */
package com.tormevan.tv.ui.request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.model.TmdbResult
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel da tela de Requests TV.
 * - Busca TMDB com debounce de 500ms + catalog/check para marcar AVAILABLE/REQUESTED/UPCOMING.
 * - Toggle tipo Filme/Série reaproveita o último termo digitado.
 */
class RequestTvViewModel(
    private val repository: TormevanRepository = TormevanRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(RequestUiState())
    val uiState: StateFlow<RequestUiState> = _uiState.asStateFlow()

    /**
     * Both entry points cancel this job before replacing it, so a slow older search cannot
     * overwrite newer results.
     */
    private var searchJob: Job? = null

    /** Atualiza a query e dispara (com debounce) a busca no TMDB. */
    fun onQueryChange(query: String, token: String?) {
        _uiState.update { it.copy(query = query) }
        // Cancelling happens before the length check, so shortening "ab" to "a" within 500ms also
        // drops the pending search for "ab".
        searchJob?.cancel()

        val trimmed = query.trim()
        // The check runs on the trimmed text: " a " becomes "a", length 1, so results, tags and
        // errors are cleared and no search starts.
        if (trimmed.length < 2) {
            _uiState.update { it.copy(results = emptyList(), states = emptyMap(), loading = false, error = null) }
            return
        }
        searchJob = viewModelScope.launch {
            // The pause runs inside the cancellable job, so only the last keystroke within a 500ms
            // window reaches doSearch.
            delay(500)
            doSearch(trimmed, token)
        }
    }

    /** Toggle filme/série — reaproveita a query atual. */
    fun onTypeChange(type: String, token: String?) {
        // Picking the already active type does nothing, so no repeated search starts.
        if (_uiState.value.type == type) return
        _uiState.update { it.copy(type = type) }
        val trimmed = _uiState.value.query.trim()
        if (trimmed.length >= 2) {
            searchJob?.cancel()
            // A type change searches right away, with no debounce, using the stored query.
            searchJob = viewModelScope.launch { doSearch(trimmed, token) }
        }
    }

    private suspend fun doSearch(query: String, accessToken: String?) {
        _uiState.update { it.copy(loading = true) }
        // The type is read when the search starts, not when it was scheduled.
        val result = repository.tmdbSearch(query, _uiState.value.type)

        result.onSuccess { data ->
            _uiState.update { it.copy(results = data.results, states = emptyMap(), loading = false, error = null) }
            // Tags were just reset to empty, so tags from the previous result set never carry
            // over. Without a token, results stay untagged.
            if (!accessToken.isNullOrEmpty()) {
                checkCatalog(data.results, accessToken)
            }
        }.onFailure { e ->
            _uiState.update { it.copy(results = emptyList(), loading = false, error = e.message ?: e::class.simpleName ?: "Erro desconhecido") }
        }
    }

    private suspend fun checkCatalog(results: List<TmdbResult>, accessToken: String) {
        if (results.isEmpty()) return
        val ids = results.map { it.tmdbId }
        val result = repository.catalogCheck(accessToken, ids)

        result.onSuccess { catalog ->
            val newStates = mutableMapOf<Int, RequestItemState>()
            for ((key, info) in catalog) {
                // Catalog keys are strings; any key that does not parse as an Int is skipped.
                val id = key.toIntOrNull() ?: continue
                // Precedence is available, then upcoming, then requested. A title with all three
                // flags false gets no entry.
                when {
                    info.available -> newStates[id] = RequestItemState.AVAILABLE
                    info.upcoming -> newStates[id] = RequestItemState.UPCOMING
                    info.requested -> newStates[id] = RequestItemState.REQUESTED
                }
            }
            // The new tags are merged onto the current map and win on the same id, while entries
            // for other ids, such as SENDING, are kept.
            _uiState.update { it.copy(states = it.states + newStates) }
        }
        // Falha em catalogCheck não é fatal — usuário ainda pode pedir.
    }

    /** Cria o pedido. Otimismo: marca SENDING antes do envio, REQUESTED em sucesso, remove o estado em erro. */
    fun sendRequest(item: TmdbResult, token: String) {
        // Any existing tag blocks a new request, including AVAILABLE, UPCOMING, SENDING and
        // REQUESTED.
        if (_uiState.value.states[item.tmdbId] != null) return

        viewModelScope.launch {
            _uiState.update { it.copy(states = it.states + (item.tmdbId to RequestItemState.SENDING)) }

            val result = repository.sendRequest(
                token,
                item.tmdbId,
                item.mediaType,
                item.name,
                item.image,
            )

            result.onSuccess {
                _uiState.update {
                    it.copy(
                        states = it.states + (item.tmdbId to RequestItemState.REQUESTED),
                        message = "\"${item.name}\" solicitado com sucesso!",
                    )
                }
            }.onFailure { e ->
                val msg = when {
                    // Status codes are matched as substrings of the error message in this order,
                    // and the first match wins.
                    e.message?.contains("409") == true -> "Você já solicitou este título."
                    e.message?.contains("403") == true -> "Plano não permite esta solicitação."
                    e.message?.contains("401") == true -> "Sessão expirada. Faça login novamente."
                    else -> "Erro ao solicitar: ${e.message}"
                }
                _uiState.update {
                    // Dropping the entry clears the SENDING tag, so the guard in sendRequest lets
                    // the user try again.
                    it.copy(states = it.states - item.tmdbId, message = msg)
                }
            }
        }
    }

    /**
     * Meant to be called after the message is shown, so the same message is not shown twice.
     */
    fun consumeMessage() = _uiState.update { it.copy(message = null) }
}
