/*
 * Holds the register screen's state: the request-running flag and optional error text.
 */
package com.tormevan.tv.ui.login

data class RegisterUiState(
    val loading: Boolean = false,
    val error: String? = null,
)
