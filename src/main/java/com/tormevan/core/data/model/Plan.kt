/*
 * One plan: id, name, slug and price, each defaulting to zero or empty.
 */
package com.tormevan.core.data.model

data class Plan(
    val id: Int = 0,
    val name: String = "",
    val slug: String = "",
    val price: Double = 0.0
)
