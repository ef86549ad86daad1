package com.tormevan.tv.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.tormevan.tv.ui.request.RequestTvScreen

// Content of the request route.
internal val requestRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RequestTvScreen()
}
