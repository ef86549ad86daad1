package com.tormevan.tv.ui.live

import com.tormevan.core.data.model.LiveChannel
import com.tormevan.core.data.model.LiveEpg

data class LiveUiState(
    val channels: List<LiveChannel> = emptyList(),
    val categories: List<String> = emptyList(),
    val selectedCategory: String = "Todos",
    val selectedChannel: LiveChannel? = null,
    val epg: List<LiveEpg> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)
