/*
 * Name, email and password for registration; all three are required, with no defaults.
 */
package com.tormevan.core.data.model

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
