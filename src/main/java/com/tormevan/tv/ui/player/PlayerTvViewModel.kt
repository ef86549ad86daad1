/*
 * Loads the playable URL for a media item or episode and publishes loading, result or error as a
 * single immutable state flow.
 */
package com.tormevan.tv.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Carrega a URL do vídeo a partir do repositório.
 */
class PlayerTvViewModel(
    private val repository: TormevanRepository = TormevanRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Each call launches a new coroutine in viewModelScope and first resets the state to loading;
     * an episodeId of 0 is passed on as null, so load(5, 0) asks for getVideos(5, null).
     */
    fun load(mediaId: Int, episodeId: Int) {
        viewModelScope.launch {
            _uiState.value = PlayerUiState(loading = true)
            repository.getVideos(mediaId, episodeId.takeIf { it != 0 }).fold(
                onSuccess = { videos ->
                    val url = videos.firstOrNull()?.url
                    _uiState.value = if (url != null) {
                        // Only the first returned video is used; if the list is empty or that
                        // video's url is null, the branch below sets an error instead.
                        PlayerUiState(videoUrl = url, loading = false)
                    } else {
                        PlayerUiState(loading = false, error = "Nenhum vídeo disponível")
                    }
                },
                onFailure = { err ->
                    _uiState.value = PlayerUiState(
                        loading = false,
                        error = err.message ?: "Erro ao carregar vídeo"
                    )
                }
            )
        }
    }
}
