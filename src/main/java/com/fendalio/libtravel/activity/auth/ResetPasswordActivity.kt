/*
 * Shows a password reset screen for one phone number, with a header holding the user's picture,
 * name, phone and id, and posts the new password to the server. onCreate sets the layout, then
 * initViews fills the header and setClickListener wires the back row and submit button to onClick.
 * The header comes from intent extras when a "profile" extra is present, otherwise from
 * PrefManager when a user id is stored. On submit, onClick validates both fields and then calls
 * resetPassword, which sends the phone shown in tvPhoneNumber and parses the JSON reply. onResume
 * applies light or dark colours and registers the connectivity receiver, which onPause
 * unregisters, so these two calls stay paired.
 */
package com.fendalio.libtravel.activity.auth

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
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
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.makeramen.roundedimageview.RoundedImageView

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The activity itself, used as the context for dialogs, toasts, Glide and both preference
     * managers.
     */
    var context: Context = this@ResetPasswordActivity
    /**
     * Created in initViews during onCreate, so it already exists when onResume first registers it.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    /**
     * Read in onResume to pick the colour scheme; assigned in initViews, and reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager

    // Views of activity_reset_password, looked up on each access.
    private val btSubmit: Button get() = findViewById(R.id.btSubmit)
    private val etConfirmPassword: EditText get() = findViewById(R.id.etConfirmPassword)
    private val etPassword: EditText get() = findViewById(R.id.etPassword)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, because every view getter calls findViewById on this layout.
        setContentView(R.layout.activity_reset_password)
        initViews()
        setClickListener()

    }

    private fun setClickListener() {
        llBack.setOnClickListener(this)
        btSubmit.setOnClickListener(this)
    }

    /**
     * Shows a progress dialog and enqueues the request asynchronously; the callbacks dismiss it.
     * The phone comes from tvPhoneNumber's trimmed text, so it is whatever initViews displayed
     * last, while the password is sent untrimmed.
     */
    private fun resetPassword() {
        Alert.showProgressDialog(context)
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        val phone = tvPhoneNumber.text.toString().trim()
        val call = apiInterface.savePassword(phone , etPassword.text.toString())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    Alert.dismissDialog()
                    val body = response.body()
                    // A null body, as on a non-2xx response, becomes the text "null". That is not
                    // a JSON object, so JSONObject throws and the catch below shows the generic
                    // toast.
                    val jsonObject = JSONObject(body?.string().toString())
                    // Expects a reply shaped like {"Save Password": {"message": ..., "error":
                    // ...}}; a missing key throws JSONException, which the catch handles.
                    val savePasswordObj = jsonObject.getJSONObject("Save Password")
                    val message = savePasswordObj.getString("message")

                    // The server message is shown before the error flag is read, so it appears for
                    // both success and failure.
                    Alert.showToast(context, message)
                    val error = savePasswordObj.getString("error")
                    // getString turns a JSON boolean false into "false", so either a boolean or a
                    // string value passes this check.
                    if (error == "false"){
                        // These flags clear the current task and start Login in a new one, so Back
                        // cannot return to this screen after a successful reset.
                        val intent = Intent(context,LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }

                } catch (e: Exception) {
                    // Handles parse failures as well as a null or malformed body.
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                try {
                    // Called for network or conversion errors; any exception from dismissing or
                    // toasting is ignored.
                    Alert.dismissDialog()
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                } catch (e: Exception) {
                }
            }
        })
    }

    private fun initViews() {
        internetConnectionReceiver = InternetConnectionReceiver()
        tvTitle.text = getString(R.string.reset_password)
        Alert.setTextViewFonts(context, tvTitle)
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        // A missing extra gives null, which the TextView shows as empty text; both branches below
        // may overwrite it.
        tvPhoneNumber.text = intent.getStringExtra("phone")
        // The header's source is chosen here: extras when "profile" is present, else stored
        // preferences when a user id exists. If neither applies, only the phone extra is shown and
        // progressBar is never hidden.
        if (intent.hasExtra("profile")) {
            Glide.with(context).load(intent.getStringExtra("profile"))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on with its own handling of the failure or
                        // the loaded image on the target.
                        progressBar.visibility = View.GONE

                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {

                        progressBar.visibility = View.GONE
                        return false
                    }

                }).into(rivProImage)

            tvUsername.text = intent.getStringExtra("user_name")
            tvPhoneNumber.text = intent.getStringExtra("phone")
            tvUserId.text = intent.getStringExtra("user_id")
        } else {
            // Taken only when a non-empty USER_ID is stored.
            if (!prefManager.getPreferenceData(
                    SharedPreferencesKey.USER_ID
                ).isNullOrEmpty()
            ) {

                Glide.with(context).load(
                    prefManager.getPreferenceData(
                        SharedPreferencesKey.PROFILE_IMG
                    )
                ).listener(object : RequestListener<Drawable> {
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
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        progressBar.visibility = View.GONE
                        return false
                    }

                }).into(rivProImage)

                tvUsername.text =
                    prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)
                // Replaces the phone from the intent with the stored USER_PHONE, so resetPassword
                // sends the stored number on this path.
                tvPhoneNumber.text =
                    prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)
                // Shows LOGIN_USER_ID, which is a different key from the USER_ID tested above.
                tvUserId.text =
                    prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)
            }
        }
    }

    /**
     * Dispatches by view id; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> {
                onBackPressed()
            }

            R.id.btSubmit -> {
                // The keyboard is hidden before validation, so it is gone whatever the validation
                // shows.
                Alert.hideKeyBoard(this)
                // Receives the clicked view and both raw field texts; the request is sent only
                // when this returns true.
                if (Alert.checkSavePasswordValidations(
                        view,
                        context,
                        etPassword.text.toString(),
                        etConfirmPassword.text.toString()
                    )
                ) {
                    resetPassword() // submit and validations
                }
            }
        }
    }

    /**
     * Changes only the toolbar and status bar; llBase and the header text colours are left as they
     * are.
     */
    private fun setLightMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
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
        Alert.setStatusBarColorDarkMode(this)
    }

    override fun onResume() {
        super.onResume()
        // Any stored value other than Constants.LIGHT_MODE, including a missing one, selects dark
        // mode.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registered on every resume for connectivity broadcasts; onPause removes it each time.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // would throw IllegalArgumentException.
        unregisterReceiver(internetConnectionReceiver)
    }
}
