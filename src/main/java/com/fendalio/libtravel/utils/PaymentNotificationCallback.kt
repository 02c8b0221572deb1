package com.fendalio.libtravel.utils

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The payment notification is sent without waiting and without a dialog, so its reply is only
 * read and nothing is shown, whatever the outcome.
 */
class PaymentNotificationCallback : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            JSONObject(response.body()!!.string()).getJSONObject("Payment notification")
        } catch (e: Exception) {
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }

}
