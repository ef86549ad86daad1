/*
 * Wraps the remote API in suspend functions that each return a Kotlin Result, routing every call
 * through safeCall, which unwraps the ApiResponse envelope. Catalog reads are read-through cached:
 * the in-memory SessionCache is checked first, then for some calls PersistentCache, then the
 * network. A successful fetch is written back to the layers that call uses. Failures are never
 * stored, so the next call retries the network. Search, account, subscription, notification,
 * progress and live TV calls bypass caching, and user tokens are passed straight to the API.
 */
package com.tormevan.core.data.repository

import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.cache.SessionCache
import com.tormevan.core.data.model.ApiResponse
import com.tormevan.core.data.model.CatalogCheckItem
import com.tormevan.core.data.model.CatalogCheckRequest
import com.tormevan.core.data.model.ContinueItem
import com.tormevan.core.data.model.Episode
import com.tormevan.core.data.model.HomeData
import com.tormevan.core.data.model.LiveChannelsData
import com.tormevan.core.data.model.LiveEpg
import com.tormevan.core.data.model.LoginRequest
import com.tormevan.core.data.model.LoginResponse
import com.tormevan.core.data.model.Media
import com.tormevan.core.data.model.MessageData
import com.tormevan.core.data.model.NotificationsData
import com.tormevan.core.data.model.PagedData
import com.tormevan.core.data.model.Plan
import com.tormevan.core.data.model.ProgressResponse
import com.tormevan.core.data.model.ProgressSetRequest
import com.tormevan.core.data.model.RedeemData
import com.tormevan.core.data.model.RedeemRequestBody
import com.tormevan.core.data.model.RegisterRequest
import com.tormevan.core.data.model.RequestBody
import com.tormevan.core.data.model.SearchData
import com.tormevan.core.data.model.Season
import com.tormevan.core.data.model.SubscriptionData
import com.tormevan.core.data.model.TmdbSearchData
import com.tormevan.core.data.model.UnreadCountData
import com.tormevan.core.data.model.User
import com.tormevan.core.data.model.VideoItem
import com.tormevan.core.data.remote.RetrofitClient
import com.tormevan.core.data.remote.TormevanApi
import org.json.JSONObject
import retrofit2.Response

/**
 * Holds no cached data itself: SessionCache and PersistentCache are referenced directly, so
 * separate instances read and write the same cached entries.
 */
class TormevanRepository {

    /**
     * Resolved once when the repository is created, and then reused for every request.
     */
    private val api = RetrofitClient.api

    /**
     * Esegue la chiamata e converte la risposta (o l'errore) in un Result.
     * In caso di errore HTTP prova a leggere il campo "error" dal corpo JSON.
     */
    private suspend fun <T> safeCall(call: suspend () -> Response<ApiResponse<T>>): Result<T> {
        // Exceptions thrown by the call itself, such as network errors, are returned as a failure
        // rather than propagated.
        return try {
            val response = call()
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply counts as success only if the body parsed, its success flag is true
                // and data is non-null. For example, success true with null data becomes a failure
                // whose message is the body's error field, or "Unknown error" if that is null too.
                if (body != null && body.success && body.data != null) {
                    Result.success(body.data)
                } else {
                    Result.failure(Exception(body?.error ?: "Unknown error"))
                }
            } else {
                // On non-2xx replies the message comes from the JSON "error" field of the error
                // body. An empty body, non-JSON text or a missing or null field all fall back to
                // "HTTP <code>", e.g. "HTTP 500".
                val errMsg = try {
                    val b = response.errorBody()?.string()
                    // isNull is true both for a missing "error" key and for a JSON null.
                    // JSONObject throws on non-JSON text, and the catch below turns that into the
                    // HTTP fallback.
                    if (!b.isNullOrBlank()) JSONObject(b).run { if (isNull("error")) "HTTP ${response.code()}" else getString("error") }
                    else "HTTP ${response.code()}"
                } catch (e: Exception) { "HTTP ${response.code()}" }
                Result.failure(Exception(errMsg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lookup order is session, then persistent (a hit there is copied into the session cache),
     * then network, with the result stored in both. Nothing here forces a refresh, so a cached
     * home stays in use until the caches drop it.
     */
    suspend fun getHome(): Result<HomeData> {
        SessionCache.getHome<HomeData>()?.let { return Result.success(it) }
        PersistentCache.getHome()?.let { SessionCache.putHome(it); return Result.success(it) }
        val result = safeCall { api.getHome() }
        result.onSuccess { SessionCache.putHome(it); PersistentCache.putHome(it) }
        return result
    }

    suspend fun getMovies(
        page: Int = 1, genre: String? = null, yearFrom: Int? = null, yearTo: Int? = null, sort: String? = null
    ): Result<PagedData> {
        // The key folds in every filter. For example, page 2 with genre "action" and nothing else
        // gives "movies_2_action_0_0_".
        val key = "movies_${page}_${genre ?: ""}_${yearFrom ?: 0}_${yearTo ?: 0}_${sort ?: ""}"
        // Only the unfiltered first page uses PersistentCache, which has a single movies slot and
        // no key. Filtered or later pages live only in the session cache.
        val plain = page == 1 && genre == null && yearFrom == null && yearTo == null && sort == null
        SessionCache.getList<PagedData>(key)?.let { return Result.success(it) }
        if (plain) PersistentCache.getMovies()?.let { SessionCache.putList(key, it); return Result.success(it) }
        val result = safeCall { api.getMovies(page, genre, yearFrom, yearTo, sort) }
        result.onSuccess { SessionCache.putList(key, it); if (plain) PersistentCache.putMovies(it) }
        return result
    }

    suspend fun getSeries(
        page: Int = 1, genre: String? = null, yearFrom: Int? = null, yearTo: Int? = null, sort: String? = null
    ): Result<PagedData> {
        // Same key scheme as getMovies, with a "series_" prefix so the two do not collide in the
        // shared list cache.
        val key = "series_${page}_${genre ?: ""}_${yearFrom ?: 0}_${yearTo ?: 0}_${sort ?: ""}"
        val plain = page == 1 && genre == null && yearFrom == null && yearTo == null && sort == null
        SessionCache.getList<PagedData>(key)?.let { return Result.success(it) }
        if (plain) PersistentCache.getSeries()?.let { SessionCache.putList(key, it); return Result.success(it) }
        val result = safeCall { api.getSeries(page, genre, yearFrom, yearTo, sort) }
        result.onSuccess { SessionCache.putList(key, it); if (plain) PersistentCache.putSeries(it) }
        return result
    }

    /**
     * Cached for the session only, keyed by page, and never persisted.
     */
    suspend fun getNationals(page: Int = 1): Result<PagedData> {
        val key = "nationals_$page"
        SessionCache.getList<PagedData>(key)?.let { return Result.success(it) }
        val result = safeCall { api.getNationals(page) }
        result.onSuccess { SessionCache.putList(key, it) }
        return result
    }

    suspend fun search(query: String): Result<SearchData> {
        // Le ricerche non vengono messe in cache.
        return safeCall { api.search(query) }
    }

    /**
     * Details are cached per id in both layers, and a persistent hit is copied into the session
     * cache before returning.
     */
    suspend fun getMedia(id: Int): Result<Media> {
        SessionCache.getDetail<Media>(id)?.let { return Result.success(it) }
        PersistentCache.getDetail(id)?.let { SessionCache.putDetail(id, it); return Result.success(it) }
        val result = safeCall { api.getMedia(id) }
        result.onSuccess { SessionCache.putDetail(id, it); PersistentCache.putDetail(id, it) }
        return result
    }

    suspend fun getSeasons(postId: Int): Result<List<Season>> {
        // Seasons are keyed by the post id, while getEpisodes keys by season id, so each level is
        // cached separately.
        SessionCache.getSeasons<List<Season>>(postId)?.let { return Result.success(it) }
        PersistentCache.getSeasons(postId)?.let { SessionCache.putSeasons(postId, it); return Result.success(it) }
        val result = safeCall { api.getSeasons(postId) }
        result.onSuccess { SessionCache.putSeasons(postId, it); PersistentCache.putSeasons(postId, it) }
        return result
    }

    suspend fun getEpisodes(seasonId: Int): Result<List<Episode>> {
        SessionCache.getEpisodes<List<Episode>>(seasonId)?.let { return Result.success(it) }
        PersistentCache.getEpisodes(seasonId)?.let { SessionCache.putEpisodes(seasonId, it); return Result.success(it) }
        val result = safeCall { api.getEpisodes(seasonId) }
        result.onSuccess { SessionCache.putEpisodes(seasonId, it); PersistentCache.putEpisodes(seasonId, it) }
        return result
    }

    suspend fun getVideos(postId: Int, episodeId: Int? = null): Result<List<VideoItem>> {
        // For example, postId 10 with no episode gives "10_0", and episode 7 gives "10_7". Video
        // lists are kept in the session cache only, so they are fetched again once that cache is
        // empty.
        val key = "${postId}_${episodeId ?: 0}"
        SessionCache.getVideos<List<VideoItem>>(key)?.let { return Result.success(it) }
        val result = safeCall { api.getVideos(postId, episodeId) }
        result.onSuccess { SessionCache.putVideos(key, it) }
        return result
    }

    suspend fun login(email: String, password: String): Result<LoginResponse> {
        // Login is never cached. The returned LoginResponse goes back to the caller as is.
        return safeCall { api.login(LoginRequest(email, password)) }
    }

    suspend fun getProfile(token: String): Result<User> {
        return safeCall { api.getProfile(token) }
    }

    // Richieste
    suspend fun tmdbSearch(query: String, type: String = "movie"): Result<TmdbSearchData> {
        return safeCall { api.tmdbSearch(query, type) }
    }

    /**
     * The image may be null and is passed into RequestBody unchanged.
     */
    suspend fun sendRequest(token: String, tmdbId: Int, mediaType: String, name: String, image: String?): Result<MessageData> {
        return safeCall { api.sendRequest(token, RequestBody(tmdbId, mediaType, name, image)) }
    }

    // Abbonamento
    suspend fun getPlans(): Result<List<Plan>> {
        return safeCall { api.getPlans() }
    }

    suspend fun getSubscription(token: String): Result<SubscriptionData> {
        return safeCall { api.getSubscription(token) }
    }

    suspend fun redeemCode(token: String, code: String): Result<RedeemData> {
        return safeCall { api.redeemCode(token, RedeemRequestBody(code)) }
    }

    // Registrazione
    suspend fun register(name: String, email: String, password: String): Result<LoginResponse> {
        return safeCall { api.register(RegisterRequest(name, email, password)) }
    }

    // Aggiornamenti catalogo
    suspend fun catalogCheck(token: String, tmdbIds: List<Int>): Result<Map<String, CatalogCheckItem>> {
        // The request sends integer ids, but the result map is keyed by strings as the server
        // returns them.
        return safeCall { api.catalogCheck(token, CatalogCheckRequest(tmdbIds)) }
    }

    // Notifiche push
    suspend fun registerFcmToken(token: String, fcmToken: String): Result<Any> {
        // With Result<Any>, any non-null data counts as success. A reply whose data is null fails
        // even when its success flag is true.
        return safeCall { api.registerFcmToken(token, fcmToken) }
    }
    /**
     * Sends only the device's FCM token, with no user token.
     */
    suspend fun unregisterFcmToken(fcmToken: String): Result<Any> {
        return safeCall { api.unregisterFcmToken(fcmToken) }
    }

    // Centro notifiche
    suspend fun getNotifications(token: String, page: Int = 1): Result<NotificationsData> {
        return safeCall { api.getNotifications(token, page) }
    }
    suspend fun markNotificationRead(token: String, id: Int): Result<MessageData> {
        return safeCall { api.markNotificationRead(token, id) }
    }
    suspend fun markAllNotificationsRead(token: String): Result<MessageData> {
        return safeCall { api.markAllNotificationsRead(token) }
    }
    suspend fun getUnreadNotificationsCount(token: String): Result<UnreadCountData> {
        return safeCall { api.getUnreadNotificationsCount(token) }
    }

    // Continua a guardare (progresso player)
    suspend fun getProgress(token: String, videoId: Int): Result<ProgressResponse> {
        // Not cached, so the position always reflects the server's latest stored value.
        return safeCall { api.getProgress(token, videoId) }
    }
    suspend fun setProgress(token: String, videoId: Int, positionSeconds: Int): Result<MessageData> {
        // The position in seconds is sent as given, with no checks or rounding.
        return safeCall { api.setProgress(token, ProgressSetRequest(videoId, positionSeconds)) }
    }
    suspend fun getContinueWatching(token: String): Result<List<ContinueItem>> {
        // Each call goes to the network, because progress changes during playback.
        return safeCall { api.getContinueWatching(token) }
    }

    // TV Live
    suspend fun getLiveChannels(): Result<LiveChannelsData> {
        // Live channels and EPG are not cached, so every call makes a network request.
        return safeCall { api.getLiveChannels() }
    }
    suspend fun getLiveEpg(channelId: Int): Result<List<LiveEpg>> {
        return safeCall { api.getLiveEpg(channelId) }
    }
}
