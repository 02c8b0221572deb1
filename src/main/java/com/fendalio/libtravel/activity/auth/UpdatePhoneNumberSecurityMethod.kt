/*
 * Lets a user identify themselves by user ID or passport number plus date of birth before moving
 * on to change their phone number. onCreate inflates the layout and then calls initViews,
 * setClickListener and setCredentialTypeAdapter in that order, which builds the two-item
 * credential list and the dropdown. Picking a dropdown item sets credentialType and hint. A submit
 * that passes Alert's validation then goes to checkUserIdPassportAPI, which on success opens
 * UpdatePhoneNumberActivity with the returned phone, profile, user_name and user_id. onResume
 * applies light or dark colors and registers the connectivity receiver, and onPause unregisters
 * it, so the two stay paired.
 */
package com.fendalio.libtravel.activity.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.hbb20.CountryCodePicker

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdatePhoneNumberSecurityMethod : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {
    /**
     * Created in initViews during onCreate, registered in onResume and unregistered in onPause, so
     * it is always initialized before the first registration.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager
    var context: Context = this
    /**
     * Filled in initViews with the user ID label at index 0 and the passport label at index 1; the
     * item listener maps positions to API types by this order.
     */
    var credentialTypeList = ArrayList<String>()
    /**
     * Plain label of the selected credential type, passed to validation; stays empty until the
     * user picks an item.
     */
    var hint = ""
    lateinit var emailList: ArrayList<String>
    /**
     * Type sent to the API, either "user_id" or "passport"; it stays empty until a dropdown item
     * is chosen, so an early submit validates with an empty type.
     */
    var credentialType: String = ""

    // Views of activity_update_phone_number_security_method, looked up on each access.
    private val actCredentialType: AutoCompleteTextView get() = findViewById(R.id.actCredentialType)
    private val btSubmit: Button get() = findViewById(R.id.btSubmit)
    private val ccp: CountryCodePicker get() = findViewById(R.id.ccp)
    private val etCredential: EditText get() = findViewById(R.id.etCredential)
    private val etDOB: EditText get() = findViewById(R.id.etDOB)
    private val ivCredentialTypeDropDown: ImageView get() = findViewById(R.id.ivCredentialTypeDropDown)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val rlMain: RelativeLayout get() = findViewById(R.id.rlMain)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val tvPhoneVerificationMessage: TextView get() = findViewById(R.id.tvPhoneVerificationMessage)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone_number_security_method)
        // Must run before setCredentialTypeAdapter, which reads credentialTypeList[0] and would
        // throw on an empty list.
        initViews()
        setClickListener()
        setCredentialTypeAdapter()
    }

    private fun setClickListener() {
        llBack.setOnClickListener(this)
        btSubmit.setOnClickListener(this)
        ivCredentialTypeDropDown.setOnClickListener(this)
        // Touching the text field itself opens the dropdown through onTouch, not only the arrow
        // icon.
        actCredentialType.setOnTouchListener(this)
    }

    private fun initViews() {
        internetConnectionReceiver = InternetConnectionReceiver()
        tvTitle.text = getString(R.string.update_phone_number)
        Alert.setTextViewFonts(context, tvTitle)
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        ccp.detectSIMCountry(true)
        emailList = ArrayList<String>()
        credentialTypeList.add(getString(R.string.user_id))
        credentialTypeList.add(getString(R.string.passport_number))
        etDOB.setOnClickListener(this)
    }

    private fun setCredentialTypeAdapter() {
        // The first hint is the bare label; item clicks later prefix it with R.string.enter.
        etCredential.hint = credentialTypeList[0]
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, credentialTypeList)
        actCredentialType!!.setAdapter(adapter)
        actCredentialType!!.setOnItemClickListener { _, _, position, _ ->
            etCredential.clearFocus()
            // Clearing the text stops a value typed for one credential type from being submitted
            // as the other.
            etCredential.setText("")
            Alert.hideKeyBoard(context as Activity)
            // hint keeps the label without the R.string.enter prefix, while the field shows the
            // prefixed version.
            hint = credentialTypeList[position]
            etCredential.hint = getString(R.string.enter) + " " + credentialTypeList[position]
            if (etCredential.visibility == View.GONE) etCredential.visibility = View.VISIBLE
            if (etDOB.visibility == View.GONE) etDOB.visibility = View.VISIBLE
            if (btSubmit.visibility == View.GONE) btSubmit.visibility = View.VISIBLE
            // Position 0 maps to "user_id" and any other position maps to "passport". Passport
            // input also capitalizes every character.
            if (position == 0) {
                credentialType = "user_id"
                etCredential.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                credentialType = "passport"
                etCredential.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // The API call runs only when validation returns true; the fields are read and trimmed
            // again for the request.
            R.id.btSubmit -> {if (Alert.checkUpdatePhoneNumberValidations(
                    v,
                    context,
                    credentialType,
                    etCredential.text.toString().trim(),
                    etDOB.text.toString().trim(),
                    hint))
                checkUserIdPassportAPI(etCredential.text.toString().trim(), etDOB.text.toString().trim(), credentialType)
            }
            R.id.llBack -> {
                onBackPressed()
            }
            R.id.etDOB -> {
                // Any exception from the date picker is swallowed, so a failed tap leaves etDOB
                // unchanged.
                try {
                    Alert.showDatePicker(context, etDOB, 18, false)
                } catch (ignore: Exception) {
                }
            }
            R.id.ivCredentialTypeDropDown -> {
                actCredentialType.showDropDown()
            }
        }
    }

    /**
     * Shows a progress dialog, then enqueues the request asynchronously; both callbacks dismiss
     * the dialog before doing anything else.
     */
    private fun checkUserIdPassportAPI(user_id_or_passport: String, dob: String, type: String) {
        Alert.showProgressDialog(context)
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call: Call<ResponseBody> = apiService.checkUserPassportORUserId(user_id_or_passport, dob, type)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                Alert.dismissDialog()
                try {
                    // A null body turns into the string "null", which JSONObject rejects, so that
                    // case ends in the catch toast. The result is read from the nested "Check
                    // User" object.
                    val jsonObject =
                        JSONObject(response.body()?.string().toString()).getJSONObject("Check User")
                    // error is compared as the string "false"; any other value shows the server's
                    // message instead.
                    if (jsonObject.getString("error") == "false") {
                        // Each extra uses getString, so a missing key throws and falls through to
                        // the generic toast instead of opening the next screen.
                        startActivity(
                            Intent(
                                context,
                                UpdatePhoneNumberActivity::class.java
                            ).putExtra("phone", jsonObject.getString("phone"))
                                .putExtra("profile", jsonObject.getString("profile"))
                                .putExtra("user_name", jsonObject.getString("user_name"))
                                .putExtra("user_id", jsonObject.getString("user_id"))
                        )
                    } else {
                        Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                }
            }

            // Network or conversion failures get the same generic toast as a malformed response.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, context.getString(R.string.something_went_wrong))
            }
        })
    }

    private fun setStatusBarColorDarkMode() {
        val window = window
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect, and
        // clearing translucency stops the bar from overlaying content.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorToolbarDark)
    }

    private fun setStatusBarColorLightMode() {
        val window = window
        // Same flag setup as the dark variant; only the color differs.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorAccent)
    }

    private fun setLightMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        rlMain.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        tvPhoneVerificationMessage.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        setStatusBarColorLightMode()
    }

    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        rlMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvPhoneVerificationMessage.setTextColor(resources.getColor(R.color.colorWhite))
        setStatusBarColorDarkMode()
    }

    override fun onResume() {
        super.onResume()
        // Only an exact LIGHT_MODE match selects light mode; any other stored value goes dark.
        // Running this in onResume reapplies the mode after returning from another screen.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Each onResume registration is balanced by the unregister in onPause.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here is paired with onResume, so the receiver is only active while the
        // screen is in the foreground.
        unregisterReceiver(internetConnectionReceiver)
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Opens the dropdown on every touch event the field receives.
        if (v?.id == R.id.actCredentialType) actCredentialType!!.showDropDown()
        // Returns the activity's own onTouchEvent result instead of true, so whether the field
        // also handles the touch depends on that result.
        return super.onTouchEvent(event)
    }
}
