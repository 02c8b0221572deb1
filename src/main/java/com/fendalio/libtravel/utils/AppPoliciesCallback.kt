package com.fendalio.libtravel.utils

import android.content.Context
import com.fendalio.libtravel.R
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to Alert.getAppPolicies: {"App Policies": {"privacy_policy", "terms_and_conditions",
 * "useful_links", "prominent_disclosure_consent_requirement"}}, each an HTML text. The one matching
 * dialogType (a localized title) is shown in the policy dialog.
 */
class AppPoliciesCallback(private val dialogType: String, private val context: Context) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Dismisses the progress dialog that getAppPolicies opened.
        Alert.dismissDialog()
        try {
            val policies = JSONObject(response.body()!!.string()).getJSONObject("App Policies")
            // Any unrecognised type falls back to the terms, as the dialog title does.
            val key = when (dialogType) {
                context.getString(R.string.privacy_policy) -> "privacy_policy"
                context.getString(R.string.useful_links) -> "useful_links"
                context.getString(R.string.prominent_disclosure_consent_requirement) -> "prominent_disclosure_consent_requirement"
                else -> "terms_and_conditions"
            }
            Alert.showPrivacyPolicyAndtermsConditions(context, policies.getString(key), dialogType)
        } catch (e: Exception) {
            Alert.showToast(context, context.getString(R.string.something_went_wrong))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Alert.dismissDialog()
        Alert.showToast(context, context.getString(R.string.something_went_wrong))
    }

}
