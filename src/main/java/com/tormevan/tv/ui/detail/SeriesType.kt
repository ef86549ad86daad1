/*
 * Case-insensitively matches a media type against four series labels; null yields false.
 */
package com.tormevan.tv.ui.detail

internal fun isSeriesType(type: String?): Boolean = type.equals("serie", true) || type.equals("series", true) ||
    type.equals("tv", true) || type.equals("show", true)
