/*
 * Lays out the login form along with the pieces it shares with the register screen. The email and
 * password texts are local state. submit clears the shown error and passes both to
 * LoginTvViewModel.login, together with a SessionManager built from the context and the success
 * callback. Errors move from the view model's state into rememberShownError, which copies each one
 * locally and consumes it. AuthButtonOrSpinner then shows that copy above the button, or a spinner
 * while loading.
 */
package com.tormevan.tv.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.R
import com.tormevan.tv.ui.common.ArcSpinner
import com.tormevan.tv.ui.common.TvSearchField
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed

@Composable
fun LoginTvScreen(
    viewModel: LoginTvViewModel = viewModel(),
    onLoginSuccess: () -> Unit,
    onRegisterClick: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered so one SessionManager is built per screen rather than on every recomposition.
    val session = remember { SessionManager(context) }
    val ui by viewModel.uiState.collectAsState()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val errorText = rememberShownError(ui.error, viewModel::consumeError)
    val emailFocus = remember { FocusRequester() }
    // Runs once on first composition so the remote starts in the email field; runCatching absorbs
    // a failure if the field is not yet attached.
    LaunchedEffect(Unit) { runCatching { emailFocus.requestFocus() } }
    // Clearing first hides the previous error as soon as a new attempt starts.
    val submit = {
        errorText.value = null
        viewModel.login(email, password, session, onLoginSuccess)
    }

    AuthColumn {
        TvSearchField(email, { email = it }, "E-mail", emailFocus, Modifier.width(420.dp), onAction = loginFieldAction)
        // Done on the password field submits, the same as pressing the button.
        TvSearchField(password, { password = it }, "Senha", modifier = Modifier.width(420.dp), password = true, onAction = submit)
        AuthButtonOrSpinner("Entrar", ui.loading, errorText.value, submit)
        Surface(onClick = onRegisterClick, content = signUpPrompt)
    }
}

/** Logo and a centred column of the auth screens' fields. */
@Composable
internal fun AuthColumn(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(XtBackground), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Image(painterResource(R.drawable.logo_tormevan), contentDescription = "Tormevan", modifier = Modifier.height(48.dp))
            content()
        }
    }
}

/** The view model's error, kept on screen after it is consumed so that it is shown only once. */
@Composable
internal fun rememberShownError(error: String?, consume: () -> Unit): MutableState<String?> {
    val shown = remember { mutableStateOf<String?>(null) }
    // Keyed on error, so each new value is copied into shown once and consume is called. shown
    // stays set until a caller writes null, so the message stays on screen after the view model's
    // own error changes.
    LaunchedEffect(error) {
        if (error != null) {
            shown.value = error
            consume()
        }
    }
    return shown
}

@Composable
internal fun AuthButtonOrSpinner(label: String, loading: Boolean, error: String?, onClick: () -> Unit) {
    // The error sits directly above the button or spinner, inside the column's 16dp spacing.
    error?.let { Text(it, color = Color(0xFFFF5252), fontSize = 14.sp) }
    // While loading, the spinner replaces the button, so the button cannot be pressed again until
    // the request ends.
    if (loading) {
        ArcSpinner()
    } else {
        // The focused colours invert the resting ones, white with red text, so the focused button
        // stands out from the XtRed fill.
        Button(
            onClick = onClick,
            modifier = Modifier.padding(top = 8.dp),
            colors = ButtonDefaults.colors(
                containerColor = XtRed,
                contentColor = Color.White,
                focusedContainerColor = Color.White,
                focusedContentColor = XtRed,
            ),
        ) { Text(label) }
    }
}
