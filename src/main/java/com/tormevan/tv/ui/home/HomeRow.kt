/*
 * One titled row of media items on the home screen.
 */
package com.tormevan.tv.ui.home

import com.tormevan.core.data.model.Media

data class HomeRow(val title: String, val items: List<Media>)
