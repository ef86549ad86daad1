package com.tormevan.core.data.model

/**
 * One programme of a channel's guide; start and end are the times as the server writes them.
 */
data class LiveEpg(
    val title: String = "",
    val start: String = "",
    val end: String = "",
    val description: String? = null
)
