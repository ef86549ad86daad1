/*
 * Lays out the registration form on the same pieces as the login screen: AuthColumn,
 * TvSearchField, rememberShownError and AuthButtonOrSpinner. Name, email, password and
 * confirmation are local state. submit clears the shown error and passes all four, a
 * SessionManager and the success callback to RegisterTvViewModel.register. Only the confirmation
 * field's Done action submits.
 */
package com.tormevan.tv.ui.login

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Surface
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.ui.common.TvSearchField

@Composable
fun RegisterTvScreen(
    viewModel: RegisterTvViewModel = viewModel(),
    onRegisterSuccess: () -> Unit,
    onLoginClick: () -> Unit,
) {
    val context = LocalContext.current
    val session = remember { SessionManager(context) }
    val ui by viewModel.uiState.collectAsState()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    val errorText = rememberShownError(ui.error, viewModel::consumeError)
    val nameFocus = remember { FocusRequester() }
    // Runs once on first composition so the remote starts in the name field; runCatching absorbs a
    // failure if it is not yet attached.
    LaunchedEffect(Unit) { runCatching { nameFocus.requestFocus() } }
    val submit = {
        errorText.value = null
        viewModel.register(name, email, password, confirm, session, onRegisterSuccess)
    }
    // One width modifier shared by all four fields keeps them aligned at 420dp.
    val fieldWidth = Modifier.width(420.dp)

    AuthColumn {
        TvSearchField(name, { name = it }, "Nome", nameFocus, fieldWidth, onAction = RegisterFieldNoOp)
        TvSearchField(email, { email = it }, "E-mail", modifier = fieldWidth, onAction = RegisterFieldNoOp)
        TvSearchField(password, { password = it }, "Senha", modifier = fieldWidth, password = true, onAction = RegisterFieldNoOp)
        TvSearchField(confirm, { confirm = it }, "Confirmar senha", modifier = fieldWidth, password = true, onAction = submit)
        AuthButtonOrSpinner("Cadastrar", ui.loading, errorText.value, submit)
        Surface(onClick = onLoginClick, content = signInPrompt)
    }
}
