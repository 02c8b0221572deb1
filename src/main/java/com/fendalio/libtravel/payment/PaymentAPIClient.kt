/*
 * Keeps one lazily built Retrofit instance for the payment server, with Gson conversion and
 * two-minute read and connect timeouts.
 */
package com.fendalio.libtravel.payment

import com.fendalio.libtravel.utils.retrofit.ServerSettings
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class PaymentAPIClient {
    companion object {
        var retofit: Retrofit? = null
        /**
         * Read on every access, but used only when the instance is first built, so a later change
         * to paymentBaseUrl does not reach it.
         */
        val baseURL: String
            get() = ServerSettings.paymentBaseUrl



        fun getClient(): Retrofit {
            // Built on every call, though only the first call's client is passed to Retrofit.
            val okHttpClient = OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .build()

            if (retofit == null) {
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
