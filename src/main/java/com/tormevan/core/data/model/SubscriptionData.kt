/*
 * Describes a subscription's status, expiry, amount paid and plan; missing JSON keys fall back to
 * zero or empty values.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionData(
    val id: Int = 0,
    val status: String = "",
    @SerializedName("expires_at")   val expiresAt: String = "",
    @SerializedName("amount_paid")  val amountPaid: Double = 0.0,
    @SerializedName("plan_name")    val planName: String = "",
    @SerializedName("plan_slug")    val planSlug: String = "",
    val price: Double = 0.0
)
