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
            repository.getMedia(mediaId)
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
            repository.getSeasons(mediaId).onSuccess { seasons ->
                _uiState.update { it.copy(seasons = seasons) }
                // Picks the first season without raising the focus signal.
                if (seasons.isNotEmpty()) selectSeason(0)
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
            repository.getEpisodes(season.id).onSuccess { episodes ->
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
