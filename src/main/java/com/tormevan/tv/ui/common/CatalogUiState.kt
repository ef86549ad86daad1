/*
 * State of a paged catalog grid. Page 0 means nothing has loaded yet.
 */
package com.tormevan.tv.ui.common

import com.tormevan.core.data.model.Media

data class CatalogUiState(
    val items: List<Media> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = true,
    val loading: Boolean = false,
    val error: String? = null,
)
