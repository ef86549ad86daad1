/*
 * Home screen state of rows and continue items, starting as loading with no error.
 */
package com.tormevan.tv.ui.home

import com.tormevan.core.data.model.ContinueItem

data class HomeUiState(
    val rows: List<HomeRow> = emptyList(),
    val continueItems: List<ContinueItem> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null
)
