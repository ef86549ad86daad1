/*
 * Lists the TV app's navigation destinations, each pairing a route string with the Portuguese
 * label and icon shown for it. The platforms route content reads its placeholder label and icon
 * from the Platforms entry.
 */
package com.tormevan.tv.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector
import com.tormevan.tv.ui.theme.IcNavRequest

enum class TvDestination(val route: String, val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each entry's ordinal and the order of entries and values(), with
     * Search first and Profile last.
     */
    Search(
        route = "search",
        label = "Buscar",
        icon = Icons.Filled.Search
    ),
    Home(
        route = "home",
        label = "Início",
        icon = Icons.Filled.Home
    ),
    Movies(
        route = "movies",
        label = "Filmes",
        icon = Icons.Filled.Movie
    ),
    Series(
        route = "series",
        label = "Séries",
        icon = Icons.Filled.Tv
    ),
    Live(
        route = "live",
        label = "Ao Vivo",
        icon = Icons.Filled.LiveTv
    ),
    /**
     * Uses the app's own IcNavRequest vector from the theme package rather than a Material icon.
     */
    Request(
        route = "request",
        label = "Solicitar",
        icon = IcNavRequest
    ),
    /**
     * Its label and icon are also the title and icon of the placeholder screen shown on this
     * route.
     */
    Platforms(
        route = "platforms",
        label = "Plataformas",
        icon = Icons.Filled.Apps
    ),
    Profile(
        route = "profile",
        label = "Perfil",
        icon = Icons.Filled.AccountCircle
    )
}
