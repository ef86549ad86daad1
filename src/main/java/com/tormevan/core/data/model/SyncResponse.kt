/*
 * Carries one sync delta: changed media and episodes, ids of deleted movies, series and episodes,
 * and the server's time; no field has a default.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class SyncResponse(
    @SerializedName("server_time")           val serverTime: Long,
    @SerializedName("updated")               val updated: List<Media>,
    @SerializedName("episodes_updated")      val episodesUpdated: List<Episode>,
    @SerializedName("deleted_movies")        val deletedMovies: List<Int>,
    @SerializedName("deleted_series")        val deletedSeries: List<Int>,
    @SerializedName("deleted_episodes")      val deletedEpisodes: List<Int>
)
