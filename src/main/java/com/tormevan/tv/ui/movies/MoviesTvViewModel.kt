/*
 * Supplies the shared catalog view model with movie pages fetched from the repository by page
 * number.
 */
package com.tormevan.tv.ui.movies

import com.tormevan.core.data.model.PagedData
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.tv.ui.common.CatalogTvViewModel

class MoviesTvViewModel(
    private val repository: TormevanRepository = TormevanRepository()
) : CatalogTvViewModel() {

    /**
     * Loading starts at creation; the screen only calls loadNextPage afterwards through the grid's
     * load-more callback.
     */
    init {
        loadNextPage()
    }

    override suspend fun fetchPage(page: Int): Result<PagedData> =
        repository.getMovies(page)
}
