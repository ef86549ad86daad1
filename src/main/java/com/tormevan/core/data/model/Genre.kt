/*
 * Genre record mapped by field name, with every field defaulting when absent.
 */
package com.tormevan.core.data.model

data class Genre(
    val id: Int = 0,
    val name: String = "",
    val self: String = ""
)
