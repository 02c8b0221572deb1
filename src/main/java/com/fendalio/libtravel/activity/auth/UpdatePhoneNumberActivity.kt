/*
 * Lets a signed-in user see their profile and submit a new phone number. onCreate inflates the
 * layout and fills the header from launch extras or from stored preferences. It also wires the
 * back and submit buttons to onClick. Submitting validates the typed number, joins it to the
 * picked country code and posts it through the Retrofit ApiInterface. When the response reports
 * success, the new number and code are written back to PrefManager and the user is sent to a fresh
 * dashboard task. onResume applies the stored light or dark theme and registers a connectivity
 * receiver that onPause unregisters, so those two calls must stay paired.
 */
package com.fendalio.libtravel.activity.auth

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.hbb20.CountryCodePicker
import com.makeramen.roundedimageview.RoundedImageView

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @package com.fendalio.libtravel.activity.auth
 * Screen - User update phone number.
 */

class UpdatePhoneNumberActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Captured at construction; the Glide, preference and toast calls below use this activity as
     * their context.
     */
    var context: Context = this
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager

    /**
     * Created once in initViews and registered only between onResume and onPause; unregistering it
     * without a prior registration would throw IllegalArgumentException.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver

    // Views of activity_update_phone_number, looked up on each access.
    private val btSubmit: Button get() = findViewById(R.id.btSubmit)
    /**
     * Supplies the leading plus sign and dialing code that callUpdatePhoneNumber joins to
     * etPhone's digits.
     */
    private val ccpUpdatePhoneNumber: CountryCodePicker get() = findViewById(R.id.ccpUpdatePhoneNumber)
    private val etPhone: EditText get() = findViewById(R.id.etPhone)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val llBase: LinearLayout get() = findViewById(R.id.llBase)
    private val progressBar: ProgressBar get() = findViewById(R.id.progressBar)
    private val rivProImage: RoundedImageView get() = findViewById(R.id.rivProImage)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val tvPhoneNumber: TextView get() = findViewById(R.id.tvPhoneNumber)
    private val tvPhoneNumberTitle: TextView get() = findViewById(R.id.tvPhoneNumberTitle)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)
    private val tvUserId: TextView get() = findViewById(R.id.tvUserId)
    private val tvUseridTitle: TextView get() = findViewById(R.id.tvUseridTitle)
    private val tvUsername: TextView get() = findViewById(R.id.tvUsername)
    private val tvUsernameTitle: TextView get() = findViewById(R.id.tvUsernameTitle)

    /**
     * Sets up the layout, views and click listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before initViews because every view property resolves through
        // findViewById on this layout.
        setContentView(R.layout.activity_update_phone_number)
        initViews()
        setClickListener()
    }

    /**
     * @see OnClickListener
     * Adding the click listener.
     */
    private fun setClickListener() {
        llBack.setOnClickListener(this)
        btSubmit.setOnClickListener(this)
    }

    /**
     * @see InternetConnectionReceiver
     * Initiate objects
     */
    private fun initViews() {

        // Built here so the instance exists before the first onResume registers it.
        internetConnectionReceiver = InternetConnectionReceiver()

        tvTitle.text = getString(R.string.update_phone_number)
        Alert.setTextViewFonts(context, tvTitle)

        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)

        // Filled from the extra first; both branches below overwrite it when they run, so this
        // value only survives when there is neither a profile extra nor a stored user id.
        tvPhoneNumber.text = intent.getStringExtra("phone")
        // Launch extras take priority: a caller passing a profile image also supplies the name,
        // phone and user id shown, and stored preferences are not read.
        if (intent.hasExtra("profile")) {
            Glide.with(context)
                .load(intent.getStringExtra("profile"))
                .listener(object : RequestListener<Drawable> {
                    // Both callbacks hide the spinner and return false, which lets Glide go on
                    // with its own handling of the result for rivProImage.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?, target: Target<Drawable>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        progressBar.visibility = View.GONE
                        return false
                    }

                })
                .into(rivProImage)

            tvUsername.text = intent.getStringExtra("user_name")
            tvPhoneNumber.text = intent.getStringExtra("phone")
            tvUserId.text = intent.getStringExtra("user_id")
        } else {
            // Without a profile extra, the header comes from stored login data, but only when a
            // user id is saved; otherwise the image, name and id stay as the layout defines them.
            if (!prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).isNullOrEmpty()) {
                Glide.with(context)
                    .load(prefManager.getPreferenceData(SharedPreferencesKey.PROFILE_IMG))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBar.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?, model: Any?, target: Target<Drawable>?,
                            dataSource: DataSource?, isFirstResource: Boolean
                        ): Boolean {
                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into(rivProImage)

                tvUsername.text = prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)
                tvPhoneNumber.text = prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)
                // The shown id comes from LOGIN_USER_ID, while the request in
                // callUpdatePhoneNumber sends USER_ID.
                tvUserId.text = prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)
            }
        }
    }

    /**
     * @see onClick
     * Implementation of click event
     */
    override fun onClick(view: View?) {
        // Dispatches on view id, so a null view or any id other than the two registered in
        // setClickListener does nothing.
        when (view?.id) {
            R.id.llBack -> {
                onBackPressed()
            }

            R.id.btSubmit -> {
                Alert.hideKeyBoard(this@UpdatePhoneNumberActivity)
                // The request is sent only when Alert.checkSubmitOTPValidations returns true for
                // the trimmed input; the clicked view and context are passed to it as well.
                if (Alert.checkSubmitOTPValidations(
                        view,
                        context,
                        etPhone.text.toString().trim()
                    )
                ) {
                    callUpdatePhoneNumber()
                }
            }
        }
    }

    /**
     * UPDATE PHONE NUMBER
     */
    private fun callUpdatePhoneNumber() {
        // The progress dialog opened here is closed by Alert.dismissDialog in both onResponse and
        // onFailure, so each way out of the call ends it.
        Alert.showProgressDialog(context)

        // Builds the full number by prefixing the picker's code: picker +91 and input " 9876543210
        // " give +919876543210, while countryCode holds +91 alone; both values are reused after
        // success.
        var phone = ccpUpdatePhoneNumber.selectedCountryCodeWithPlus + etPhone.text.toString()
            .trim()
        var countryCode = ccpUpdatePhoneNumber.selectedCountryCodeWithPlus

        // Retrofit runs the request off the main thread and delivers onResponse or onFailure back
        // on it, where the views and toasts are touched.
        val call = APIClient.getClient().create(ApiInterface::class.java)
            .updatePhoneNumber(
                prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString(),
                phone,
                countryCode
            )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Alert.dismissDialog()
                try {
                    // A missing body becomes the string null, which JSONObject rejects. So empty
                    // or non-JSON responses, error responses without a body and a missing Update
                    // Phone key all fall to the catch block.
                    val result = JSONObject(response.body()?.string().toString())
                    val jsonObject = result.getJSONObject("Update Phone")
                    Alert.showLog("OtpResponse", jsonObject.toString())
                    // The server message is shown whether or not the update succeeded.
                    Alert.showToast(context, jsonObject.getString("message"))
                    // error is compared as a string, so only the exact text false counts as
                    // success; a JSON boolean false also passes because getString turns it into
                    // that text.
                    if (jsonObject.getString("error") == "false") {

                        // Stored before navigating so later screens read the new number and code
                        // from preferences.
                        prefManager.setPreferenceData(SharedPreferencesKey.USER_PHONE, phone)
                        prefManager.setPreferenceData(SharedPreferencesKey.USER_COUNTRY_CODE, countryCode)

                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the
                        // dashboard becomes its root and Back cannot return here.
                        startActivity(
                            Intent(context, DashboardActivity::class.java)
                                .addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                        )
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                }
            }

            // Network or conversion failures show the same generic message and leave stored data
            // untouched.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(
                    context,
                    context.getString(R.string.something_went_wrong)
                )
            }
        })
    }

    /**
     * @see setLightMode
     * @see setDarkMode
     * Method To set Light/Dark Mode
     */
    private fun setLightMode() {
        // Light mode only sets the toolbar and status bar; the other colors are not set here.
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this@UpdatePhoneNumberActivity)
    }

    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        llBase.setBackgroundColor(resources.getColor(R.color.colorAccent))

        tvUsername.setTextColor(resources.getColor(R.color.colorWhite))
        tvPhoneNumber.setTextColor(resources.getColor(R.color.colorWhite))
        tvUserId.setTextColor(resources.getColor(R.color.colorWhite))
        tvUseridTitle.setTextColor(resources.getColor(R.color.colorWhite))
        tvPhoneNumberTitle.setTextColor(resources.getColor(R.color.colorWhite))
        tvUsernameTitle.setTextColor(resources.getColor(R.color.colorWhite))

        Alert.setStatusBarColorDarkMode(this@UpdatePhoneNumberActivity)

    }

    /**
     * @see onResume
     * @see onPause
     * Override method
     */
    override fun onResume() {
        super.onResume()
        // Set Light/Dark Mode
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registered for the connectivity change action each time the screen becomes visible; the
        // matching unregister in onPause keeps a single registration at a time.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }
}
