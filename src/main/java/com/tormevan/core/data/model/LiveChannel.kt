/*
 * One live channel from JSON; the snake_case stream_url key fills streamUrl, which may be null.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class LiveChannel(
    val id: Int = 0,
    val name: String = "",
    val category: String = "",
    val logo: String? = null,
    @SerializedName("stream_url") val streamUrl: String? = null
)
