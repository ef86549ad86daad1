package com.tormevan.core.data.model

/**
 * Login and register both answer with the session token and the user.
 */
data class LoginResponse(
    val token: String = "",
    val user: User = User()
)
