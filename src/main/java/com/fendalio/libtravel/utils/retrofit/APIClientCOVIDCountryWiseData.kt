package com.fendalio.libtravel.utils.retrofit

import retrofit2.Retrofit

/**
 * Retrofit for the COVID figures per country (v2/countries). The instance is reused until the
 * base URL setting changes.
 */
class APIClientCOVIDCountryWiseData {
    companion object {
        var retofit: Retrofit? = null
        val baseURL: String
            get() = ServerSettings.covidCountriesBaseUrl

        fun getClient(): Retrofit = retrofitFor(retofit, baseURL).also { retofit = it }
    }
}
