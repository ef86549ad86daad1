/*
 * Builds one shared Retrofit client over OkHttp with request-line logging and 30-second connect
 * and read timeouts, and exposes the generated TormevanApi.
 */
package com.tormevan.core.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(logging)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The base URL can be overridden by a JVM system property, and it must end in a slash for
     * relative endpoint paths to resolve.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("tormevan.api.url", "https://media-backend.example/api/app/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val api: TormevanApi = retrofit.create(TormevanApi::class.java)
}
