/*
 * Shows the signed-in user's name, email and, when set, plan from a SessionManager, with a button
 * that ends the session and then hands control back through onLogout.
 */
package com.tormevan.tv.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

@Composable
fun ProfileTvScreen(onLogout: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one SessionManager for this composition, so recomposing does not build a new
    // one from the context each time.
    val session = remember { SessionManager(context) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(XtBackground)
            .padding(48.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            // A null name falls back to a fixed placeholder label, so the heading is never empty.
            Text(
                text = session.userName ?: "Usuário",
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = session.userEmail ?: "",
                color = XtTextDim,
                fontSize = 16.sp,
            )
            // The plan row appears only for a non-null, non-blank plan name; null, "" or "  " all
            // skip it.
            session.planName?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = "Plano: $it",
                    color = XtTextDim,
                    fontSize = 16.sp,
                )
            }
            // logout runs before onLogout so the session is already ended when the caller reacts,
            // for example by navigating away; the colours turn from grey to red when the button
            // gains TV focus.
            Button(
                onClick = {
                    session.logout()
                    onLogout()
                },
                modifier = Modifier.padding(top = 32.dp),
                colors = ButtonDefaults.colors(
                    containerColor = Color(0xFF3A3A3E),
                    contentColor = Color.White,
                    focusedContainerColor = XtRed,
                    focusedContentColor = Color.White,
                ),
            ) {
                Text("Sair")
            }
        }
    }
}
