/*
 * Defines two icon slots as composable lambdas with a BoxScope receiver, so they can be passed
 * wherever BoxScope content is expected.
 */
package com.tormevan.tv.ui.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

/**
 * White 20 dp icon whose tint is fixed rather than taken from the surrounding content colour.
 */
internal val fullscreenIcon: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Fullscreen, contentDescription = "Tela cheia", modifier = Modifier.size(20.dp), tint = Color.White)
}

/**
 * Larger 28 dp icon with no tint given, so Icon uses its default tint.
 */
internal val exitFullscreenIcon: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.FullscreenExit, contentDescription = "Sair da tela cheia", modifier = Modifier.size(28.dp))
}
