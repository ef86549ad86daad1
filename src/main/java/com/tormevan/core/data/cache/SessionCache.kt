/*
 * Holds recently fetched data in memory for a few minutes; nothing survives the process. Each put
 * stamps the value with the current time plus a per-category limit, and each get returns it only
 * before that moment. Values are stored as Any and handed back as whatever T the caller names.
 * Expired entries stay in their maps until they are overwritten or clear runs.
 */
package com.tormevan.core.data.cache

object SessionCache {

    /**
     * Limits are in milliseconds: 5 minutes is 300,000 ms, 3 minutes is 180,000 ms.
     */
    private const val TTL_HOME     = 5L * 60 * 1000
    private const val TTL_LIST     = 3L * 60 * 1000
    private const val TTL_DETAIL   = 10L * 60 * 1000
    private const val TTL_SEASONS  = 15L * 60 * 1000
    private const val TTL_EPISODES = 10L * 60 * 1000
    private const val TTL_VIDEOS   = 10L * 60 * 1000

    /**
     * expiresAt is an absolute epoch time in milliseconds, not a duration.
     */
    private data class Entry<T>(val data: T, val expiresAt: Long)

    private var home: Entry<Any>? = null
    private val lists        = mutableMapOf<String, Entry<Any>>()
    private val details      = mutableMapOf<Int, Entry<Any>>()
    private val seasons      = mutableMapOf<Int, Entry<Any>>()
    private val episodes     = mutableMapOf<Int, Entry<Any>>()
    private val videos       = mutableMapOf<String, Entry<Any>>()

    // Returns the entry's data only while it has not expired
    private fun <T> fresh(entry: Entry<T>?): T? =
        if (entry != null && System.currentTimeMillis() < entry.expiresAt) entry.data else null

    /**
     * Only one home value is kept; a new put replaces it and restarts its 5-minute limit.
     */
    fun <T> getHome(): T?           = fresh(home) as? T
    fun putHome(data: Any)          { home = Entry(data, System.currentTimeMillis() + TTL_HOME) }

    /**
     * Lists and videos are keyed by any string the caller chooses, so each distinct key expires on
     * its own.
     */
    fun <T> getList(key: String): T? = fresh(lists[key]) as? T
    fun putList(key: String, data: Any) { lists[key] = Entry(data, System.currentTimeMillis() + TTL_LIST) }

    fun <T> getDetail(id: Int): T?  = fresh(details[id]) as? T
    fun putDetail(id: Int, data: Any) { details[id] = Entry(data, System.currentTimeMillis() + TTL_DETAIL) }

    fun <T> getSeasons(postId: Int): T? = fresh(seasons[postId]) as? T
    fun putSeasons(postId: Int, data: Any) {
        seasons[postId] = Entry(data, System.currentTimeMillis() + TTL_SEASONS)
    }

    fun <T> getEpisodes(seasonId: Int): T? = fresh(episodes[seasonId]) as? T
    fun putEpisodes(seasonId: Int, data: Any) {
        episodes[seasonId] = Entry(data, System.currentTimeMillis() + TTL_EPISODES)
    }

    fun <T> getVideos(key: String): T?     = fresh(videos[key]) as? T
    fun putVideos(key: String, data: Any)  { videos[key] = Entry(data, System.currentTimeMillis() + TTL_VIDEOS) }

    /**
     * Home, lists, seasons and videos have no single-entry removal; they leave only by expiry,
     * overwrite or this call.
     */
    fun clear() {
        home = null
        lists.clear()
        details.clear()
        seasons.clear()
        episodes.clear()
        videos.clear()
    }

    /**
     * Removes the entry at once rather than waiting for its limit.
     */
    fun invalidateDetail(id: Int)     { details.remove(id) }
    fun invalidateEpisodes(seasonId: Int) { episodes.remove(seasonId) }
}
