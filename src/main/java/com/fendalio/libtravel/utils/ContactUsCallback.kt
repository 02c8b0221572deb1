package com.fendalio.libtravel.utils

import android.content.Context
import com.fendalio.libtravel.R
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to Alert.callContactUsAPI: {"Contact Us": {"error", "message"}}. The message is shown as
 * information when error is "false", otherwise as an error.
 */
class ContactUsCallback(private val context: Context) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            // Dismisses the progress dialog that callContactUsAPI opened.
            Alert.dismissDialog()
            val contactUsObj = JSONObject(response.body()!!.string()).getJSONObject("Contact Us")
            if (contactUsObj.getString("error") == "false") {
                Alert.showNameAlertDialog(context, contactUsObj.getString("message"))
            } else {
                Alert.showErrorAlertDialog(context, contactUsObj.getString("message"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Alert.dismissDialog()
        Alert.showToast(context, context.getString(R.string.something_went_wrong))
    }

}
