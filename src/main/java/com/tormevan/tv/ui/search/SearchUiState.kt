/*
 * Immutable search screen state, replaced through copy on each change.
 */
package com.tormevan.tv.ui.search

import com.tormevan.core.data.model.Media

data class SearchUiState(
    val query: String = "",
    val results: List<Media> = emptyList(),
    val loading: Boolean = false
)
