package com.tormevan.tv.ui.player

/**
 * How much of the player overlay is shown; internal, so the player screen can use it.
 */
internal enum class PlayerControlsLevel {
    HIDDEN,
    PROGRESS_ONLY,
    FULL
}
