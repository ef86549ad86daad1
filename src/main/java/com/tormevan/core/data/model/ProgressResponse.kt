/*
 * Saved playback position of one video in whole seconds, read from snake_case JSON keys.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class ProgressResponse(
    @SerializedName("video_id") val videoId: Int = 0,
    @SerializedName("position_seconds") val positionSeconds: Int = 0
)
