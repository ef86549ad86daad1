package com.tormevan.tv.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del detalle TV: carga el media por id y,
 * si es serie, sus temporadas y episodios.
 */
class DetailTvViewModel(private val repository: TormevanRepository = TormevanRepository()) : ViewModel() {

    private val _uiState = MutableStateFlow(DetailUiState())
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    private var loadedMediaId: Int? = null

    fun load(mediaId: Int) {
        // A repeated call with the same id does nothing, even after a failed load.
        if (loadedMediaId == mediaId) return
        loadedMediaId = mediaId
        // A fresh state drops the previous media's seasons and episodes.
        _uiState.value = DetailUiState(loading = true)
        viewModelScope.launch {
            val result = repository.getMedia(mediaId)
            // A late reply for a media that is no longer the loaded one is dropped.
            if (loadedMediaId != mediaId) return@launch
            result
                .onSuccess { media ->
                    val series = isSeriesType(media.type)
                    _uiState.value = DetailUiState(media = media, isSeries = series, loading = false)
                    // Seasons load only after the media loads and is a series.
                    if (series) loadSeasons(mediaId)
                }
                .onFailure { error ->
                    _uiState.value = DetailUiState(loading = false, error = error.message)
                }
        }
    }

    private fun loadSeasons(mediaId: Int) {
        viewModelScope.launch {
            val result = repository.getSeasons(mediaId)
            if (loadedMediaId != mediaId) return@launch
            result.onSuccess { seasons ->
                _uiState.update { it.copy(seasons = seasons) }
                // Picks the first season without raising the focus signal.
                if (seasons.isNotEmpty()) selectSeason(0)
            }.onFailure { error ->
                _uiState.update { it.copy(error = error.message) }
            }
        }
    }

    /** Selecciona una temporada por índice y carga sus episodios. */
    fun selectSeason(index: Int, focusEpisodes: Boolean = false) {
        // An out-of-range index is ignored.
        val season = _uiState.value.seasons.getOrNull(index) ?: return
        // Clears old episodes so the previous season's list isn't shown while loading.
        _uiState.update { it.copy(selectedSeasonIndex = index, episodes = emptyList(), episodesLoading = true) }
        viewModelScope.launch {
            val result = repository.getEpisodes(season.id)
            // A late reply for a season that is no longer selected, or of another media, is dropped.
            if (_uiState.value.seasons.getOrNull(_uiState.value.selectedSeasonIndex)?.id != season.id) return@launch
            result.onSuccess { episodes ->
                _uiState.update {
                    // firstEpisode keeps its first non-null value across season changes.
                    it.copy(
                        episodes = episodes,
                        episodesLoading = false,
                        firstEpisode = it.firstEpisode ?: episodes.firstOrNull(),
                        // Solo incrementa la señal si se pidió foco en los episodios.
                        focusEpisodesSignal = if (focusEpisodes) it.focusEpisodesSignal + 1 else it.focusEpisodesSignal,
                    )
                }
            }.onFailure {
                // On failure the episode list stays empty.
                _uiState.update { s -> s.copy(episodesLoading = false) }
            }
        }
    }
}
