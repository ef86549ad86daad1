/*
 * Per-item catalog state as three independent flags, all false by default.
 */
package com.tormevan.core.data.model

data class CatalogCheckItem(
    val upcoming: Boolean = false,
    val available: Boolean = false,
    val requested: Boolean = false,
)
