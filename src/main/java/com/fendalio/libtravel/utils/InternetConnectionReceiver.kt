/*
 * Runs on each connectivity broadcast and shows an alert only when NetworkUtil's status text
 * equals the no_internet_is_available string. Any exception inside, including one from the !! on a
 * null status, is caught and dropped.
 */
package com.fendalio.libtravel.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fendalio.libtravel.R

class InternetConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            var status: String = NetworkUtil.getConnectivityStatusString(context)!!

            // An empty status becomes the no_internet_connection text, which triggers the alert
            // only if that resource has the same text as no_internet_is_available.
            status = if (status.isEmpty())
                context.getString(R.string.no_internet_connection)
            else
                status

            if (status == context.getString(R.string.no_internet_is_available)) {
                Alert.alertDialog(context, context.getString(R.string.no_internet_is_available))
            }

        } catch (e: Exception) {

        }

    }


}
