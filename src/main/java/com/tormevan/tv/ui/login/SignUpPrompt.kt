/*
 * Defines the login screen's sign-up link as a top-level lambda that is handed to a Surface as its
 * content, so the Surface supplies the click and the focus. Both parts form one annotated string,
 * so they stay on one line at 14sp.
 */
package com.tormevan.tv.ui.login

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.tormevan.tv.ui.theme.XtRed

/** Sign-up prompt content shown on the login screen. */
internal val signUpPrompt: @Composable BoxScope.() -> Unit = {
    Text(
        text = buildAnnotatedString {
            append("Não tem conta? ")
            // Only "Cadastre-se" is tinted XtRed. The lead-in keeps the Text's default color, and
            // its trailing space separates the two parts.
            withStyle(SpanStyle(color = XtRed)) {
                append("Cadastre-se")
            }
        },
        modifier = Modifier.padding(8.dp),
        fontSize = 14.sp,
    )
}
