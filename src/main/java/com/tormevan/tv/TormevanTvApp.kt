/*
 * Wraps the TV shell MainTvScreen in a Material 3 dark colour scheme whose primary is XtRed and
 * whose background and surface are both XtBackground.
 */
package com.tormevan.tv

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import com.tormevan.tv.ui.nav.MainTvScreen
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed

/** The app's dark theme around the TV shell. */
@Composable
fun TormevanTvApp() {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = XtRed, background = XtBackground, surface = XtBackground),
    ) {
        MainTvScreen()
    }
}
