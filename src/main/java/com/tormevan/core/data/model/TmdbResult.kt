package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * image is a TMDB poster path; the request screen prefixes the image host.
 */
data class TmdbResult(
    @SerializedName("tmdb_id") val tmdbId: Int = 0,
    @SerializedName("media_type") val mediaType: String = "movie",
    val name: String = "",
    val image: String? = null,
    val year: String = "",
    val vote: Double? = null
)
