package com.tormevan.core.data.model

/**
 * Home rows by category; an absent key leaves its row empty.
 */
data class HomeData(
    val trending: List<Media> = emptyList(),
    val movies: List<Media> = emptyList(),
    val series: List<Media> = emptyList(),
    val action: List<Media> = emptyList(),
    val romance: List<Media> = emptyList(),
    val scifi: List<Media> = emptyList(),
    val family: List<Media> = emptyList(),
    val comedy: List<Media> = emptyList(),
    val thriller: List<Media> = emptyList()
)
