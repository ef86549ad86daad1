/*
 * Holds all channels plus the category labels shown as chips; both default to empty.
 */
package com.tormevan.core.data.model

data class LiveChannelsData(
    val channels: List<LiveChannel> = emptyList(),
    val categories: List<String> = emptyList()
)
