/*
 * Draws the header item of the TV detail list as a callable object: title, a row of metadata
 * chips, the synopsis when present and one watch button. Reading state.value inside the composable
 * ties recomposition to DetailUiState, and isSeries picks either a movie button or a first-episode
 * button. Both buttons carry watchFocusRequester, so the owner can move focus onto whichever one
 * is shown. For a series with no firstEpisode, no button is composed and the requester stays
 * unattached. Clicks go through PlayMovieClick or PlaySeasonEpisodeClick, which wrap onPlay
 * together with mediaId.
 */
package com.tormevan.tv.ui.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.tormevan.core.data.model.Media
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

// Conteúdo (hero) da lista de detalhe TV: título, metadados, sinopse e botão assistir.
internal class DetailTvItemContent(
    private val media: Media,
    private val watchFocusRequester: FocusRequester,
    private val state: State<DetailUiState>,
    private val onPlay: (mediaId: Int, seasonId: Int?, label: String) -> Unit,
    private val mediaId: Int
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // Fixed paddings place the text low in the item and keep a wide right margin.
        Column(
            modifier = Modifier
                .padding(start = 48.dp, top = 220.dp, end = 96.dp)
        ) {
            Text(media.title, color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            Row(modifier = Modifier.padding(top = 12.dp)) {
                MetaChip(if (state.value.isSeries) "SÉRIE" else "FILME")
                // The year is the first four characters, so "2019-05-24" gives "2019"; a null,
                // empty or blank date produces no chip.
                val yr = media.release_date?.take(4)?.takeIf { it.isNotBlank() }
                yr?.let { MetaChip(it) }
                // Formats with one decimal in the default locale: 7.46 becomes "★ 7.5", or "★ 7,5"
                // where the comma is the decimal separator.
                media.vote_average?.let { MetaChip("★ %.1f".format(it)) }
                // A runtime of 120 shows as "120min".
                media.runtime?.let { MetaChip("${it}min") }
            }
            // A null or blank synopsis is skipped entirely, so the button sits directly under the
            // chips.
            media.overview?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    color = XtTextDim,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .padding(top = 16.dp, end = 200.dp)
                )
            }
            // Botão assistir/temporada fica DEPOIS da sinopse
            if (!state.value.isSeries) {
                Button(
                    onClick = PlayMovieClick(onPlay, mediaId, media),
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .focusRequester(watchFocusRequester),
                    colors = ButtonDefaults.colors(
                        containerColor = XtRed,
                        contentColor = Color.White,
                        focusedContainerColor = XtRed,
                        focusedContentColor = Color.White
                    )
                ) { playButtonLabel() }
            } else {
                val episode = state.value.firstEpisode
                if (episode != null) {
                    // Falls back to "T1" when there are no seasons or the first season has no
                    // title.
                    val firstSeasonLabel = state.value.seasons.firstOrNull()
                        ?.title ?: "T1"
                    Button(
                        onClick = PlaySeasonEpisodeClick(onPlay, mediaId, episode, firstSeasonLabel),
                        modifier = Modifier
                            .padding(top = 24.dp)
                            .focusRequester(watchFocusRequester),
                        colors = ButtonDefaults.colors(
                            containerColor = XtRed,
                            contentColor = Color.White,
                            focusedContainerColor = XtRed,
                            focusedContentColor = Color.White
                        )
                    ) { episodeButtonContent(episode, firstSeasonLabel) }
                }
            }
        }
    }
}
