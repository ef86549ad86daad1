/*
 * Shows a TV detail page for one media id. It asks the view model to load that id, collects its UI
 * state, and draws a fixed backdrop band under a scrolling column that holds a header, season
 * chips and episode rows. If no media is present, a centred loading or failure text is shown
 * instead. Three remembered focus requesters steer D-pad focus: the watch button in the header,
 * the first episode row and the selected season chip. Each episode click builds a label with
 * episodeTitleLabel and passes it to onPlay with the media and episode ids.
 */
package com.tormevan.tv.ui.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.tormevan.core.data.model.Episode
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

/** Ecrã de detalhe com backdrop em fundo e episódios clicáveis. */
@Composable
fun DetailTvScreen(
    mediaId: Int,
    viewModel: DetailTvViewModel = viewModel(),
    onPlay: (Int, Int, String) -> Unit,
) {
    // The effect is keyed on mediaId, so load runs on first composition and again only when the id
    // changes. Ordinary recompositions never call it again.
    LaunchedEffect(mediaId) { viewModel.load(mediaId) }
    // The State object is kept as well as the delegated value, because the header item below
    // receives uiState itself rather than a snapshot.
    val uiState = viewModel.uiState.collectAsState()
    val ui by uiState
    // remember keeps the same requester instances across recompositions. The runCatching wrappers
    // below swallow any exception that requestFocus throws, such as when the target node is not
    // attached yet.
    val watchFocus = remember { FocusRequester() }
    val firstEpisodeFocus = remember { FocusRequester() }
    val selectedSeasonFocus = remember { FocusRequester() }
    // Indica se as chips de temporada já receberam foco alguma vez.
    val seasonChipsEverFocused = remember { mutableStateOf(false) }
    // Foca o botão Assistir assim que o detalhe carrega.
    LaunchedEffect(ui.media, ui.isSeries, ui.firstEpisode) {
        // A movie only needs media to be loaded. A series also waits for firstEpisode, so a series
        // with media but a null firstEpisode requests nothing until firstEpisode changes and the
        // effect runs again.
        if (ui.media != null && (!ui.isSeries || ui.firstEpisode != null)) {
            runCatching { watchFocus.requestFocus() }
        }
    }
    // Pedido explícito de foco na lista de episódios.
    LaunchedEffect(ui.focusEpisodesSignal) {
        // The signal acts as a counter: every new value reruns the effect, and the initial 0 is
        // ignored. Episodes are not a key, so a signal that arrives while the list is empty is not
        // retried when the episodes appear later.
        if (ui.focusEpisodesSignal > 0 && ui.episodes.isNotEmpty()) {
            runCatching { firstEpisodeFocus.requestFocus() }
        }
    }
    // The backdrop band is drawn first and the full-size lazy column is drawn after it, so the
    // column scrolls on top of the band.
    Box(Modifier.fillMaxSize().background(XtBackground)) {
        val media = ui.media
        // Só mostra o layout completo (com backdrop e ações) quando o detalhe carregou.
        if (media != null) {
        // The cover is preferred and the image is the fallback, with blank strings treated as
        // missing. For example, cover "" and image "a.jpg" gives "a.jpg", and two blanks give
        // null.
        val backdrop = media.cover?.takeIf { it.isNotBlank() } ?: media.image?.takeIf { it.isNotBlank() }
        // The band has a fixed height of 460dp, whatever the content length.
        Box(Modifier.fillMaxWidth().height(460.dp)) {
            if (backdrop != null) {
                AsyncImage(
                    model = backdrop,
                    contentDescription = media.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // When there is no usable image, the band is filled with a dark vertical gradient
                // instead.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Brush.verticalGradient(listOf(XtBackground, Color(0xFF050506)))),
                )
            }
            // Gradiente que funde o backdrop com a cor de fundo.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.0f to Color.Transparent,
                                0.5f to XtBackground.copy(alpha = 0.85f),
                                1.0f to XtBackground,
                            ),
                        ),
                    ),
            )
        }

        // ─── Scroll desde o topo: cabeçalho → temporadas → episódios ───
        TvLazyColumn(
            modifier = Modifier.fillMaxSize().focusGroup().focusRestorer(),
            contentPadding = PaddingValues(bottom = 48.dp),
        ) {
            // The header item adapts the callback: a null episode id reaches onPlay as 0.
            item {
                DetailTvItemContent(media, watchFocus, uiState, { id, episodeId, label ->
                    onPlay(id, episodeId ?: 0, label)
                }, mediaId)(this)
            }

            // Movies get only the header item. Season and episode items exist only for series.
            if (ui.isSeries) {
                if (ui.seasons.isNotEmpty()) {
                    // Inside item, this is the list item scope, and it is handed to the focus
                    // listener together with the once-focused flag and the selected chip's
                    // requester.
                    item {
                        // Na primeira entrada nas chips, o foco vai para a temporada selecionada.
                        Row(
                            Modifier
                                .padding(horizontal = 48.dp, vertical = 8.dp)
                                .onFocusChanged(
                                    SeasonChipFocusListener(this, seasonChipsEverFocused, selectedSeasonFocus),
                                ),
                        ) {
                            // Only the chip at selectedSeasonIndex carries selectedSeasonFocus, so
                            // at most one node holds that requester. An out-of-range index leaves
                            // it attached to none.
                            ui.seasons.forEachIndexed { index, season ->
                                val selected = index == ui.selectedSeasonIndex
                                // A null title falls back to a one-based label, so index 0 becomes
                                // "T1".
                                SeasonChip(
                                    label = season.title ?: "T${index + 1}",
                                    selected = selected,
                                    modifier = if (selected) Modifier.focusRequester(selectedSeasonFocus) else Modifier,
                                    onClick = SeasonSelectClick(viewModel, index),
                                )
                            }
                        }
                    }
                } else ui.error?.let { error ->
                    // The seasons failed to load: their error stands where the chips would be.
                    item { Text(error, color = XtTextDim, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 48.dp, vertical = 8.dp)) }
                }

                // While episodes load, one placeholder text replaces the whole list.
                if (ui.episodesLoading) {
                    item {
                        Text(
                            "Carregando episódios...",
                            color = XtTextDim,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(horizontal = 48.dp, vertical = 8.dp),
                        )
                    }
                } else {
                    // This uses the same fallback as the chips. getOrNull covers an index past the
                    // list, so an empty season list with index 0 still yields "T1".
                    val seasonTitle = ui.seasons.getOrNull(ui.selectedSeasonIndex)?.title
                        ?: "T${ui.selectedSeasonIndex + 1}"
                    // Only the row at index 0 receives firstEpisodeFocus, which is the target of
                    // the focus signal above.
                    itemsIndexed(ui.episodes) { index, episode ->
                        EpisodeRow(
                            episode = episode,
                            focusRequester = firstEpisodeFocus.takeIf { index == 0 },
                            onClick = { onPlay(mediaId, episode.id, episodeTitleLabel(seasonTitle, episode)) },
                        )
                    }
                }
            }
        }
        } else if (ui.loading) {
            // The loading flag matters only when media is null. Once media exists, this branch is
            // never reached.
            Text(
                "Carregando...",
                color = XtTextDim,
                fontSize = 18.sp,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            // Não mostra o formulário de título/ação enquanto o detalhe não carrega.
            Text(
                "Não foi possível carregar este título.",
                color = XtTextDim,
                fontSize = 18.sp,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

/** Rótulo do episódio: temporada · número - título. */
internal fun episodeTitleLabel(seasonLabel: String, episode: Episode): String =
    if (!episode.title.isNullOrBlank()) "$seasonLabel · Ep. ${episode.titleNumber} - ${episode.title}"
    else "$seasonLabel · Ep. ${episode.titleNumber}"

/**
 * The background sits between two paddings: the outer one spaces the badge from its neighbour, and
 * the inner one pads the text inside the rounded box.
 */
@Composable
internal fun MetaChip(text: String) {
    Box(
        Modifier
            .padding(end = 10.dp)
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        // White medium-weight text keeps the badge readable on its translucent background.
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * A selected chip stays red whether focused or not, while an unselected chip lightens on focus.
 * The padding is added after the caller's modifier, so a focus requester from the caller wraps the
 * padded button.
 */
@Composable
private fun SeasonChip(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's onClick is passed straight to the button, with no other logic.
    Button(
        onClick = onClick,
        modifier = modifier.padding(end = 12.dp),
        colors = ButtonDefaults.colors(
            containerColor = if (selected) XtRed else Color(0xFF2A2A2E),
            contentColor = Color.White,
            focusedContainerColor = if (selected) XtRed else Color(0xFF3A3A3E),
            focusedContentColor = Color.White,
        ),
    ) {
        // Only the label string is drawn, with no icon.
        Text(label)
    }
}

/**
 * The focus requester is attached only when one is passed, which is the first row in the screen
 * above. Focus is shown by a 2dp red border.
 */
@Composable
private fun EpisodeRow(
    episode: Episode,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 48.dp, vertical = 4.dp)
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it },
        border = CardDefaults.border(focusedBorder = Border(BorderStroke(2.dp, XtRed))),
    ) {
        // Each row puts a fixed 160 by 90 dp thumbnail on the left and the text column on the
        // right.
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Reescreve endereços locais para o servidor público e troca .webp por .jpg.
            val imageUrl = episode.image
                ?.replace("http://127.0.0.1/tormevan", "https://cdn.example")
                ?.replace("http://127.0.0.1", "https://cdn.example")
                ?.replace(".webp", ".jpg")
            // The longer local prefix is replaced before the bare host. In the other order the
            // bare host would match first and leave the /tormevan segment in the path. The
            // placeholder and error painters share one colour, so a failed load looks the same as
            // one in progress.
            AsyncImage(
                model = imageUrl,
                contentDescription = episode.title,
                modifier = Modifier
                    .width(160.dp)
                    .height(90.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color(0xFF050506)),
                placeholder = ColorPainter(Color(0xFF1A1A1A)),
                error = ColorPainter(Color(0xFF1A1A1A)),
                contentScale = ContentScale.Crop,
            )
            // This 16dp spacer plus the 160dp thumbnail are fixed widths. Everything else in the
            // row goes to the text column.
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the column all the remaining width, so long titles wrap instead of
            // pushing the row wider.
            Column(Modifier.weight(1f)) {
                // A null title falls back to a numbered name. For example, titleNumber 3 with a
                // null title renders "3. Episódio 3".
                Text(
                    "${episode.titleNumber}. ${episode.title ?: "Episódio ${episode.titleNumber}"}",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A null or blank overview adds no second text, so the row height shrinks to the
                // title alone.
                val overview = episode.overview?.takeIf { it.isNotBlank() }
                if (overview != null) {
                    // The overview is capped at two lines so every row keeps a bounded height.
                    Text(
                        overview,
                        modifier = Modifier.padding(top = 4.dp),
                        color = XtTextDim,
                        fontSize = 13.sp,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}
