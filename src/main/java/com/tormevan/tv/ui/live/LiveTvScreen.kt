/*
 * Runs the live TV screen on LiveTvViewModel's state: category chips, the channel list for the
 * selected category, a 16:9 player with the channel's guide, and a fullscreen mode. One ExoPlayer
 * per screen is shared by both layouts through LivePlayer. A launched effect keyed on the selected
 * channel's stream URL loads the stream, so choosing a channel in either mode only has to update
 * the view model. Fullscreen is local state, reported to the caller through onFullscreenChange,
 * and Back or the exit button leaves it.
 */
package com.tormevan.tv.ui.live

import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.tormevan.tv.R
import com.tormevan.tv.ui.common.ArcSpinner
import com.tormevan.tv.ui.request.TypeToggleButton
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtTextDim

/** Live TV: category chips, the filtered channel list, the selected channel playing with its EPG. */
@Composable
fun LiveTvScreen(viewModel: LiveTvViewModel = viewModel(), onFullscreenChange: (Boolean) -> Unit = {}) {
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered so recomposition keeps the same player; the effect below releases it when the
    // screen leaves composition.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    var fullscreen by remember { mutableStateOf(false) }
    val exitFocus = remember { FocusRequester() }
    // Lets the fullscreen effect call the latest callback without restarting when the caller
    // passes a new lambda.
    val fullscreenChange by rememberUpdatedState(onFullscreenChange)

    DisposableEffect(exoPlayer) { onDispose { exoPlayer.release() } }
    // Tells the caller on entering fullscreen; leaving it or leaving the screen tells it false.
    DisposableEffect(fullscreen) {
        val entered = fullscreen // onDispose must see this key's value, not the state's new one
        if (entered) fullscreenChange(true)
        onDispose { if (entered) fullscreenChange(false) }
    }
    // Keyed on the URL rather than the channel, so a state update that keeps the same URL does not
    // restart playback. No selection, or a channel without a URL, clears the player.
    LaunchedEffect(ui.selectedChannel?.streamUrl) {
        val url = ui.selectedChannel?.streamUrl
        if (url == null) exoPlayer.clearMediaItems() else {
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }
    // Enabled only in fullscreen, so elsewhere Back falls through to the normal back handling.
    BackHandler(enabled = fullscreen) { fullscreen = false }

    if (fullscreen) {
        // Inside the fullscreen branch, so it runs again each time fullscreen is entered;
        // runCatching absorbs the exception requestFocus throws if the button is not yet attached.
        LaunchedEffect(Unit) { runCatching { exitFocus.requestFocus() } }
        // Up/Down switch channels whatever holds focus inside; the exit button holds it.
        Box(
            Modifier.fillMaxSize().background(Color.Black).onPreviewKeyEvent { e ->
                when (e.key) {
                    // Both KeyDown and KeyUp are consumed, so neither reaches the focused button,
                    // but only KeyDown switches, so one press moves exactly one channel.
                    Key.DirectionUp -> { if (e.type == KeyEventType.KeyDown) viewModel.selectPreviousChannel(); true }
                    Key.DirectionDown -> { if (e.type == KeyEventType.KeyDown) viewModel.selectNextChannel(); true }
                    else -> false
                }
            },
        ) {
            // When the layout switches, the inline PlayerView is released and unbound while this
            // one binds the same player, so playback carries on without reloading.
            LivePlayer(exoPlayer, Modifier.fillMaxSize())
            Surface(
                onClick = { fullscreen = false },
                modifier = Modifier.align(Alignment.TopEnd).padding(24.dp).focusRequester(exitFocus),
                content = exitFullscreenIcon,
            )
        }
    } else Column(Modifier.fillMaxSize().background(XtBackground).padding(32.dp)) {
        Text("Ao Vivo", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        val error = ui.error
        when {
            // Loading takes precedence over an error, and either one replaces the chips and the
            // channel list.
            ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { ArcSpinner() }
            error != null -> Text(error, color = XtTextDim, fontSize = 18.sp)
            else -> {
                TvLazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A chip is marked when its label equals the selected category, and clicking
                    // it sends that label to the view model.
                    itemsIndexed(ui.categories) { _, category ->
                        TypeToggleButton(category, category == ui.selectedCategory) { viewModel.selectCategory(category) }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Read from the view model on each recomposition of this branch rather than held
                // in ui.
                val channels = viewModel.filteredChannels()
                // weight(1f) gives the row all the height left below the title and the chips.
                Row(Modifier.weight(1f)) {
                    TvLazyColumn(Modifier.width(260.dp).fillMaxHeight()) {
                        itemsIndexed(channels) { _, channel ->
                            Surface(
                                selected = channel.id == ui.selectedChannel?.id,
                                onClick = { viewModel.selectChannel(channel) },
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            ) { Text(channel.name, Modifier.padding(12.dp), maxLines = 1) }
                        }
                    }
                    Spacer(Modifier.width(24.dp))
                    Column(Modifier.weight(1f)) {
                        // aspectRatio sizes the player from the column's width, and black fills
                        // the box while nothing is playing.
                        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
                            LivePlayer(exoPlayer, Modifier.fillMaxSize())
                            Surface(
                                onClick = { fullscreen = true },
                                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
                                content = fullscreenIcon,
                            )
                        }
                        ui.selectedChannel?.let {
                            Text(it.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
                        }
                        TvLazyColumn(Modifier.fillMaxWidth()) {
                            // Each entry shows start and end exactly as received, followed by the
                            // title; a null description adds no line.
                            itemsIndexed(ui.epg) { _, entry ->
                                Column(Modifier.padding(vertical = 6.dp)) {
                                    Text("${entry.start} - ${entry.end}  ${entry.title}", color = Color.White, fontSize = 15.sp)
                                    entry.description?.let { Text(it, color = XtTextDim, fontSize = 13.sp, maxLines = 2) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The layout's PlayerView, bound to the screen's one player. */
@Composable
private fun LivePlayer(exoPlayer: ExoPlayer, modifier: Modifier) {
    // The PlayerView is inflated from live_player_view so that layout's attributes apply. factory
    // binds it to the shared player and onRelease unbinds it, so only the view on screen holds the
    // player.
    AndroidView(
        factory = { ctx -> (LayoutInflater.from(ctx).inflate(R.layout.live_player_view, null) as PlayerView).apply { player = exoPlayer } },
        modifier = modifier,
        onRelease = { it.player = null },
    )
}
