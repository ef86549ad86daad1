/*
 * Loads live channels on creation and publishes one state flow holding channels, categories, the
 * selected channel and its guide. The first channel is selected on load, and changing channel
 * clears the guide and fetches a new one, which is applied only if that channel is still selected.
 */
package com.tormevan.tv.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.model.LiveChannel
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LiveTvViewModel(
    private val repository: TormevanRepository = TormevanRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(LiveUiState())
    val uiState: StateFlow<LiveUiState> = _uiState.asStateFlow()

    init { load() }

    private fun load() {
        viewModelScope.launch {
            // Replaces the whole state, clearing any earlier channels or error while loading.
            _uiState.value = LiveUiState(loading = true)
            repository.getLiveChannels()
                .onSuccess { data ->
                    // "Todos" is the pseudo-category that shows every channel; keep it first and only once
                    val categories = listOf("Todos") + data.categories.filter { it != "Todos" }
                    // First of the full list, regardless of category; null when the list is empty,
                    // so no guide loads.
                    val first = data.channels.firstOrNull()
                    _uiState.value = LiveUiState(
                        channels = data.channels,
                        categories = categories,
                        selectedChannel = first,
                        loading = false
                    )
                    first?.let { loadEpg(it.id) }
                }
                .onFailure { _uiState.value = LiveUiState(loading = false, error = it.message ?: "Erro ao carregar canais") }
        }
    }

    fun selectCategory(category: String) {
        // Only the filter changes; the selected channel may fall outside the new category.
        _uiState.value = _uiState.value.copy(selectedCategory = category)
    }

    fun selectChannel(channel: LiveChannel) {
        // Reselecting the current channel keeps its guide without fetching it again.
        if (_uiState.value.selectedChannel?.id == channel.id) return
        _uiState.value = _uiState.value.copy(selectedChannel = channel, epg = emptyList())
        loadEpg(channel.id)
    }

    fun selectNextChannel() {
        val list = filteredChannels()
        val idx = list.indexOfFirst { it.id == _uiState.value.selectedChannel?.id }
        // An unlisted selection gives idx -1, so idx + 1 picks the first channel; past the end it
        // wraps to the first.
        list.getOrNull(idx + 1)?.let { selectChannel(it) } ?: list.firstOrNull()?.let { selectChannel(it) }
    }

    fun selectPreviousChannel() {
        val list = filteredChannels()
        val idx = list.indexOfFirst { it.id == _uiState.value.selectedChannel?.id }
        // From index 0, or from an unlisted selection, getOrNull(-1 or -2) is null, so it wraps to
        // the last channel.
        list.getOrNull(idx - 1)?.let { selectChannel(it) } ?: list.lastOrNull()?.let { selectChannel(it) }
    }

    internal fun filteredChannels(): List<LiveChannel> {
        val state = _uiState.value
        return if (state.selectedCategory == "Todos") state.channels else state.channels.filter { it.category == state.selectedCategory }
    }

    private fun loadEpg(channelId: Int) {
        viewModelScope.launch {
            val result = repository.getLiveEpg(channelId)
            // A late guide of a channel that is no longer selected is dropped.
            if (_uiState.value.selectedChannel?.id != channelId) return@launch
            result
                .onSuccess { _uiState.value = _uiState.value.copy(epg = it) }
                .onFailure { _uiState.value = _uiState.value.copy(epg = emptyList()) }
        }
    }
}
