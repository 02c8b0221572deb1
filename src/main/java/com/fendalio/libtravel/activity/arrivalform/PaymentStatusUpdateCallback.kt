package com.fendalio.libtravel.activity.arrivalform

import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the finish dialog only when the server reports no error and this callback was created for
 * the successful payment status. Otherwise nothing is shown, also for an error status or an
 * unreadable reply.
 */
class PaymentStatusUpdateCallback(private val paymentStatus: String, private val activity: AddArrivalFormActivity) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            val jsonObject = JSONObject(response.body()?.string().toString())
            if (!jsonObject.getBoolean("error")) {
                if (paymentStatus == activity.getString(R.string.successful))
                    Alert.showFinishFormDialog(activity.context, jsonObject.getString("message"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }

}
