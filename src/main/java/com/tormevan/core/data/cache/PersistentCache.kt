/*
 * Keeps Gson-serialized home, list, detail, season and episode data in one SharedPreferences file
 * so it outlives the process, each entry with its own time limit. Every save writes the JSON under
 * its key plus an "expiry_<key>" timestamp, and every read returns null when the value is absent,
 * past that timestamp, or fails to parse. init must run before anything else; until then reads
 * give null or 0 and writes do nothing. applyDeltas turns a sync result into targeted removals,
 * and the last sync time lives in the same file.
 */
package com.tormevan.core.data.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormevan.core.data.model.Episode
import com.tormevan.core.data.model.HomeData
import com.tormevan.core.data.model.Media
import com.tormevan.core.data.model.PagedData
import com.tormevan.core.data.model.Season

object PersistentCache {

    private const val PREFS_NAME = "tormevan_cache"
    private const val KEY_LAST_SYNC = "last_sync_time"

    /**
     * Limits are in milliseconds: 6 hours is 21,600,000 ms and 24 hours is 86,400,000 ms.
     */
    private const val TTL_HOME   = 6L * 60 * 60 * 1000
    private const val TTL_LIST   = 6L * 60 * 60 * 1000
    private const val TTL_DETAIL = 24L * 60 * 60 * 1000

    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Later calls keep the first preferences; the application context is taken so no
        // shorter-lived context is held.
        if (prefs != null) return
        prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getHome(): HomeData? = load("cache_home", HomeData::class.java)
    fun putHome(data: HomeData) = save("cache_home", data, TTL_HOME)

    fun getMovies(): PagedData? = load("cache_movies", PagedData::class.java)
    fun putMovies(data: PagedData) = save("cache_movies", data, TTL_LIST)

    fun getSeries(): PagedData? = load("cache_series", PagedData::class.java)
    fun putSeries(data: PagedData) = save("cache_series", data, TTL_LIST)

    /**
     * Keys embed the id, so id 42 is stored as "cache_detail_42" with its timestamp under
     * "expiry_cache_detail_42".
     */
    fun getDetail(id: Int): Media? = load("cache_detail_$id", Media::class.java)
    fun putDetail(id: Int, data: Media) = save("cache_detail_$id", data, TTL_DETAIL)

    /**
     * A TypeToken is needed because a plain Class cannot describe the generic element type of
     * List<Season>.
     */
    fun getSeasons(postId: Int): List<Season>? {
        val raw = prefs?.getString("cache_seasons_$postId", null) ?: return null
        if (isExpired("cache_seasons_$postId")) return null
        return try {
            gson.fromJson(raw, object : TypeToken<List<Season>>() {}.type)
        } catch (_: Exception) { null }
    }

    fun putSeasons(postId: Int, data: List<Season>) =
        save("cache_seasons_$postId", data, TTL_DETAIL)

    fun getEpisodes(seasonId: Int): List<Episode>? {
        val raw = prefs?.getString("cache_episodes_$seasonId", null) ?: return null
        if (isExpired("cache_episodes_$seasonId")) return null
        return try {
            gson.fromJson(raw, object : TypeToken<List<Episode>>() {}.type)
        } catch (_: Exception) { null }
    }

    fun putEpisodes(seasonId: Int, data: List<Episode>) =
        save("cache_episodes_$seasonId", data, TTL_DETAIL)

    /**
     * Gives 0 both when no sync was ever recorded and before init.
     */
    fun getLastSyncTime(): Long = prefs?.getLong(KEY_LAST_SYNC, 0L) ?: 0L

    fun setLastSyncTime(time: Long) {
        prefs?.edit()?.putLong(KEY_LAST_SYNC, time)?.apply()
    }

    fun applyDeltas(
        updated: List<Media>,
        deletedMovies: List<Int>,
        deletedSeries: List<Int>,
        deletedEpisodes: List<Int>
    ) {
        // Updated and deleted items are handled alike: their detail entry is removed so the next
        // read misses.
        updated.forEach { invalidate("cache_detail_${it.id}") }
        deletedMovies.forEach { invalidate("cache_detail_$it") }
        // Seasons are keyed by the show id, so deleting a series drops its season list too.
        deletedSeries.forEach { showId ->
            invalidate("cache_detail_$showId")
            invalidate("cache_seasons_$showId")
        }
        // Episode keys are per season, so any deleted episode drops all cached episode lists
        if (deletedEpisodes.isNotEmpty()) {
            clearByPrefix("cache_episodes_")
        }
        // Any movie or series change drops home and both lists, which may include the changed
        // items; episode deletions alone leave them in place.
        if (updated.isNotEmpty() || deletedMovies.isNotEmpty() || deletedSeries.isNotEmpty()) {
            invalidate("cache_home")
            invalidate("cache_movies")
            invalidate("cache_series")
        }
    }

    fun clear() {
        // This also erases the last sync time, since it is stored in the same file.
        prefs?.edit()?.clear()?.apply()
    }

    fun invalidateHome()          = invalidate("cache_home")
    fun invalidateMovies()        = invalidate("cache_movies")
    fun invalidateSeries()        = invalidate("cache_series")
    fun invalidateDetail(id: Int) = invalidate("cache_detail_$id")
    fun invalidateSeasons(postId: Int) = invalidate("cache_seasons_$postId")

    private fun <T> load(key: String, clazz: Class<T>): T? {
        val raw = prefs?.getString(key, null) ?: return null
        // A missing timestamp reads as 0, so a value without one counts as expired.
        if (isExpired(key)) return null
        // On a parse failure the stored string stays in place and the caller just gets null.
        return try { gson.fromJson(raw, clazz) } catch (_: Exception) { null }
    }

    // Each entry is stored with a companion "expiry_<key>" timestamp
    private fun save(key: String, data: Any, ttlMs: Long) {
        // Value and expiry go in one editor, so they are applied together.
        prefs?.edit()
            ?.putString(key, gson.toJson(data))
            ?.putLong("expiry_$key", System.currentTimeMillis() + ttlMs)
            ?.apply()
    }

    private fun invalidate(key: String) {
        prefs?.edit()?.remove(key)?.remove("expiry_$key")?.apply()
    }

    private fun isExpired(key: String): Boolean {
        val expiry = prefs?.getLong("expiry_$key", 0L) ?: 0L
        // Strictly greater, so an entry is still fresh at the exact expiry millisecond.
        return System.currentTimeMillis() > expiry
    }

    private fun clearByPrefix(prefix: String) {
        val p = prefs ?: return
        // The second prefix catches the paired timestamps, e.g. "expiry_cache_episodes_7" for
        // "cache_episodes_7".
        val keysToRemove = p.all.keys.filter {
            it.startsWith(prefix) || it.startsWith("expiry_$prefix")
        }
        if (keysToRemove.isEmpty()) return
        val editor = p.edit()
        keysToRemove.forEach { editor.remove(it) }
        editor.apply()
    }
}
