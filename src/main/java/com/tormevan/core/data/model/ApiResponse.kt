/*
 * Generic result wrapper pairing a success flag with optional data or error text.
 */
package com.tormevan.core.data.model

data class ApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val error: String? = null,
)
