/*
 * Renders a full-screen centred placeholder for a section with no content yet: the given icon, the
 * title and a fixed "Em breve" subtitle, all on the app background.
 */
package com.tormevan.tv.ui.placeholder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtTextDim

@Composable
fun PlaceholderScreen(
    title: String,
    icon: ImageVector
) {
    // Arrangement.Center together with fillMaxSize keeps the whole group centred both ways inside
    // the 48 dp padding, whatever the screen size.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(XtBackground)
            .padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title doubles as the icon's content description, so accessibility services announce
        // the same text that is shown below it.
        Icon(
            imageVector = icon,
            contentDescription = title,
            modifier = Modifier.padding(bottom = 16.dp),
            tint = XtTextDim
        )
        Text(text = title, color = MaterialTheme.colorScheme.onBackground, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(text = "Em breve", modifier = Modifier.padding(top = 8.dp), color = XtTextDim, fontSize = 16.sp)
    }
}
