/*
 * Checks a one-time code on the device itself. The expected code is held in otp, taken either from
 * the launching intent or from the server's reply when sendOtp asks for a new one, and btVerify
 * compares the typed text with it. Resend calls sendOtp again and replaces otp with the newest
 * code. A match starts a check_user lookup by phone, which only adds optional extras before
 * ResetPasswordActivity opens. The connectivity receiver is registered in onResume and
 * unregistered in onPause, so those two calls must stay paired.
 */
package com.fendalio.libtravel.activity.auth

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Password recovery, step two. The code comes in the "otp" extra when it went by email; by phone
 * it is asked for here (reset_password with type "phonenumber"). The right code opens
 * ResetPasswordActivity for the number in "userExistPhoneNumber".
 */
class OTPActivity : AppCompatActivity(), View.OnClickListener {

    var context: Context = this@OTPActivity
    lateinit var modePrefManager: ModePrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    /**
     * The Retrofit service is created when the activity object is constructed, before onCreate
     * runs.
     */
    val apiServices: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)
    /**
     * Empty means no code is known yet. Verify rejects every entry while it is empty, so nothing
     * can match before a code arrives.
     */
    var otp: String = ""

    private val etOtp: EditText get() = findViewById(R.id.etOtp)
    private val tvOtpMessage: TextView get() = findViewById(R.id.tvOtpMessage)
    private val tvResendOtp: TextView get() = findViewById(R.id.tvResendOtp)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        modePrefManager = ModePrefManager(context)
        internetConnectionReceiver = InternetConnectionReceiver()
        Alert.setTextViewFonts(context, tvTitle)
        Alert.setTextViewFonts(context, findViewById(R.id.btVerify))
        // The address or number the code went to is appended, after a space, to the message text
        // that comes from the layout.
        tvOtpMessage.append(" " + intent.getStringExtra("value"))
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btVerify).setOnClickListener(this)
        tvResendOtp.setOnClickListener(this)
        // When the extra is present, no request is made on opening; otherwise a code is requested
        // at once.
        if (intent.hasExtra("otp")) {
            otp = intent.getStringExtra("otp").toString()
        } else {
            sendOtp()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.tvResendOtp -> sendOtp()
            R.id.btVerify -> {
                Alert.hideKeyBoard(this)
                // trim drops spaces around the typed code, and the comparison is otherwise exact:
                // an expected "4821" accepts " 4821 " but not "482".
                if (otp.isNotEmpty() && etOtp.text.toString().trim() == otp) {
                    openResetPassword()
                } else {
                    Alert.showToast(context, getString(R.string.invalid_otp))
                }
            }
        }
    }

    // The same reset_password call ForgotPasswordActivity makes; it sends a new code to the
    // email address or phone number in "value" and returns it as "otp".
    private fun sendOtp() {
        Alert.showProgressDialog(context)
        // The arguments are the item to recover, lowercased with the default locale (so "Password"
        // becomes "password"), the recovery way, and the destination value. A missing extra
        // becomes the text "null".
        apiServices.forgotPswdUserIdRecoverApi(
            intent.getStringExtra("likeToRecover").toString().lowercase(Locale.getDefault()),
            intent.getStringExtra("recoverWay").toString(),
            intent.getStringExtra("value").toString()
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    // A reply that cannot be parsed ends in the empty catch, so otp keeps whatever
                    // value it had before.
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    // The flag is compared as the string "false". Any other value shows the server
                    // message in a dialog and leaves the current code unchanged.
                    if (jsonObject.getString("error") == "false") {
                        // This overwrites the previous code, so after a resend only the newest
                        // code is accepted.
                        otp = jsonObject.getString("otp")
                        Alert.showToast(context, jsonObject.getString("message"))
                    } else {
                        Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    // ResetPasswordActivity shows the user's photo, name and user ID only when "profile" is put,
    // so they are looked up by phone (check_user, with no user ID known yet). The new password
    // is saved for "phone" either way.
    private fun openResetPassword() {
        // The phone number comes from the launching intent; verifying the code does not check that
        // this extra is present.
        val phone = intent.getStringExtra("userExistPhoneNumber").toString()
        val resetIntent = Intent(context, ResetPasswordActivity::class.java).putExtra("phone", phone)
        Alert.showProgressDialog(context)
        apiServices.callCheckPhoneNbr(phone, "").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    val userArray = JSONObject(response.body()?.string().toString()).getJSONArray("Check User")
                    // Only the first element's error flag decides whether any entry is read.
                    if (userArray.getJSONObject(0).getString("error") == "false") {
                        // Every entry with an empty parent_id puts its extras, and putExtra
                        // replaces earlier values, so if several such entries exist the last one
                        // wins.
                        for (i in 0 until userArray.length()) {
                            val user = userArray.getJSONObject(i)
                            if (user.getString("parent_id").isNullOrEmpty()) {
                                val userName = user.getString("name")
                                val userId = user.getString("user_id")
                                resetIntent.putExtra("profile", user.getString("profile"))
                                    .putExtra("user_name", userName).putExtra("user_id", userId)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                // This call sits outside the try, so the reset screen opens after any reply, even
                // one that cannot be parsed, just without the profile extras. A network failure
                // does not open it.
                startActivity(resetIntent)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * This only sets the toolbar and status bar. It does not restore the background or text
     * colours that setDarkMode changes.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
    }

    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvOtpMessage.setTextColor(resources.getColor(R.color.colorWhite))
        tvResendOtp.setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }

    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            setDarkMode()
        } else {
            setLightMode()
        }
        // The receiver is active only while the screen is in the foreground, matching the
        // unregister in onPause.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }
}
