package com.tormevan.tv.ui.login

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/** Sign-in prompt content shown on the register screen. */
internal val signInPrompt: @Composable BoxScope.() -> Unit = {
    Text(
        text = "Já tem conta? Entrar",
        modifier = Modifier.padding(8.dp),
        fontSize = 14.sp,
    )
}
