package com.tormevan.tv.ui.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.model.PagedData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Base ViewModel para grades de catálogo com paginação incremental.
 * Subclasses implementam [fetchPage].
 */
abstract class CatalogTvViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(CatalogUiState())
    val uiState: StateFlow<CatalogUiState> = _uiState.asStateFlow()

    /**
     * Calls return early while a request runs or after the last page, so a page is never fetched
     * twice. A failed page keeps hasMore, so the next call tries it again.
     */
    fun loadNextPage() {
        val current = _uiState.value
        if (current.loading || !current.hasMore) return
        // Loading is set before launching, so a repeated call returns at once.
        _uiState.value = current.copy(loading = true, error = null)
        viewModelScope.launch {
            // The page starts at 0, so the first call fetches page 1.
            fetchPage(current.page + 1)
                .onSuccess { paged ->
                    _uiState.value = _uiState.value.copy(
                        items = _uiState.value.items + paged.items,
                        page = paged.page,
                        hasMore = paged.page < paged.totalPages,
                        loading = false,
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = e.message ?: e::class.simpleName ?: "Erro desconhecido",
                    )
                }
        }
    }

    protected abstract suspend fun fetchPage(page: Int): Result<PagedData>
}
