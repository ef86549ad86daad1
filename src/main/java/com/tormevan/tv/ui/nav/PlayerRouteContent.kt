package com.tormevan.tv.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.tormevan.tv.ui.player.PlayerTvScreen

// Content of the player route, built from the back stack entry's arguments.
internal val playerRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    val mediaId = entry.arguments?.getInt("mediaId") ?: 0
    val episodeId = entry.arguments?.getInt("episodeId") ?: 0
    val title = entry.arguments?.getString("title") ?: "Tormevan"
    PlayerTvScreen(
        mediaId,
        episodeId,
        title
    )
}
