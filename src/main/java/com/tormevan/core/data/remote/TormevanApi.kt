/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, which RetrofitClient turns
 * into one shared implementation. Each method returns Response<ApiResponse<T>>, so a non-2xx
 * status comes back as an unsuccessful Response rather than an exception, while network failures
 * still throw. Callers check isSuccessful, then the body's success flag, and only then read data,
 * as SyncManager.runSync does. Session-bound calls take the token as an X-App-Token header
 * argument on every call, and the rest send no token. Bodies go out as JSON through the Gson
 * converter, except for the three form-encoded calls.
 */
package com.tormevan.core.data.remote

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
import com.tormevan.core.data.model.SyncResponse
import com.tormevan.core.data.model.TmdbSearchData
import com.tormevan.core.data.model.UnreadCountData
import com.tormevan.core.data.model.User
import com.tormevan.core.data.model.VideoItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative, so each one resolves under the configured base URL; a leading slash would
 * drop the base path.
 */
interface TormevanApi {

    // ---------- Public endpoints ----------

    @GET("home")
    suspend fun getHome(): Response<ApiResponse<HomeData>>

    /**
     * Null filters are left out of the query string and page defaults to 1, so getMovies(yearFrom
     * = 2000) requests movies?page=1&year_from=2000.
     */
    @GET("movies")
    suspend fun getMovies(@Query("page") page: Int = 1, @Query("genre") genre: String? = null, @Query("year_from") yearFrom: Int? = null, @Query("year_to") yearTo: Int? = null, @Query("sort") sort: String? = null): Response<ApiResponse<PagedData>>

    /**
     * Takes the same filter and paging parameters as getMovies, applied to series.
     */
    @GET("series")
    suspend fun getSeries(@Query("page") page: Int = 1, @Query("genre") genre: String? = null, @Query("year_from") yearFrom: Int? = null, @Query("year_to") yearTo: Int? = null, @Query("sort") sort: String? = null): Response<ApiResponse<PagedData>>

    @GET("nationals")
    suspend fun getNationals(@Query("page") page: Int = 1): Response<ApiResponse<PagedData>>

    /**
     * The media id travels as a query parameter, not as a path segment.
     */
    @GET("media")
    suspend fun getMedia(@Query("id") id: Int): Response<ApiResponse<Media>>

    /**
     * Retrofit URL-encodes the query, so spaces and non-ASCII text can be passed raw.
     */
    @GET("search")
    suspend fun search(@Query("q") query: String): Response<ApiResponse<SearchData>>

    @GET("live_channels")
    suspend fun getLiveChannels(): Response<ApiResponse<LiveChannelsData>>

    /**
     * Returns the schedule for a single channel, and data is the list itself rather than a wrapper
     * object.
     */
    @GET("live_epg")
    suspend fun getLiveEpg(@Query("channel_id") channelId: Int): Response<ApiResponse<List<LiveEpg>>>

    @GET("plans")
    suspend fun getPlans(): Response<ApiResponse<List<Plan>>>

    // ---------- Episodes ----------

    @GET("episodes")
    suspend fun getEpisodes(
        @Query("id") seasonId: Int
    ): Response<ApiResponse<List<Episode>>>

    // ---------- Seasons ----------

    @GET("seasons")
    suspend fun getSeasons(@Query("id") postId: Int): Response<ApiResponse<List<Season>>>

    // ---------- Sync engine (delta refresh) ----------

    @GET("sync")
    suspend fun sync(
        @Header("X-App-Token") token: String,
        @Query("since") since: Long,
    ): Response<ApiResponse<SyncResponse>>

    // ---------- Embeds ----------
    // Embed list for a movie (when episodeId=null) or a single episode.

    @GET("videos")
    suspend fun getVideos(
        @Query("post_id") postId: Int,
        @Query("episode_id") episodeId: Int? = null,
    ): Response<ApiResponse<List<VideoItem>>>

    // ---------- Resume watching (server-synced playback position) ----------

    @POST("progress_set")
    suspend fun setProgress(
        @Header("X-App-Token") token: String,
        @Body body: ProgressSetRequest,
    ): Response<ApiResponse<MessageData>>

    /**
     * Reads the position saved for one video under the session given by token.
     */
    @GET("progress_get")
    suspend fun getProgress(
        @Header("X-App-Token") token: String,
        @Query("video_id") videoId: Int,
    ): Response<ApiResponse<ProgressResponse>>

    /**
     * There is no paging parameter, so the whole list arrives in one response.
     */
    @GET("continue_watching")
    suspend fun getContinueWatching(
        @Header("X-App-Token") token: String,
    ): Response<ApiResponse<List<ContinueItem>>>

    // ---------- Auth ----------

    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<LoginResponse>>

    /**
     * Registration answers with the same LoginResponse shape as login, so both can share handling.
     */
    @POST("register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<LoginResponse>>

    // ---------- App session endpoints (require X-App-Token header) ----------

    @GET("profile")
    suspend fun getProfile(@Header("X-App-Token") token: String): Response<ApiResponse<User>>

    @GET("subscription")
    suspend fun getSubscription(@Header("X-App-Token") token: String): Response<ApiResponse<SubscriptionData>>

    /**
     * The explicit JSON Content-Type matches what the Gson converter writes for the body.
     */
    @Headers("Content-Type: application/json")
    @POST("redeem")
    suspend fun redeemCode(
        @Header("X-App-Token") token: String,
        @Body body: RedeemRequestBody,
    ): Response<ApiResponse<RedeemData>>

    /**
     * RequestBody here is the app's model class from the model package, not OkHttp's RequestBody.
     */
    @Headers("Content-Type: application/json")
    @POST("request")
    suspend fun sendRequest(
        @Header("X-App-Token") token: String,
        @Body body: RequestBody,
    ): Response<ApiResponse<MessageData>>

    // ---------- Notifications ----------

    @GET("notifications")
    suspend fun getNotifications(
        @Header("X-App-Token") token: String,
        @Query("page") page: Int = 1,
    ): Response<ApiResponse<NotificationsData>>

    /**
     * Returns only a count, separate from the paged getNotifications list.
     */
    @GET("notifications_unread_count")
    suspend fun getUnreadNotificationsCount(
        @Header("X-App-Token") token: String,
    ): Response<ApiResponse<UnreadCountData>>

    /**
     * This is a POST with no body or field, so only the token header is sent.
     */
    @POST("notifications_read_all")
    suspend fun markAllNotificationsRead(
        @Header("X-App-Token") token: String,
    ): Response<ApiResponse<MessageData>>

    // ---------- TMDB search ----------

    @GET("tmdb_search")
    suspend fun tmdbSearch(
        @Query("q") query: String,
        @Query("type") type: String = "movie",
    ): Response<ApiResponse<TmdbSearchData>>

    // ---------- FCM device registration ----------
    // Sent form-encoded.

    @FormUrlEncoded
    @POST("register_token")
    suspend fun registerFcmToken(
        @Header("X-App-Token") token: String,
        @Field("fcm_token") fcmToken: String,
    ): Response<ApiResponse<Any>>

    /**
     * Unlike registerFcmToken, this sends no session token, only the device token field. Data is
     * typed Any, so Gson parses it into generic maps, lists and numbers.
     */
    @FormUrlEncoded
    @POST("unregister_token")
    suspend fun unregisterFcmToken(
        @Field("fcm_token") fcmToken: String,
    ): Response<ApiResponse<Any>>

    /**
     * The notification id goes as a form field, written as its decimal text.
     */
    @FormUrlEncoded
    @POST("notification_read")
    suspend fun markNotificationRead(
        @Header("X-App-Token") token: String,
        @Field("id") id: Int,
    ): Response<ApiResponse<MessageData>>

    /**
     * The response data is a JSON object whose keys become the map's String keys, each mapped to a
     * CatalogCheckItem.
     */
    @Headers("Content-Type: application/json")
    @POST("catalog_check")
    suspend fun catalogCheck(
        @Header("X-App-Token") token: String,
        @Body body: CatalogCheckRequest,
    ): Response<ApiResponse<Map<String, CatalogCheckItem>>>
}
