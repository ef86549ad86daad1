/*
 * Request payload of a tmdb_id, media type, name and optional image string.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class RequestBody(
    @SerializedName("tmdb_id")    val tmdbId: Int,
    @SerializedName("media_type") val mediaType: String,
    val name: String,
    val image: String?
)
