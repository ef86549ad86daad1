package com.tormevan.tv.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.tormevan.tv.ui.placeholder.PlaceholderScreen

// Content of the platforms route.
internal val platformsRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PlaceholderScreen(
        TvDestination.Platforms.label,
        TvDestination.Platforms.icon
    )
}
