/*
 * One video's id and its playable URL; the URL may be null.
 */
package com.tormevan.core.data.model

data class VideoItem(
    val id: Int = 0,
    val url: String? = null
)
