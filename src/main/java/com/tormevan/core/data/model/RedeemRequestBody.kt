/*
 * Holds the single code sent when redeeming; it has no default, so it is required.
 */
package com.tormevan.core.data.model

data class RedeemRequestBody(
    val code: String
)
