/*
 * Holds one unread count, which defaults to zero.
 */
package com.tormevan.core.data.model

data class UnreadCountData(
    val count: Int = 0
)
