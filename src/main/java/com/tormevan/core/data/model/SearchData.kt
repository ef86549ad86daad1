/*
 * Pairs a query string with resulting Media items; both default to empty.
 */
package com.tormevan.core.data.model

data class SearchData(
    val query: String = "",
    val items: List<Media> = emptyList()
)
