/*
 * Gson serializes a video id and seconds position under snake_case JSON keys.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class ProgressSetRequest(
    @SerializedName("video_id")         val videoId: Int,
    @SerializedName("position_seconds") val positionSeconds: Int
)
