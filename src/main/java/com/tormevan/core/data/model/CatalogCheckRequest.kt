/*
 * Request body holding a list of integer ids, which Gson serializes under the key "tmdb_ids".
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class CatalogCheckRequest(
    @SerializedName("tmdb_ids") val tmdbIds: List<Int>,
)
