/*
 * Renders the TV search page: a title, a text field bound to the view model's query, and a result
 * area below it. The composable collects uiState and sends every keystroke to onQueryChange. It
 * picks what the result area shows from the current state alone. Clicking a poster hands that
 * Media to the caller.
 */
package com.tormevan.tv.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.foundation.lazy.grid.TvGridCells
import androidx.tv.foundation.lazy.grid.TvLazyVerticalGrid
import androidx.tv.material3.Text
import com.tormevan.core.data.model.Media
import com.tormevan.tv.ui.common.ArcSpinner
import com.tormevan.tv.ui.common.MediaPosterCard
import com.tormevan.tv.ui.common.TvSearchField
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtTextDim

@Composable
fun SearchTvScreen(
    viewModel: SearchTvViewModel = viewModel(),
    onMediaClick: (Media) -> Unit,
) {
    val ui by viewModel.uiState.collectAsState()
    val searchFocus = remember { FocusRequester() }
    // Runs once when the screen enters composition and moves focus into the search field;
    // runCatching keeps a failed focus request from crashing the screen.
    LaunchedEffect(Unit) { runCatching { searchFocus.requestFocus() } }

    Column(
        Modifier
            .fillMaxSize()
            .background(XtBackground)
            .padding(start = 64.dp, top = 48.dp, end = 48.dp),
    ) {
        Text("Buscar", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        TvSearchField(
            value = ui.query,
            onValueChange = viewModel::onQueryChange,
            placeholder = "Buscar filmes e séries...",
            focusRequester = searchFocus,
            modifier = Modifier.padding(vertical = 24.dp),
        )
        Box(Modifier.fillMaxSize()) {
            // Branch order matters: loading wins, so stale results are hidden while a search runs.
            // The empty message needs at least 2 characters after trimming, so a blank or
            // one-letter query with no results shows an empty grid instead; for example " a "
            // trims to "a", length 1, and falls through to the grid.
            when {
                ui.loading -> ArcSpinner(Modifier.align(Alignment.Center))
                ui.results.isEmpty() && ui.query.trim().length >= 2 ->
                    Text("Nenhum resultado encontrado.", color = XtTextDim, fontSize = 18.sp, modifier = Modifier.align(Alignment.Center))
                else -> TvLazyVerticalGrid(columns = TvGridCells.Fixed(6), modifier = Modifier.fillMaxSize()) {
                    // Six fixed columns; items are addressed by index, each card passes its own
                    // Media to onMediaClick, and an empty result list emits no items.
                    items(ui.results.size) { index -> MediaPosterCard(ui.results[index]) { onMediaClick(ui.results[index]) } }
                }
            }
        }
    }
}
