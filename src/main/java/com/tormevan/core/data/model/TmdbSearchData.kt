/*
 * Wraps the TMDB search result list, which defaults to empty.
 */
package com.tormevan.core.data.model

data class TmdbSearchData(
    val results: List<TmdbResult> = emptyList()
)
