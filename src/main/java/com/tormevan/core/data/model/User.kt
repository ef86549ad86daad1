/*
 * The user as returned alongside the token; full_name fills fullName, and both fullName and avatar
 * may be null.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class User(
    val id: Int = 0,
    val username: String = "",
    val role: String = "",
    @SerializedName("full_name") val fullName: String? = null,
    val email: String = "",
    val avatar: String? = null
)
