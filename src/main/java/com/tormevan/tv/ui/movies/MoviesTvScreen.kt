/*
 * Collects the movies view model's UI state and passes it to the shared catalog grid titled
 * "Filmes", sending the grid's load-more requests back to the view model's page loader.
 */
package com.tormevan.tv.ui.movies

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tormevan.core.data.model.Media
import com.tormevan.tv.ui.common.CatalogGridScreen

@Composable
fun MoviesTvScreen(
    viewModel: MoviesTvViewModel = viewModel(),
    onMediaClick: (Media) -> Unit
) {
    // The delegated state recomposes this screen whenever uiState emits, so each new page, loading
    // flag or error redraws the grid.
    val state by viewModel.uiState.collectAsState()
    CatalogGridScreen(
        title = "Filmes",
        items = state.items,
        loading = state.loading,
        hasMore = state.hasMore,
        error = state.error,
        onLoadMore = viewModel::loadNextPage,
        onMediaClick = onMediaClick
    )
}
