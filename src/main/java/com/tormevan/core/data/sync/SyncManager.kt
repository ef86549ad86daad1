package com.tormevan.core.data.sync

import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.remote.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-wide delta-sync engine for the local catalog cache.
 *
 * [syncEvents] has no replay and a buffer of 10 events. Events are sent with tryEmit so the
 * call site stays non-suspending; when the buffer is full the event is not delivered.
 */
object SyncManager {

    val syncEvents = MutableSharedFlow<SyncEvent>(replay = 0, extraBufferCapacity = 10)

    /**
     * Runs one delta sync against the backend.
     *
     * Any exception, a failed response or a backend `success=false` ends the sync silently.
     */
    suspend fun runSync(token: String) {
        try {
            val response = RetrofitClient.api.sync(token, PersistentCache.getLastSyncTime())
            if (!response.isSuccessful) return

            val data = response.body()?.takeIf { it.success }?.data ?: return

            // Deltas are applied before lastSyncTime advances; if applying throws, the next sync
            // asks for the same window again.
            PersistentCache.applyDeltas(
                data.updated,
                data.deletedMovies,
                data.deletedSeries,
                data.deletedEpisodes,
            )

            // Stores the backend's serverTime, not the device clock, as the next since value.
            PersistentCache.setLastSyncTime(data.serverTime)

            // episodesUpdated counts as a change even though it is not passed to applyDeltas.
            val hasChanges = data.updated.isNotEmpty() ||
                data.episodesUpdated.isNotEmpty() ||
                data.deletedMovies.isNotEmpty() ||
                data.deletedSeries.isNotEmpty() ||
                data.deletedEpisodes.isNotEmpty()

            if (hasChanges) {
                // Emitted after the cache is updated, so collectors reading it see the new state.
                syncEvents.tryEmit(
                    SyncEvent(
                        hasChanges = true,
                        deletedMovies = data.deletedMovies,
                        deletedSeries = data.deletedSeries,
                    )
                )
            }
        } catch (e: Exception) {
            // Sync failure must not crash the caller; swallow it.
        }
    }
}
