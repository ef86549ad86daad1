/*
 * A snapshot of the request screen, holding the query, media type, results, per-result statuses, a
 * loading flag and message or error text.
 */
package com.tormevan.tv.ui.request

import com.tormevan.core.data.model.TmdbResult

/**
 * States are keyed by tmdbId, and results with no entry reach the card with a null status.
 */
data class RequestUiState(
    val query: String = "",
    val type: String = "movie",
    val results: List<TmdbResult> = emptyList(),
    val states: Map<Int, RequestItemState> = emptyMap(),
    val loading: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
