package com.tormevan.tv.ui.player

/**
 * File-private, so only code in this file can name these levels.
 */
private enum class PlayerControlsLevel {
    HIDDEN,
    PROGRESS_ONLY,
    FULL
}
