/*
 * Sends a payment notification for a user, payment reference and amount through the Retrofit API,
 * showing a progress dialog while the call runs. The call is enqueued asynchronously, so this
 * function returns at once and the result arrives in one of the two callbacks, each of which
 * dismisses the dialog first.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun showPaymentNotification(
    context: Context,
    userId: String,
    paymentReferenceID: String,
    totalPaymentAmount: String
) {
    // The dialog stays up until onResponse or onFailure dismisses it.
    Alert.showProgressDialog(context)
    val userApi = APIClient.getClient().create(ApiInterface::class.java)
    val arrivalPortDeclareCall: Call<ResponseBody>
    arrivalPortDeclareCall =
        userApi.paymentNotification(userId, paymentReferenceID, totalPaymentAmount)
    arrivalPortDeclareCall.enqueue(object : Callback<ResponseBody?> {
        override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
            try {
                // The dialog is dismissed before the body is read, so a body or JSON error caught
                // below still closes it.
                Alert.dismissDialog()
                val responseString = response.body()!!.string()
                val jsonObject = JSONObject(responseString)
                jsonObject.getJSONObject("Payment notification")
            } catch (e: Exception) {
            }
        }

        // Runs when no HTTP response arrives at all, and shows a generic error toast.
        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            Alert.dismissDialog()
            val messageValue = context.getString(R.string.something_went_wrong)
            Alert.showToast(context, messageValue)
        }
    })
}
