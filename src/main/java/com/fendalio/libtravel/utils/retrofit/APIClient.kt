package com.fendalio.libtravel.utils.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the app's own server (api.php, the API folder, apiSurveyors.php). The instance
 * is reused until the base URL setting changes.
 */
class APIClient {
    companion object {
        var retofit: Retrofit? = null
        val baseURL: String
            get() = ServerSettings.apiBaseUrl

        fun getClient(): Retrofit = retrofitFor(retofit, baseURL).also { retofit = it }
    }
}

/** [current] while it still points at [baseURL], else a new Retrofit with the Gson converter for it. */
fun retrofitFor(current: Retrofit?, baseURL: String): Retrofit {
    if (current != null && current.baseUrl().toString() == baseURL) return current
    val okHttpClient = OkHttpClient.Builder()
        .readTimeout(2, TimeUnit.MINUTES)
        .connectTimeout(2, TimeUnit.MINUTES)
        .build()
    return Retrofit.Builder()
        .baseUrl(baseURL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
