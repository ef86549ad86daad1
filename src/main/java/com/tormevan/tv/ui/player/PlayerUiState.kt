/*
 * Player screen state; the defaults describe a load still in progress.
 */
package com.tormevan.tv.ui.player

data class PlayerUiState(
    val videoUrl: String? = null,
    val loading: Boolean = true,
    val error: String? = null
)
