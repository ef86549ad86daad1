/*
 * Removes the screen listener from the player when its DisposableEffect leaves composition, so the
 * states stop receiving updates.
 */
package com.tormevan.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerTvScreenListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerTvScreenListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
