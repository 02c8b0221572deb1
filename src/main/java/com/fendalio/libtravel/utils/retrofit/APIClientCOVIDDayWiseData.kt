package com.fendalio.libtravel.utils.retrofit

import retrofit2.Retrofit

/**
 * Retrofit for the daily COVID figures (country/liberia). Its caller reads it as the property
 * client. The instance is reused until the base URL setting changes.
 */
class APIClientCOVIDDayWiseData {
    companion object {
        var retofit: Retrofit? = null
        val baseURL: String
            get() = ServerSettings.covidDayWiseBaseUrl

        val client: Retrofit
            get() = retrofitFor(retofit, baseURL).also { retofit = it }
    }
}
