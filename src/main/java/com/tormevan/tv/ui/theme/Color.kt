package com.tormevan.tv.ui.theme

import androidx.compose.ui.graphics.Color

val XtBackground = Color(0xFF0F0F11)
val XtRed = Color(0xFFE50914)
val XtTextDim = Color(0xFFB3B3B8)

// Lower-case names for the same colours, as some screens import them (JVM names kept apart).
@get:JvmName("xtBackground") val xtBackground = XtBackground
@get:JvmName("xtRed") val xtRed = XtRed
@get:JvmName("xtTextDim") val xtTextDim = XtTextDim
