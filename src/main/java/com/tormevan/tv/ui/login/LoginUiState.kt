/*
 * Holds the login screen's state: whether a request is running, plus any error text.
 */
package com.tormevan.tv.ui.login

data class LoginUiState(
    val loading: Boolean = false,
    val error: String? = null,
)
