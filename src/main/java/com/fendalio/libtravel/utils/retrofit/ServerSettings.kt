package com.fendalio.libtravel.utils.retrofit

/**
 * Base URLs of the servers the app talks to. Each one is read from a system property on every
 * access, so it can be pointed elsewhere before the first request. Every value must end with "/".
 */
object ServerSettings {

    private const val DEFAULT_URL = "http://127.0.0.1:8787/"

    val apiBaseUrl: String
        get() = System.getProperty("libtravel.api.url", DEFAULT_URL)

    val covidCountriesBaseUrl: String
        get() = System.getProperty("libtravel.covid.countries.url", DEFAULT_URL)

    val covidDayWiseBaseUrl: String
        get() = System.getProperty("libtravel.covid.daywise.url", DEFAULT_URL)

    val paymentBaseUrl: String
        get() = System.getProperty("libtravel.payment.url", DEFAULT_URL)

}
