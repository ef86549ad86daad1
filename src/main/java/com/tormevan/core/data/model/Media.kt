package com.tormevan.core.data.model

/**
 * A film or series as the catalogue sends it. release_date and vote_average keep the JSON's
 * snake_case names, which the detail screen reads directly.
 */
data class Media(
    val id: Int = 0,
    val title: String = "",
    val type: String = "movie",
    val image: String? = null,
    val cover: String? = null,
    val release_date: String? = null,
    val vote_average: Double? = null,
    val runtime: Int? = null,
    val overview: String? = null
)
