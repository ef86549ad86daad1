/*
 * Email and password for the login call; neither has a default, so both are required.
 */
package com.tormevan.core.data.model

data class LoginRequest(
    val email: String,
    val password: String
)
