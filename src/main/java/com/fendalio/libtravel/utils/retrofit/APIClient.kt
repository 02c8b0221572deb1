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

        fun getClient(): Retrofit {
            if (retofit == null || retofit!!.baseUrl().toString() != baseURL) {
                val okHttpClient = OkHttpClient.Builder()
                    .readTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .build()

                retofit = Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retofit!!
        }
    }
}
