/*
 * Wraps the list of notifications, which defaults to empty.
 */
package com.tormevan.core.data.model

data class NotificationsData(
    val notifications: List<AppNotification> = emptyList()
)
