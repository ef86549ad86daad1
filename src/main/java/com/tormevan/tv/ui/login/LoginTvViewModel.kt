/*
 * Runs the TV login flow: after a blank check, login sets loading and, in viewModelScope, asks the
 * repository, saves token and user to the session, tries to save the subscription plan, then calls
 * onSuccess. Failures become a message in uiState that consumeError clears.
 */
package com.tormevan.tv.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.session.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginTvViewModel(
    private val repository: TormevanRepository = TormevanRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun login(
        email: String,
        password: String,
        session: SessionManager,
        onSuccess: () -> Unit,
    ) {
        // Blank input sets only an error, without touching loading or calling the repository; a
        // whitespace-only email counts as blank.
        if (email.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(error = "Preencha e-mail e senha") }
            return
        }

        _uiState.update { it.copy(loading = true, error = null) }

        viewModelScope.launch {
            // A failed subscription fetch is ignored: the plan stays unsaved, but login still
            // succeeds and onSuccess runs.
            repository.login(email, password).fold(
                onSuccess = { data ->
                    session.saveUser(data.token, data.user)
                    repository.getSubscription(data.token).onSuccess { sub ->
                        session.savePlan(sub.planSlug, sub.planName, sub.status)
                    }
                    _uiState.update { it.copy(loading = false) }
                    onSuccess()
                },
                onFailure = { error ->
                    val msg = when {
                        // Only this exact message maps to the wrong-credentials text; any other
                        // failure is shown as a connection problem.
                        error.message == "Invalid credentials" -> "E-mail ou senha incorretos"
                        else -> "Não foi possível conectar ao servidor. Verifique sua conexão com a internet e tente novamente."
                    }
                    _uiState.update { it.copy(loading = false, error = msg) }
                },
            )
        }
    }

    fun consumeError() {
        _uiState.update { it.copy(error = null) }
    }
}
