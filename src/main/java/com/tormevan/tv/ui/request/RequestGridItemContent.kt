/*
 * Builds the content for one request-grid cell from its index: it looks up the result, reads that
 * result's request status from the UI state, and shows a card whose click sends a request.
 */
package com.tormevan.tv.ui.request

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.tv.foundation.lazy.grid.TvLazyGridItemScope
import com.tormevan.core.data.model.TmdbResult

internal class RequestGridItemContent(
    private val items: List<TmdbResult>,
    private val uiState: State<RequestUiState>,
    private val token: String?,
    private val viewModel: RequestTvViewModel,
) {
    @Composable
    operator fun invoke(
        scope: TvLazyGridItemScope,
        index: Int,
    ) {
        // Throws if the index falls outside the list, so the grid's item count must come from this
        // same list.
        val item = items[index]
        // Reading the State here makes the card recompose when a status changes; the value is null
        // when no status is stored for this tmdbId.
        val itemState =
            uiState.value.states[item.tmdbId]
        RequestResultCard(
            item = item,
            itemState = itemState,
            onClick = RequestSendAction(token, viewModel, item),
        )
    }
}
