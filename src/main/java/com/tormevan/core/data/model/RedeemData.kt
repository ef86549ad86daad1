/*
 * Holds a redeem result; each field stays an empty string if JSON lacks it.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class RedeemData(
    val message: String = "",
    @SerializedName("plan_name")  val planName: String = "",
    @SerializedName("expires_at") val expiresAt: String = ""
)
