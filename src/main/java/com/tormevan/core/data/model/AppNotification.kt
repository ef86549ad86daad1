/*
 * Notification record whose fields all have defaults; read state and series kind are derived from
 * the status and type strings.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class AppNotification(
    val id: Int = 0,
    val title: String? = null,
    val message: String = "",
    val created: String = "",
    val type: String = "movie",
    val status: String = "não lido",

    @SerializedName("action_id")
    val actionId: Int? = null,

    val image: String? = null
) {
    /**
     * Only an exact match on "lido" counts, so the default status yields false.
     */
    val isRead: Boolean get() = status == "lido"

    /**
     * Matches "serie" or "series" in any letter case.
     */
    val isSerie: Boolean
        get() = type.equals("serie", ignoreCase = true) ||
                 type.equals("series", ignoreCase = true)
}
