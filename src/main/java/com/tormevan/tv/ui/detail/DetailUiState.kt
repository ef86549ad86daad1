/*
 * Immutable snapshot the detail screen renders; the view model replaces it on each new media load
 * and copies it as seasons and episodes arrive.
 */
package com.tormevan.tv.ui.detail

import com.tormevan.core.data.model.Episode
import com.tormevan.core.data.model.Media
import com.tormevan.core.data.model.Season

/**
 * A default instance starts with loading true and no error.
 */
data class DetailUiState(
    val media: Media? = null,
    val isSeries: Boolean = false,
    val seasons: List<Season> = emptyList(),
    val selectedSeasonIndex: Int = 0,
    val episodes: List<Episode> = emptyList(),
    val episodesLoading: Boolean = false,
    val firstEpisode: Episode? = null,
    /** Contador que se incrementa para pedir foco en los episodios. */
    val focusEpisodesSignal: Int = 0,
    val loading: Boolean = true,
    val error: String? = null,
)
