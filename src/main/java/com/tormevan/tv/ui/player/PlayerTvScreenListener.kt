/*
 * Mirrors player events into two Compose states so recomposition follows playback: buffering is
 * true only while the state is STATE_BUFFERING, and playing copies the player's isPlaying flag.
 */
package com.tormevan.tv.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class PlayerTvScreenListener internal constructor(
    private val isBuffering: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBuffering.value = playbackState == Player.STATE_BUFFERING
    }

    override fun onIsPlayingChanged(isPlayingNow: Boolean) {
        isPlaying.value = isPlayingNow
    }
}
