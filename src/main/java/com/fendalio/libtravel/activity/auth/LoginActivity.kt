/*
 * Runs the login screen, where the user picks phone or user ID as the credential type, enters a
 * password and submits. login() sends the credential through ApiInterface; on success it stores
 * the account holder's profile and a JSON list of linked child entries in PrefManager, registers a
 * push token through addToken and opens DashboardActivity. isRememberMeChecked is toggled by the
 * fingerprint icon and decides whether a successful login keeps the password and turns the
 * fingerprint flag on. When that flag is on, onResume refills the form from preferences and starts
 * fingerprint authentication, which skips to the dashboard when a saved password exists. A
 * contact-us dialog shares the fields tvFileName, contactFile and etMessage with the image-picker
 * callback and the text watcher, and hands its inputs to Alert.callContactUsAPI.
 */
package com.fendalio.libtravel.activity.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.dhaval2404.imagepicker.ImagePicker
import com.hbb20.CountryCodePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.DefaultErrorActivity
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.MarshmallowPermissions
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.RememberMe
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.File
import java.util.ArrayList

import me.aflak.libraries.callback.FingerprintCallback
import me.aflak.libraries.view.Fingerprint

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own touch and click listener, and onClick and onTouch dispatch on view id. A view
 * passed to setOnClickListener(this) needs a branch in onClick, or its clicks do nothing.
 */
class LoginActivity : AppCompatActivity(), View.OnTouchListener, View.OnClickListener {
    /**
     * Bound in initViews. onResume attaches its callback and starts authentication, and the submit
     * and sign-up branches of onClick cancel it.
     */
    lateinit var fingerprint: Fingerprint
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    /**
     * Created only by showFingerPrintDialog. The success callback dismisses it, so onResume shows
     * the dialog before calling authenticate, which keeps this lateinit field set by the time the
     * callback runs.
     */
    lateinit var fingerPrintDialog: Dialog
    /**
     * Rebuilt from scratch each time the contact-us link is tapped.
     */
    lateinit var contactUsDialog: Dialog
    /**
     * Index 0 holds the phone label and index 1 the user ID label. The dropdown handler maps
     * position to loginType by this order, so reordering the list changes which position means
     * phone.
     */
    lateinit var loginTypeStringList: ArrayList<String>
    lateinit var marshmallowPermissions: MarshmallowPermissions
    /**
     * Bound in showContactUsDialog; setMessageTextWatcher reads it together with tvMessageWord, so
     * the watcher can only be attached after both are found.
     */
    lateinit var etMessage: EditText
    lateinit var tvMessageWord: TextView
    lateinit var llPrivacyPolicyLogin: LinearLayout
    lateinit var privacyPolicyDialog: Dialog
    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    var apiInterface: ApiInterface? = null
    /**
     * Holds the most recent login request; each login() call replaces it.
     */
    var call: Call<ResponseBody>? = null

    /**
     * The same object as the activity, used as the Context inside listeners and network callbacks.
     */
    var context: Context = this@LoginActivity
    /**
     * Set to true by onResume when the fingerprint flag is enabled, and flipped by the fingerprint
     * icon. The success path of login reads it to decide whether the password and fingerprint flag
     * are kept.
     */
    var isRememberMeChecked: Boolean = false
    /**
     * Filled during login from the entry whose parent_id is empty, then passed to addToken. It
     * stays "" if no entry qualifies.
     */
    var parent_id: String = ""
    var token: String = ""
    /**
     * Either "phone" or "user_id". It is sent to the server and also decides whether login
     * prefixes the credential with the country code.
     */
    var loginType: String = "phone"

    val REQUEST_IMAGE = 100
    lateinit var tvChooseFile: TextView
    lateinit var part: MultipartBody.Part
    lateinit var tvFileName: TextView
    /**
     * Null until an image is picked. The picker callback sets it and the contact-us submit passes
     * it along, null included. It is not reset when the dialog is rebuilt.
     */
    var contactFile: File? = null

    /**
     * Registered while the activity is being constructed, as the activity result API requires
     * registration before the activity starts. The camera choice and the gallery choice both
     * launch through it.
     */
    private val startForProfileImageResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val resultCode = result.resultCode
            val data = result.data
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        // Takes the path part of the returned uri as a file path. The !! throws if
                        // the result intent carries no uri.
                        val fileUri = data.data!!
                        contactFile = File(fileUri.path)
                        tvFileName.text = contactFile?.name
                    }
                }
                // The picker reports its own failure with this code, and getError reads the
                // message out of the result intent.
                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
            // Runs for every outcome. It closes the progress dialog that the camera choice opens
            // before launching.
            Alert.dismissDialog()
        }

    /**
     * The order matters. initViews fills loginTypeStringList and binds llPrivacyPolicyLogin, and
     * setClickListener and setLoginTypeAdapter both read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
        setClickListener()
        setLoginTypeAdapter()
        setBottomVisibility()
    }

    private fun initViews() {
        // Builds the Retrofit service that login and addToken both call through.
        apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        llPrivacyPolicyLogin = findViewById(R.id.llPrivacyPolicyLogin)
        internetConnectionReceiver = InternetConnectionReceiver()
        val ccp = findViewById<CountryCodePicker>(R.id.ccp)
        // Asks the country picker to preselect the country of the SIM card, so a phone login gets
        // a default prefix.
        ccp.detectSIMCountry(true)

        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        loginTypeStringList = ArrayList()
        fingerprint = findViewById(R.id.fingerprint)
        val llBack: LinearLayout = findViewById(R.id.llBack)
        // Hides the back control of the shared toolbar on this screen.
        llBack.visibility = View.GONE
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = getString(R.string.login)
        Alert.setTextViewFonts(context, findViewById(R.id.tvTitle))
        Alert.setButtonFonts(context, findViewById(R.id.btSubmit))
        // Added in the order the dropdown positions rely on: phone first, then user ID.
        loginTypeStringList.add(getString(R.string.phone))
        loginTypeStringList.add(getString(R.string.user_id))
    }

    /**
     * Hides the contact-us link while the soft keyboard is open and shows it again when the
     * keyboard closes. It judges this from how much of the root view lies below the visible window
     * frame.
     */
    private fun setBottomVisibility() {
        val rlMain : RelativeLayout = findViewById(R.id.llBase)
        // The listener runs on every layout pass of the root layout and is never removed.
        rlMain.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    rlMain.getWindowVisibleDisplayFrame(r)
                    val screenHeight = rlMain.getRootView().getHeight()

                    // Example: a root height of 2000 with a visible bottom of 1200 gives 800,
                    // which is above 300 (15% of 2000), so the link is hidden. A visible bottom of
                    // 1900 gives 100, so the link is shown.
                    val keypadHeight: Int = screenHeight - r.bottom

                    if (keypadHeight > screenHeight * 0.15) {
                        // keyboard is opened
                        findViewById<TextView>(R.id.tvContactUs).visibility = View.GONE
                    } else {
                        // keyboard is closed
                        findViewById<TextView>(R.id.tvContactUs).visibility = View.VISIBLE

                    }
                }
            })
    }

    /**
     * Rebuilds the dialog on each call and rebinds tvChooseFile, tvFileName, etMessage and
     * tvMessageWord. The picker callback and the text watcher therefore always work on the most
     * recently built dialog.
     */
    @SuppressLint("CutPasteId")
    private fun showContactUsDialog() {
        contactUsDialog = Dialog(context)
        contactUsDialog.setContentView(R.layout.contact_us_dialog)

        // A transparent window background with a full-screen layout lets the dialog layout draw
        // its own framing.
        contactUsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contactUsDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        contactUsDialog.window!!.attributes.gravity = Gravity.CENTER
        // Only these local views feed the submit handler; the rebound fields are what the picker
        // callback and watcher use.
        val btSubmitContactUs: Button = contactUsDialog.findViewById(R.id.btSubmitContactUs)
        val tvHeaderTitle: TextView = contactUsDialog.findViewById(R.id.tvHeaderTitle)
        val etEmailAddress: EditText = contactUsDialog.findViewById(R.id.etEmailAddress)
        val etName: EditText = contactUsDialog.findViewById(R.id.etName)
        val etPhoneNumber: EditText = contactUsDialog.findViewById(R.id.etPhoneNumber)
        etMessage = contactUsDialog.findViewById(R.id.etMessage)
        val imgCross: LinearLayout = contactUsDialog.findViewById(R.id.imgCross)
        val rlMain: RelativeLayout = contactUsDialog.findViewById(R.id.rlMain)
        val llMainContact: LinearLayout = contactUsDialog.findViewById(R.id.llMain)
        val tvUploadImageHead: TextView = contactUsDialog.findViewById(R.id.tvUploadImageHead)
        tvChooseFile = contactUsDialog.findViewById(R.id.tvChooseFile)
        tvFileName = contactUsDialog.findViewById(R.id.tvFileName)
        tvMessageWord = contactUsDialog.findViewById(R.id.tvMessageWord)
        val ccpContact: CountryCodePicker = contactUsDialog.findViewById(R.id.ccpContact)
        tvHeaderTitle.text = getString(R.string.contact_us)
        imgCross.setOnClickListener {
            contactUsDialog.dismiss()
        }
        // Routed to the tvChooseFile branch of onClick, which checks permissions before offering
        // camera or gallery.
        tvChooseFile.setOnClickListener(this)
        setMessageTextWatcher()

        // The dialog is dismissed and the API called only when Alert.checkContactUsValidations
        // accepts all four trimmed inputs; otherwise the dialog stays open.
        btSubmitContactUs.setOnClickListener(View.OnClickListener {
            if (Alert.checkContactUsValidations(
                    it,
                    context,
                    etName.text.toString().trim(),
                    etEmailAddress.text.toString().trim(),
                    etPhoneNumber.text.toString().trim(),
                    etMessage.text.toString().trim()
                )
            ) {
                // Hides the keyboard before dismissing the dialog, so it does not stay up over the
                // login screen.
                Alert.hideKeyBoard(this)
                contactUsDialog.dismiss()
                // The phone is sent with its country code prepended; for example, "+1" and
                // "5550100" become "+15550100".
                Alert.callContactUsAPI(
                    this,
                    etName.text.toString().trim(),
                    etEmailAddress.text.toString().trim(),
                    ccpContact.selectedCountryCodeWithPlus + etPhoneNumber.text.toString().trim(),
                    etMessage.text.toString().trim(),
                    contactFile
                )
            }
        })

        // Mode
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            // Restyled only when the stored mode equals DARK_MODE; otherwise the dialog keeps its
            // layout colours.
            rlMain.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            llMainContact.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvMessageWord.setTextColor(resources.getColor(R.color.colorWhite))
            tvUploadImageHead.setTextColor(resources.getColor(R.color.colorWhite))
        }
        contactUsDialog.show()
    }


    /**
     * Keeps the counter under the message box in step with what has been typed.
     */
    @SuppressLint("SetTextI18n")
    private fun setMessageTextWatcher() {
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current character count against 250; typing "hello" shows "5/250". The
                // watcher only displays this count.
                tvMessageWord.text = s.toString().length.toString() + "/250"
            }

        })

    }

    /**
     * Wires every clickable view on the main layout to onClick, and the login-type field's touches
     * to onTouch. It also sets how choosing a dropdown item reconfigures the credential field.
     */
    @SuppressLint("SetTextI18n")
    private fun setClickListener() {
        findViewById<AutoCompleteTextView>(R.id.actLoginType).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivLoginTypeDropDown).setOnClickListener(this)
        findViewById<Button>(R.id.btSubmit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSignUp).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCheckedFingerPrint).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        llPrivacyPolicyLogin.setOnClickListener(this)
        // The default hint is the phone label, matching the initial loginType of "phone".
        findViewById<EditText>(R.id.etLoginCredential).hint = loginTypeStringList[0]
        findViewById<AutoCompleteTextView>(R.id.actLoginType).onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                findViewById<EditText>(R.id.etLoginCredential).clearFocus()
                // Clears whatever was typed for the previous credential type.
                findViewById<EditText>(R.id.etLoginCredential).setText("")
                // The credential row is revealed the first time a type is chosen, if the layout
                // starts with it hidden.
                if (findViewById<RelativeLayout>(R.id.rlCredential).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.rlCredential).visibility = View.VISIBLE
                }
                // Position 0 selects a phone login: it shows the country picker and switches to a
                // phone keypad. Any other position switches to text input and hides the picker.
                if (position == 0) {
                    loginType = "phone"
                    findViewById<EditText>(R.id.etLoginCredential).hint =
                        loginTypeStringList[position]
                    findViewById<CountryCodePicker>(R.id.ccp).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.etLoginCredential).inputType =
                        InputType.TYPE_CLASS_PHONE

                } else {
                    findViewById<EditText>(R.id.etLoginCredential).inputType =
                        InputType.TYPE_CLASS_TEXT
                    findViewById<CountryCodePicker>(R.id.ccp).visibility = View.GONE
                    // Only position 1 changes loginType here. With the two-entry list, every
                    // position is covered by 0 or 1.
                    if (position == 1) {
                        loginType = "user_id"
                    }
                    findViewById<EditText>(R.id.etLoginCredential).hint =
                        loginTypeStringList[position]
                }
            }
    }

    /**
     * Builds a new adapter over loginTypeStringList. It is called from onCreate and again on each
     * touch of the field.
     */
    private fun setLoginTypeAdapter() {
        val adapterLoginType = ArrayAdapter<String>(
            this,
            android.R.layout.simple_dropdown_item_1line,
            loginTypeStringList
        )
        findViewById<AutoCompleteTextView>(R.id.actLoginType).setAdapter(adapterLoginType)
    }

    /**
     * When the fingerprint flag is enabled, this marks remember-me as on and refills the form from
     * stored user ID, country code and password. It then forces a user ID login and, if
     * fingerprint hardware is available, shows the dialog and starts listening. Mode styling and
     * receiver registration run on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (prefManager.getPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED)
                .equals(Constants.FINGER_PRINT_ENABLED) && prefManager.getPreferenceData(
                SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED
            ).equals(Constants.FINGER_PRINT_ENABLED)
        ) {
            // The grey tint marks remember-me as on; the icon toggle in onClick uses the same
            // colour for the same state.
            findViewById<ImageView>(R.id.ivCheckedFingerPrint).setColorFilter(
                resources.getColor(
                    R.color.colorTextlightgrey
                )
            )
            isRememberMeChecked = true
            RememberMe().setLoginData(
                context,
                findViewById(R.id.actLoginType),
                getString(R.string.user_id),
                findViewById(R.id.etLoginCredential),
                findViewById(R.id.ccp),
                prefManager.getPreferenceData(SharedPreferencesKey.USER_COUNTRY_CODE).toString(),
                prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID).toString(),
                findViewById(R.id.etPassword),
                prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_PASSWORD).toString()
            )
            findViewById<RelativeLayout>(R.id.rlCredential).visibility = View.VISIBLE
            // Matches the user ID label that RememberMe was given above, so the refilled form and
            // loginType agree.
            loginType = "user_id"
            if (Fingerprint.isAvailable(context)) {
                showFingerPrintDialog()
                fingerprint.callback(object : FingerprintCallback {
                    override fun onAuthenticationSucceeded() {
                        // Fingerprint success opens the dashboard only when a password was saved
                        // by an earlier remembered login. Otherwise a successful scan does
                        // nothing.
                        if (!prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_PASSWORD).isNullOrEmpty()) {
                            try {
                                fingerPrintDialog.dismiss()
                                val intent = Intent(context, DashboardActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // A failed scan has no handling here, and the dialog stays up.
                    override fun onAuthenticationFailed() {

                    }

                    override fun onAuthenticationError(errorCode: Int, error: String) {
                        // Errors are toasted only when the library supplies a non-empty message.
                        if (error.length != 0) Alert.showToast(context, error)
                    }
                })
                fingerprint.authenticate()
            }
        }
        // Any stored mode other than LIGHT_MODE, including an unset one, gets the dark styling.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Paired with the unregister in onPause, so each resume adds the receiver exactly once.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    private fun setLightMode() {
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Recolours the main screen's background, toolbar and text links for dark mode, then asks
     * Alert to set the dark status bar.
     */
    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorBackgroundActivity))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<TextView>(R.id.tvRememberMeChecked).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvnewUser).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSignup).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvContactUs).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPrivacyPolicyLogin).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvForgotPassword).setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Shows a progress dialog and sends the credential, loginType and password asynchronously. The
     * success path saves the session and opens the dashboard, a server-reported error shows its
     * message, and a parse problem opens DefaultErrorActivity.
     */
    private fun login() {
        Alert.showProgressDialog(context)
        // A phone login sends the country code plus the trimmed number; for example, "+1" and
        // "5550100" send "+15550100". A user ID login sends the trimmed text as is. The password
        // is sent untrimmed in both cases.
        if (loginType.equals("phone")) {
            call = apiInterface?.login(
                findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + findViewById<EditText>(
                    R.id.etLoginCredential
                ).text.toString().trim(),
                loginType,
                findViewById<EditText>(R.id.etPassword).text.toString()
            )
        } else {
            call = apiInterface?.login(
                findViewById<EditText>(R.id.etLoginCredential).text.toString().trim(),
                loginType,
                findViewById<EditText>(R.id.etPassword).text.toString()
            )
        }
        // On Android, Retrofit delivers these callbacks on the main thread, so they can touch
        // views directly.
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body becomes the text "null", which JSONObject rejects. The catch
                    // below then handles it.
                    val jsonResp = JSONObject(response.body()?.string().toString())
                    Alert.dismissDialog()
                    Alert.showLog("JsonObject", jsonResp.toString())
                    // Expects the array "Mychart Login". Only its first entry's "error" field
                    // decides success, and on failure that entry's "message" is what gets shown.
                    val myChartLoginArray: JSONArray = jsonResp.getJSONArray("Mychart Login")
                    var child = JSONArray()
                    if (myChartLoginArray.getJSONObject(0).getString("error").equals("false")) {
                        // Kept only for a remembered login, whose form onResume fills with it.
                        prefManager.setPreferenceData(
                            SharedPreferencesKey.LOGIN_PASSWORD,
                            if (isRememberMeChecked) findViewById<EditText>(R.id.etPassword).text.toString().trim() else ""
                        )
                        // Splits the entries: one with an empty parent_id is the account holder
                        // and is written to preferences field by field. Every other entry becomes
                        // a child record. For three entries where one has an empty parent_id, the
                        // profile comes from that one and the child array holds two. If several
                        // entries have an empty parent_id, the last one wins.
                        for (j in 0 until myChartLoginArray.length()) {
                            val childObj = myChartLoginArray.getJSONObject(j)
                            // getString throws when a key is missing, which lands in the catch and
                            // opens DefaultErrorActivity.
                            if (childObj.getString("parent_id").isNullOrEmpty()) {
                                parent_id = childObj.getString("id")
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.REFERRAL_CODE,
                                    childObj.getString("referral_code").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_ID, childObj.getString("id").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_NAME,
                                    childObj.getString("name").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_EMAIL,
                                    childObj.getString("email").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_CASE_ID,
                                    childObj.getString("case_id").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.LOGIN_USER_ID,
                                    childObj.getString("user_id").toString()
                                )

                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_PHONE,
                                    childObj.getString("phone").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_DOB,
                                    childObj.getString("dob").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_COUNTRY_CODE,
                                    childObj.getString("country_code").toString()
                                )

                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.PROFILE_IMG,
                                    childObj.getString("profile").toString()
                                )

                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.ISVOLUNTARY,
                                    childObj.getString("voluntary").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_GENDER,
                                    childObj.getString("gender").toString()
                                )
                                prefManager.setPreferenceData(
                                    SharedPreferencesKey.USER_PASSPORT_NUMBER,
                                    childObj.getString("passport_number").toString()
                                )
                            } else {
                                // Each child keeps only id, name, dob, profile, gender and
                                // passport_number.
                                val childDetails = JSONObject()
                                childDetails.put("id", childObj.getString("id"))
                                childDetails.put("name", childObj.getString("name"))
                                childDetails.put("dob", childObj.getString("dob"))
                                childDetails.put("profile", childObj.getString("profile"))
                                childDetails.put("gender", childObj.getString("gender"))
                                childDetails.put("passport_number", childObj.getString("passport_number"))
                                child.put(childDetails)
                            }
                        }

                        // onResume reads this flag on the next visit to decide whether to refill
                        // the form and offer fingerprint login.
                        if (isRememberMeChecked) {
                            prefManager.setPreferenceData(
                                SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED,
                                Constants.FINGER_PRINT_ENABLED
                            )
                        } else {
                            prefManager.setPreferenceData(
                                SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED,
                                Constants.FINGER_PRINT_DISABLED
                            )
                        }
                        // Stored as JSON text, an empty array "[]" when there are no children.
                        prefManager.setPreferenceData(SharedPreferencesKey.CHILD_ARRAY, child.toString())
                        // Token registration is queued before the dashboard opens. Its result does
                        // not affect navigation.
                        addToken(parent_id)
                        startActivity(Intent(context, DashboardActivity::class.java))
                        // Removes the login screen from the back stack after a successful login.
                        finish()
                    } else {
                        Alert.showErrorAlertDialog(
                            context,
                            myChartLoginArray.getJSONObject(0).getString("message").toString()
                        )
                    }
                } catch (e: Exception) {
                    // Any exception in parsing or saving opens DefaultErrorActivity.
                    startActivity(Intent(context, DefaultErrorActivity::class.java))
                }
            }

            // Reached when the request itself fails rather than on a server error response. It
            // closes the progress dialog and shows a generic message.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Alert.dismissDialog()
                Alert.showToast(context, context.getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Reads the push registration id stored under "regId", defaulting to "", and sends it with the
     * user id and the stored DEVICE_ID. The !! throws if DEVICE_ID has never been saved.
     */
    private fun addToken(user_id: String) {
        val sharedpreferences = getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE)
        token = sharedpreferences.getString("regId", "").toString()
        val call: Call<ResponseBody>? =
            apiInterface?.addRemoveToken(
                user_id, prefManager.getPreferenceData(
                    SharedPreferencesKey.DEVICE_ID
                )!!, token
            )
        call?.enqueue(object : Callback<ResponseBody> {
            // A successful registration needs no handling here.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            }

            // Only a failed request is reported, as a generic toast.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Touching the login-type field opens its dropdown and resets its adapter. Returning the
     * activity's onTouchEvent result instead of true means the touch is not consumed whenever that
     * result is false, so the field still handles it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        when (v?.id) {
            R.id.actLoginType -> {
                findViewById<AutoCompleteTextView>(R.id.actLoginType).showDropDown()
                setLoginTypeAdapter()

            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * One dispatcher for every view registered with setOnClickListener(this), including
     * tvChooseFile inside the contact-us dialog.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.ivLoginTypeDropDown -> {
                    findViewById<AutoCompleteTextView>(R.id.actLoginType).showDropDown()
                }
                R.id.btSubmit -> {
                    // The keyboard is hidden before validation, so a snackbar or progress dialog
                    // is not covered by it.
                    Alert.hideKeyBoard(this)
                    if (Alert.checkLoginValidations(
                            it,
                            context,
                            findViewById<EditText>(R.id.etLoginCredential).text.toString().trim(),
                            findViewById<EditText>(R.id.etPassword).text.toString()
                        )
                    ) {
                        // Every path ends in login(). The only difference is that a fingerprint
                        // listen is cancelled first when hardware exists and the fingerprint flag
                        // is enabled.
                        if (Fingerprint.isAvailable(context)) {
                            if (prefManager.getPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED)
                                    .equals(Constants.FINGER_PRINT_ENABLED)
                            ) {
                                fingerprint.cancel()
                                login()
                            } else {
                                login()
                            }
                        } else {
                            login()
                        }
                    }
                }
                R.id.llSignUp -> {
                    Alert.hideKeyBoard(this)
                    if (Fingerprint.isAvailable(context)) {
                        // A null preference gives null for length, which is not 0, so it passes
                        // this check. Cancelling still requires the value to equal
                        // FINGER_PRINT_ENABLED.
                        if (prefManager.getPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED)?.length != 0) {
                            if (prefManager.getPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED)
                                    .equals(Constants.FINGER_PRINT_ENABLED)
                            ) {
                                fingerprint.cancel()
                            }
                        }
                    }
                    startActivity(Intent(context, SignUpActivity::class.java))
                }
                // Remember-me can only be toggled once both credential and password are non-blank;
                // otherwise a snackbar asks for them.
                R.id.ivCheckedFingerPrint -> {
                    Alert.hideKeyBoard(this)
                    if (findViewById<EditText>(R.id.etLoginCredential).text.toString().trim().length > 0
                        && findViewById<EditText>(R.id.etPassword).text.toString().trim().length > 0
                    ) {
                        // White means off and grey means on, the same colours onResume uses when
                        // it restores the state.
                        if (isRememberMeChecked) {
                            findViewById<ImageView>(R.id.ivCheckedFingerPrint).setColorFilter(
                                resources.getColor(
                                    R.color.colorWhite
                                )
                            )
                            isRememberMeChecked = false
                        } else {
                            findViewById<ImageView>(R.id.ivCheckedFingerPrint).setColorFilter(
                                resources.getColor(
                                    R.color.colorTextlightgrey
                                )
                            )
                            isRememberMeChecked = true
                        }
                    } else {
                        Alert.showSnackBar(it, getString(R.string.please_enter_required_credential))
                    }
                }
                R.id.tvForgotPassword -> {
                    Alert.hideKeyBoard(this)
                    startActivity(Intent(context, ForgotPasswordActivity::class.java))
                }
                R.id.tvContactUs -> {
                    showContactUsDialog()
                }
                R.id.llPrivacyPolicyLogin -> {
                    Alert.getAppPolicies(context, getString(R.string.privacy_policy))
                }
                R.id.tvChooseFile -> {
                    // The source chooser appears only after Alert confirms camera and storage
                    // permissions.
                    if (Alert.checkCameraStoragePermissions(context, this)) {
                        val items = arrayOf<CharSequence>(
                            getString(R.string.lbl_take_camera_picture),
                            getString(R.string.lbl_choose_from_gallery)
                        )
                        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                        builder.setTitle(getString(R.string.select_image_source))
                        // which follows the order of items: 0 is the camera and 1 is the gallery.
                        // Both crop and compress, and both deliver to startForProfileImageResult.
                        builder.setItems(items) { dialog, which ->
                            when (which) {
                                0 -> {
                                    // Shown only for the camera; the result callback dismisses it.
                                    Alert.showProgressDialog(this)
                                    ImagePicker.with(this)
                                        .crop() //Crop image(Optional)
                                        .compress(720) //Final image size will be less than 1 MB(Optional)
                                        .cameraOnly()
                                        .createIntent {
                                            startForProfileImageResult.launch(it)
                                        }
                                }
                                1 -> {
                                    ImagePicker.with(this)
                                        .crop()
                                        .compress(720)
                                        .galleryOnly()
                                        .createIntent {
                                            startForProfileImageResult.launch(it)
                                        }
                                }
                            }
                        }
                        val alertDialog: AlertDialog =
                            builder.create()
                        alertDialog.show()
                    }
                }
            }
        }
    }

    /**
     * Builds and shows a new full-screen dialog on each call. Its cancel link dismisses the dialog
     * but does not cancel the fingerprint listen itself.
     */
    private fun showFingerPrintDialog() {
        fingerPrintDialog = Dialog(context)
        fingerPrintDialog.setContentView(R.layout.show_finger_print_dialog)
        fingerPrintDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        fingerPrintDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        fingerPrintDialog.findViewById<TextView>(R.id.tvCancelFingerPrintDialog).setOnClickListener {
            fingerPrintDialog.dismiss()
        }
        fingerPrintDialog.show()
    }

    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }
}
