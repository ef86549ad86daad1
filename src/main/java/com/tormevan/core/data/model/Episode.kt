/*
 * Gson-mapped episode record. Its runtime arrives as a nullable string, unlike ContinueItem's
 * integer runtime, and titleNumber is 0 when absent.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: Int = 0,
    val title: String? = null,
    @SerializedName("title_number") val titleNumber: Int = 0,
    val overview: String? = null,
    val image: String? = null,
    val runtime: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null
)
