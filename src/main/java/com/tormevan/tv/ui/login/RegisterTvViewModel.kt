/*
 * Checks registration input on the device, then sends it to the repository and shows the outcome
 * through uiState. The checks run in a fixed order and stop at the first failure, which sets
 * error. If every check passes, loading is set and a coroutine calls register. On success it saves
 * the user and token, then tries to load the plan, and finally calls onSuccess. On failure it
 * turns the server message into a Portuguese error. consumeError clears that error.
 */
package com.tormevan.tv.ui.login

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.session.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RegisterTvViewModel(
    private val repository: TormevanRepository = TormevanRepository(),
) : ViewModel() {

    /**
     * Only this class changes this state; the screen reads the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    fun register(
        name: String,
        email: String,
        password: String,
        confirmPassword: String,
        session: SessionManager,
        onSuccess: () -> Unit,
    ) {
        // A failing check sets error, returns, and never sets loading; for example, a blank name
        // with a short password reports only the blank-fields error.
        if (name.isBlank() || email.isBlank() || password.isBlank() || confirmPassword.isBlank()) {
            _uiState.update { it.copy(error = "Preencha todos os campos") }
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _uiState.update { it.copy(error = "E-mail inválido") }
            return
        }
        // Length counts characters, so "1234567" (7) is rejected and "12345678" (8) passes.
        if (password.length < 8) {
            _uiState.update { it.copy(error = "A senha deve ter no mínimo 8 caracteres") }
            return
        }
        if (password != confirmPassword) {
            _uiState.update { it.copy(error = "As senhas não coincidem") }
            return
        }

        // Clears any earlier error as the request starts.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // If the subscription call fails, nothing is reported and no plan is saved, but
            // loading still clears and onSuccess still runs.
            repository.register(name, email, password).fold(
                onSuccess = { data ->
                    session.saveUser(data.token, data.user)
                    repository.getSubscription(data.token).onSuccess { sub ->
                        session.savePlan(sub.planSlug, sub.planName, sub.status)
                    }
                    _uiState.update { it.copy(loading = false) }
                    onSuccess()
                },
                onFailure = { err ->
                    val msg = when {
                        // Branches are tested in order, so a message containing both "já
                        // cadastrado" and "inválido" gives the already-registered text.
                        err.message?.contains("já cadastrado", ignoreCase = true) == true ->
                            "Este e-mail já está cadastrado."
                        err.message?.contains("inválido", ignoreCase = true) == true ||
                            err.message?.contains("invalid", ignoreCase = true) == true ->
                            "E-mail inválido."
                        err.message?.contains("senha", ignoreCase = true) == true ||
                            err.message?.contains("password", ignoreCase = true) == true ->
                            "Senha inválida."
                        else -> "Erro ao criar conta. Tente novamente."
                    }
                    _uiState.update { it.copy(loading = false, error = msg) }
                },
            )
        }
    }

    /**
     * Sets error to null and leaves loading as it is.
     */
    fun consumeError() {
        _uiState.update { it.copy(error = null) }
    }
}
