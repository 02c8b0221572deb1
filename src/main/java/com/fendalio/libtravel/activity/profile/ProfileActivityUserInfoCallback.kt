package com.fendalio.libtravel.activity.profile

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ProfileChildModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.SharedPreferencesKey

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the profile screen from the check_user reply,
 * {"Check User": [{"error", "parent_id", "id", "name", "email", "dob", "profile", "gender",
 * "passport_number"}, ...]}. The entry with an empty parent_id is the signed-in user; every other
 * entry becomes a row of the child list. progress says whether getUserInfo opened a progress
 * dialog that must be closed here.
 */
class ProfileActivityUserInfoCallback(private val progress: Boolean, private val activity: ProfileActivity) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            if (progress)
                Alert.dismissDialog()
            val jsonArr = JSONObject(response.body()!!.string()).getJSONArray("Check User")
            // The error flag is read from the first element only, as the other check_user readers
            // do.
            if (jsonArr.getJSONObject(0).getString("error") == "false") {
                for (i in 0 until jsonArr.length()) {
                    val entry = jsonArr.getJSONObject(i)
                    if (entry.getString("parent_id").isEmpty()) {
                        activity.findViewById<TextView>(R.id.tvUserName).text = entry.getString("name")
                        // The entry carries no phone, so the stored one is shown.
                        activity.findViewById<TextView>(R.id.tvPhone).text =
                            activity.prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)
                        activity.findViewById<TextView>(R.id.tvEmail).text = entry.getString("email")
                        activity.findViewById<TextView>(R.id.tvGender).text = entry.getString("gender")
                        activity.findViewById<TextView>(R.id.tvDOB).text = entry.getString("dob")
                        activity.findViewById<TextView>(R.id.tvPassportNumber).text =
                            entry.getString("passport_number")
                        if (entry.getString("profile").isNotEmpty()) {
                            activity.findViewById<ProgressBar>(R.id.pbProfile).visibility = View.VISIBLE
                            Glide.with(activity)
                                .load(entry.getString("profile"))
                                .listener(ProfilePicRequestListener(activity))
                                .into(activity.findViewById<ImageView>(R.id.rivProImage))
                        }
                    } else {
                        activity.childList.add(
                            ProfileChildModel(
                                entry.getString("id"),
                                "",
                                entry.getString("name"),
                                entry.getString("dob"),
                                entry.getString("gender"),
                                entry.getString("profile")
                            )
                        )
                    }
                }
                activity.setChildAdapter()
            }
        } catch (e: Exception) {
        }
    }

    // Only the progress dialog is closed; the screen keeps what it showed.
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (progress)
            Alert.dismissDialog()
    }

}
