/*
 * Builds click handlers and button contents for the detail screen's play actions. The two handler
 * classes implement () -> Unit and forward to onPlay with the media id, an episode id and a label.
 * A film passes null for the episode and its title as the label; an episode passes its own id.
 */
package com.tormevan.tv.ui.detail

import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import com.tormevan.core.data.model.Episode
import com.tormevan.core.data.model.Media

/** Plays a film: no episode, labelled with its title. */
internal class PlayMovieClick(
    private val onPlay: (Int, Int?, String) -> Unit,
    private val mediaId: Int,
    private val media: Media,
) : () -> Unit {
    /**
     * Null as the episode id marks playback of the title itself rather than an episode.
     */
    override fun invoke() = onPlay(mediaId, null, media.title)
}

/** Plays one episode, labelled like the episode list ("T1 · Ep. 1 - title"). */
internal class PlaySeasonEpisodeClick(
    private val onPlay: (Int, Int?, String) -> Unit,
    private val mediaId: Int,
    private val episode: Episode,
    private val seasonLabel: String,
) : () -> Unit {
    override fun invoke() = onPlay(mediaId, episode.id, episodeTitleLabel(seasonLabel, episode))
}

@Composable
internal fun playButtonLabel() = Text("Assistir")

@Composable
internal fun episodeButtonContent(episode: Episode, seasonLabel: String) =
    Text("Assistir $seasonLabel · Ep. ${episode.titleNumber}")
