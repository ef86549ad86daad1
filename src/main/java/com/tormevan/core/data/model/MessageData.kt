/*
 * Carries one server message text, which defaults to empty.
 */
package com.tormevan.core.data.model

data class MessageData(
    val message: String = ""
)
