/*
 * Holds one sync result: a change flag plus affected movie and series ids, which default to empty.
 */
package com.tormevan.core.data.sync

data class SyncEvent(
    val hasChanges: Boolean,
    val deletedMovies: List<Int> = emptyList(),
    val deletedSeries: List<Int> = emptyList(),
    val updatedMovies: List<Int> = emptyList(),
    val updatedSeries: List<Int> = emptyList(),
)
