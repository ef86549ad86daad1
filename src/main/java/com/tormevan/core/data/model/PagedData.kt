package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of a catalogue list; page starts at 1.
 */
data class PagedData(
    val items: List<Media> = emptyList(),
    val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 1
)
