/*
 * Renders the TV home screen: a large backdrop for the item in focus, drawn behind a vertical list
 * made of an optional continue-watching row and then the media rows from the view model's state.
 * Each card reports when it gains focus, which stores a HeroItem, and the backdrop redraws from
 * it. One shared FocusRequester is given to the first card of a single row: the continue row when
 * it has items, otherwise the first media row. That requester is asked for focus whenever the
 * content changes. Continue-watching data is loaded on first composition and again on every
 * ON_RESUME, using the session token.
 */
package com.tormevan.tv.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.tormevan.core.data.model.ContinueItem
import com.tormevan.core.data.model.Media
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim
import kotlinx.coroutines.launch

/**
 * Takes state from the view model and leaves navigation to the three click callbacks, so the
 * screen itself only owns focus and hero state.
 */
@Composable
fun HomeTvScreen(
    viewModel: HomeTvViewModel,
    onMediaClick: (Media) -> Unit,
    onPlayClick: (Media) -> Unit,
    onContinueClick: (ContinueItem) -> Unit,
) {
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered so one SessionManager serves every recomposition; the token and userName are read
    // from it on each use rather than copied once.
    val session = remember { SessionManager(context) }

    // Stays null until a card gains focus. After that it keeps the last focused item even when the
    // lists reload.
    var focused by remember { mutableStateOf<HeroItem?>(null) }
    // Fallback order: the focused item, then the first continue item, then the first poster of the
    // first row. Hero is null only when all three are missing, and then no backdrop is drawn.
    val hero = focused
        ?: ui.continueItems.firstOrNull()?.let(HeroItem::FromContinue)
        ?: ui.rows.firstOrNull()?.items?.firstOrNull()?.let(HeroItem::FromMedia)

    // Foca o primeiro card assim que houver conteúdo
    val firstCardFocus = remember { FocusRequester() }
    // This re-runs whenever either list changes, so each reload moves focus back to the first
    // card. The requester is attached to the first continue card when that row exists, and
    // otherwise to the first poster of the first media row. Cached content can arrive before that
    // card is laid out, when requestFocus throws; runCatching keeps the screen up.
    LaunchedEffect(ui.rows, ui.continueItems) {
        // With both lists empty, no card carries the requester, so there is nothing to focus.
        if (ui.continueItems.isNotEmpty() || ui.rows.isNotEmpty()) {
            runCatching { firstCardFocus.requestFocus() }
        }
    }

    // Keyed on Unit, so this runs once for the life of this composition, not on recomposition.
    LaunchedEffect(Unit) { 
        viewModel.loadContinueWatching(token = session.token) 
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets its own observer. Adding an observer to a lifecycle
    // that is already resumed delivers ON_RESUME right away, so on first show this can run
    // alongside the effect above.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.loadContinueWatching(token = session.token)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer stops resume events from reaching the view model after the screen
        // leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Box(Modifier.fillMaxSize().background(XtBackground)) {
        // Fundo com backdrop do item em foco
        hero?.let { h ->
            HeroBackdrop(h.backdropUrl)
        }

        // focusRestorer sends focus back to the child that last had it when the column regains
        // focus. The 280dp top padding keeps the upper part of the 420dp backdrop clear of the
        // rows.
        TvLazyColumn(
            modifier = Modifier.fillMaxSize().focusGroup().focusRestorer(),
            contentPadding = PaddingValues(top = 280.dp, bottom = 48.dp),
        ) {
            if (ui.continueItems.isNotEmpty()) {
                item {
                    ContinueRow(
                        items = ui.continueItems,
                        userName = session.userName,
                        firstCardFocusRequester = firstCardFocus,
                        onFocus = { focused = HeroItem.FromContinue(it) },
                        onClick = onContinueClick,
                    )
                }
            }
            // For example, with three rows and no continue items, row 0 gets the shared requester,
            // while rows 1 and 2 get null and fall back to their own requesters.
            itemsIndexed(ui.rows) { index, row ->
                MediaRow(
                    row = row,
                    firstCardFocusRequester = if (index == 0 && ui.continueItems.isEmpty()) firstCardFocus else null,
                    onFocus = { focused = HeroItem.FromMedia(it) },
                    onClick = onMediaClick,
                    onPlayClick = onPlayClick,
                )
            }
        }
    }
}

@Composable
private fun HeroBackdrop(backdropUrl: String?) {
    Box(modifier = Modifier.fillMaxWidth().height(420.dp)) {
        if (backdropUrl != null) {
            AsyncImage(
                model = backdropUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(XtBackground, Color(0xFF050506)))))
        }

        // Fade Overlay para a parte de baixo
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.6f to XtBackground.copy(alpha = 0.7f),
                    1f to XtBackground
                )
            )
        )
    }
}

/**
 * When focus enters the row from outside, it scrolls back to the start and focuses the first
 * poster, so entering a row always lands on its first item, not on where the user left off.
 */
@Composable
private fun MediaRow(
    row: HomeRow,
    firstCardFocusRequester: FocusRequester?,
    onFocus: (Media) -> Unit,
    onClick: (Media) -> Unit,
    onPlayClick: (Media) -> Unit,
) {
    // Owning the row's list state lets the focus handler scroll it back to item 0.
    val rowListState = rememberTvLazyListState()
    val fallbackFirstFocus = remember { FocusRequester() }
    // Rows not chosen for the screen's shared requester still need one of their own for the jump
    // to the first card.
    val firstItemFocus = firstCardFocusRequester ?: fallbackFirstFocus
    val scope = rememberCoroutineScope()
    var rowHasFocus by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .focusGroup()
            .onFocusChanged { state ->
                if (state.hasFocus && !rowHasFocus) {
                    // Launched because scrollToItem suspends. The focus request has to wait until
                    // the scroll has finished.
                    scope.launch {
                        rowListState.scrollToItem(0)
                        // Asked after the scroll, once the first card is composed again.
                        // runCatching keeps a failed request from crashing the screen.
                        runCatching { firstItemFocus.requestFocus() }
                    }
                }
                // Updated after the check so the check sees the previous value. Moves between
                // cards inside the row keep hasFocus true and do not trigger the jump again.
                rowHasFocus = state.hasFocus
            }
    ) { 
        Text(
            text = row.title,
            modifier = Modifier.padding(start = 48.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
        TvLazyRow(
            state = rowListState,
            contentPadding = PaddingValues(horizontal = 48.dp),
        ) {
            itemsIndexed(row.items) { index, item ->
                PosterCard(
                    media = item,
                    focusRequester = if (index == 0) firstItemFocus else null,
                    onFocus = { onFocus(item) },
                    onClick = { onClick(item) },
                    onLongClick = { onPlayClick(item) },
                )
            }
        }
    }
}

/**
 * A 150 by 225dp poster that grows to 1.1x with a red border when focused. A click opens the
 * media, and a long press goes to onPlayClick.
 */
@Composable
private fun PosterCard(
    media: Media,
    focusRequester: FocusRequester?,
    onFocus: () -> Unit,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val baseModifier = Modifier
        .padding(end = 16.dp)
        .width(150.dp)
        .height(225.dp)
    // Only the first card of a row gets a requester. The rest use the plain modifier.
    val modifier = if (focusRequester != null) baseModifier.focusRequester(focusRequester) else baseModifier

    Card(
        onClick = onClick,
        onLongClick = onLongClick,
        scale = CardDefaults.scale(focusedScale = 1.1f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, XtRed)
            )
        ),
        modifier = modifier.onFocusEvent { if (it.isFocused) onFocus() },
    ) {
        AsyncImage(
            model = media.image,
            contentDescription = media.title,
            modifier = Modifier.fillMaxSize().clip(MaterialTheme.shapes.small),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * The heading includes the user's name only when it is non-blank. Unlike MediaRow, this row has no
 * list state and does not scroll back to its start when focus enters.
 */
@Composable
private fun ContinueRow(
    items: List<ContinueItem>,
    userName: String?,
    firstCardFocusRequester: FocusRequester?,
    onFocus: (ContinueItem) -> Unit,
    onClick: (ContinueItem) -> Unit,
) {
    val title = if (!userName.isNullOrBlank()) "$userName, continue assistindo" else "Continue assistindo"
    Column(modifier = Modifier.padding(vertical = 12.dp).focusGroup()) {
        Text(
            text = title,
            modifier = Modifier.padding(start = 48.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
        TvLazyRow(contentPadding = PaddingValues(horizontal = 48.dp)) {
            itemsIndexed(items) { index, item ->
                ContinueCard(
                    item = item,
                    focusRequester = if (index == 0) firstCardFocusRequester else null,
                    onFocus = { onFocus(item) },
                    onClick = { onClick(item) },
                )
            }
        }
    }
}

/**
 * A 280 by 157dp card with a type tag, title, subtitle and a progress bar. It grows to 1.05x when
 * focused.
 */
@Composable
private fun ContinueCard(
    item: ContinueItem,
    focusRequester: FocusRequester?,
    onFocus: () -> Unit,
    onClick: () -> Unit,
) {
    val runtime = item.runtimeSeconds
    // Episode details come before time left. For a film with runtime 3000 and position 1230, that
    // is (3000 - 1230) / 60 = 29 min using integer division. A position past the runtime gives 0,
    // and with no episode and no runtime the subtitle is empty.
    val subtitle = when {
        item.episodeNumber != null && item.episodeTitle != null -> "Ep. ${item.episodeNumber} · ${item.episodeTitle}"
        item.episodeNumber != null -> "Episódio ${item.episodeNumber}"
        runtime != null -> "${((runtime - item.positionSeconds).coerceAtLeast(0)) / 60} min restantes"
        else -> ""
     }
    // For example, 1230 / 3000 gives 0.41. A null or zero runtime gives 0, which avoids dividing
    // by zero, and the result is clamped so an overrun position fills the bar but not past it.
    val progress = if (runtime != null && runtime > 0)
        (item.positionSeconds.toFloat() / runtime).coerceIn(0f, 1f) else 0f

    val baseModifier = Modifier
        .padding(end = 16.dp)
        .width(280.dp)
        .height(157.dp)
    // Only the first continue card carries the shared screen requester.
    val modifier = if (focusRequester != null) baseModifier.focusRequester(focusRequester) else baseModifier

    Card(
        onClick = onClick,
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, XtRed)
            )
        ),
        modifier = modifier.onFocusEvent { if (it.isFocused) onFocus() },
    ) {
        Box(Modifier.fillMaxSize()) {
            // Prefers the cover and falls back to the regular image when the cover is null.
            AsyncImage(
                model = item.cover ?: item.image,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize().clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop,
            )
            
            // Fade Overlay
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0.4f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.85f)
                    )
                )
            )

            // TAG de Tipo (Filme/Série)
            Text(
                text = if (isContinueItemSeries(item.type)) "SÉRIE" else "FILME",
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .background(XtRed, RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )

            // Informações e Barra de Progresso
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            ) {
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
                // Skipped when the subtitle is empty, so the title sits directly above the spacer.
                if (subtitle.isNotEmpty()) {
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(top = 2.dp),
                        color = XtTextDim,
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
                
                Spacer(Modifier.height(6.dp))
                // Barra de Progresso
                Box(modifier = Modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(2.dp))) {
                    // fillMaxWidth(progress) fills that fraction of the track's width. At 0.41,
                    // the red part covers 41% of the bar.
                    Box(Modifier.fillMaxHeight().fillMaxWidth(progress).background(XtRed, RoundedCornerShape(2.dp)))
                }
            }
        }
    }
}

/**
 * Matches four type strings, ignoring case. A null type or any other value counts as a film, and
 * the card shows FILME.
 */
private fun isContinueItemSeries(type: String?): Boolean {
    return type.equals("serie", true) || type.equals("series", true) || type.equals("tv", true) || type.equals("show", true)
}
