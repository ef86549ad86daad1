/*
 * Supplies series pages from the repository to the shared catalog paging view model.
 */
package com.tormevan.tv.ui.series

import com.tormevan.core.data.model.PagedData
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.tv.ui.common.CatalogTvViewModel

class SeriesTvViewModel(
    private val repository: TormevanRepository = TormevanRepository()
) : CatalogTvViewModel() {
    /**
     * Loading starts at construction, before any screen asks.
     */
    init { loadNextPage() }
    override suspend fun fetchPage(page: Int): Result<PagedData> = repository.getSeries(page)
}
