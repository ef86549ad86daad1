/*
 * Describes one continue-watching entry parsed from JSON by Gson. It combines the post's metadata
 * (title, artwork, runtime, rating), the playback state (content type and id, position in seconds,
 * last video id, update time) and optional episode, series and season context. Every parameter has
 * a default, so Kotlin generates a no-argument constructor, and Gson leaves keys missing from the
 * JSON at these defaults.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class ContinueItem(
    @SerializedName("post_id") val postId: Int = 0,
    val title: String = "",
    val self: String = "",
    val type: String = "movie",
    val image: String? = null,
    val cover: String? = null,
    val runtime: Int? = null,
    @SerializedName("vote_average") val voteAverage: Double? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("content_type") val contentType: String = "movie",
    @SerializedName("content_id") val contentId: Int = 0,
    @SerializedName("position_seconds") val positionSeconds: Int = 0,
    @SerializedName("runtime_seconds") val runtimeSeconds: Int? = null,
    @SerializedName("last_video_id") val lastVideoId: Int = 0,
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("episode_title") val episodeTitle: String? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("serie_post_id") val seriePostId: Int? = null,
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("season_id") val seasonId: Int? = null
)
