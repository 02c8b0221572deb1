package com.fendalio.libtravel.utils

import android.content.Context
import android.net.ConnectivityManager

import com.fendalio.libtravel.R

object NetworkUtil {

    /**
     * Without an active connection this returns R.string.no_internet_is_available, the text
     * InternetConnectionReceiver compares with. Otherwise it names the connection type.
     */
    fun getConnectivityStatusString(context: Context): String? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork == null || !activeNetwork.isConnected) {
            return context.getString(R.string.no_internet_is_available)
        }
        return when (activeNetwork.type) {
            ConnectivityManager.TYPE_WIFI -> "Wifi enabled"
            ConnectivityManager.TYPE_MOBILE -> "Mobile data enabled"
            else -> "Connected"
        }
    }
}
