/*
 * Plays one title or episode full screen with ExoPlayer and a remote-driven overlay.
 * PlayerTvViewModel.load runs for the mediaId and episodeId pair, and when its state carries a
 * video URL the player loads and starts it. Buffering and playing flags come from a player
 * listener, and a 500 ms poll reads position and duration for the progress bar. Every key down
 * bumps a counter that restarts the overlay timer, and Center or Enter also toggles play and
 * pause. A screen-bright wake lock is held while the screen is up.
 */
package com.tormevan.tv.ui.player

import android.content.Context
import android.os.PowerManager
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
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
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.tormevan.tv.ui.common.ArcSpinner
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim
import kotlinx.coroutines.delay

/** Full-screen player of a title (or one of its episodes) with a key-driven overlay. */
@Composable
fun PlayerTvScreen(mediaId: Int, episodeId: Int, title: String, viewModel: PlayerTvViewModel = viewModel()) {
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered so recomposition keeps one player for the life of the screen.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    // Kept as plain MutableState objects rather than delegates so the same objects can be passed
    // into the listener.
    val isBuffering = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    var level by remember { mutableStateOf(PlayerControlsLevel.HIDDEN) }
    var keyPresses by remember { mutableIntStateOf(0) }
    var position by remember { mutableLongStateOf(0L) }
    var duration by remember { mutableLongStateOf(0L) }
    val focus = remember { FocusRequester() }

    // Keyed on both ids, so a new title or episode reloads, while recompositions with the same
    // pair do not.
    LaunchedEffect(mediaId, episodeId) { viewModel.load(mediaId, episodeId) }
    LaunchedEffect(ui.videoUrl) {
        // A null URL leaves the player untouched; a new URL replaces the media item and starts it
        // once prepared.
        val url = ui.videoUrl ?: return@LaunchedEffect
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }
    // The wake lock is held while the screen is up; its disposable releases it and the player.
    DisposableEffect(exoPlayer) {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // SCREEN_BRIGHT_WAKE_LOCK is deprecated, hence the suppression. acquire() is called with
        // no timeout, so the lock is held until it is released.
        @Suppress("DEPRECATION")
        val wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "tormevan:player")
        wakeLock.acquire()
        PlayerTvScreenWakeLockDisposable(wakeLock, exoPlayer)
    }
    // Registered after the wake lock, so it is disposed first: the listener goes before the player.
    DisposableEffect(exoPlayer) {
        val listener = PlayerTvScreenListener(isBuffering, isPlaying)
        exoPlayer.addListener(listener)
        PlayerTvScreenListenerDisposable(exoPlayer, listener)
    }
    // Polls every 500 ms for the life of the screen. ExoPlayer reports a negative duration before
    // it is known, so duration is floored at 0, which the bar below treats as empty.
    LaunchedEffect(exoPlayer) {
        while (true) {
            position = exoPlayer.currentPosition
            duration = exoPlayer.duration.coerceAtLeast(0L)
            delay(500)
        }
    }
    // Each key press restarts this: FULL for 4 s, then the progress bar alone for 3 s, then hidden.
    LaunchedEffect(keyPresses) {
        // Skips the first run, so the overlay stays hidden until the first key press.
        if (keyPresses == 0) return@LaunchedEffect
        // Presses at 0 s and at 3 s: the second cancels the first run, so FULL lasts until 7 s,
        // the bar alone until 10 s, then the overlay hides.
        level = PlayerControlsLevel.FULL
        delay(4_000)
        level = PlayerControlsLevel.PROGRESS_ONLY
        delay(3_000)
        level = PlayerControlsLevel.HIDDEN
    }
    // The Box must hold focus for its onKeyEvent to receive the remote's keys.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Every key down counts, including those returned false to other handlers, so any
                // press shows the overlay.
                keyPresses++
                if (e.key == Key.DirectionCenter || e.key == Key.Enter) {
                    // Only Center and Enter are consumed; toggling playWhenReady switches between
                    // playing and paused.
                    exoPlayer.playWhenReady = !exoPlayer.playWhenReady
                    true
                } else false
            }
            .focusRequester(focus)
            .focusable(),
    ) {
        AndroidView(
            factory = { ctx -> PlayerView(ctx).apply { useController = false; player = exoPlayer } },
            modifier = Modifier.fillMaxSize(),
        )
        val error = ui.error
        // An error takes precedence over the spinner; with neither, nothing is drawn over the
        // video.
        when {
            error != null -> Text(error, color = Color.White, fontSize = 20.sp, modifier = Modifier.align(Alignment.Center))
            ui.loading || isBuffering.value -> ArcSpinner(Modifier.align(Alignment.Center))
        }
        if (level != PlayerControlsLevel.HIDDEN) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(32.dp),
            ) {
                // FULL adds the title and the play state above the bar; PROGRESS_ONLY shows the
                // bar alone.
                if (level == PlayerControlsLevel.FULL) {
                    Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.White,
                        )
                        Text(if (isPlaying.value) "Reproduzindo" else "Pausado", color = XtTextDim, modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // At 30 000 ms of 120 000 ms the bar fills 0.25. A zero duration gives 0 instead
                // of dividing by zero.
                ProgressBar(if (duration > 0) position.toFloat() / duration else 0f)
            }
        }
    }
}

@Composable
private fun ProgressBar(fraction: Float) {
    Box(Modifier.fillMaxWidth().height(4.dp).background(Color.White.copy(alpha = 0.3f))) {
        // coerceIn keeps the fill within the track even if the position runs past the duration.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(4.dp).background(XtRed))
    }
}
