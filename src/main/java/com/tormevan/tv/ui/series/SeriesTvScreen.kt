/*
 * Renders the series catalog: it collects the view model's state and passes it, with the next-page
 * loader and the click callback, to the shared grid screen.
 */
package com.tormevan.tv.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tormevan.core.data.model.Media
import com.tormevan.tv.ui.common.CatalogGridScreen

@Composable
fun SeriesTvScreen(
    viewModel: SeriesTvViewModel = viewModel(),
    onMediaClick: (Media) -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    CatalogGridScreen("Séries", state.items, state.loading, state.hasMore, state.error, viewModel::loadNextPage, onMediaClick)
}
