/*
 * Named theme colors for the TV screens, built from packed ARGB literals.
 */
package com.tormevan.tv.ui.theme

import androidx.compose.ui.graphics.Color

val XtBackground = Color(0xFF0F0F11)
val XtRed = Color(0xFFE50914)
val XtTextDim = Color(0xFFB3B3B8)
