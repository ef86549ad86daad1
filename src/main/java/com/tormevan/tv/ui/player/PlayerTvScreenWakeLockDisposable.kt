/*
 * Cleanup for the screen's DisposableEffect: frees the wake lock if it is still held, then
 * releases the player, which must not be used afterwards.
 */
package com.tormevan.tv.ui.player

import android.os.PowerManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerTvScreenWakeLockDisposable(
    private val wakeLock: PowerManager.WakeLock,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // Release is guarded by isHeld so disposing after the lock was already freed does not
        // release it twice.
        if (wakeLock.isHeld) wakeLock.release()
        exoPlayer.release()
    }
}
