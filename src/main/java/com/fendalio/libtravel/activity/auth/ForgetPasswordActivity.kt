/*
 * Runs the forgotten-password screen: the user picks a credential kind (user id or passport) from
 * a drop-down, types its value and a date of birth, and submits both to a server check. If the
 * check passes, ResetPasswordActivity opens with the account fields it returned. onCreate binds
 * views and helpers, wires listeners, requests support contacts, fills the drop-down and starts
 * watching the keyboard, in that order, because the later steps read fields that initViews sets. A
 * contact-us dialog sends name, email, phone and message, either as plain fields or as multipart
 * with an image that CropImage crops and onActivityResult compresses. onResume applies light or
 * dark colours and registers the connectivity receiver, which onPause unregisters.
 */
package com.fendalio.libtravel.activity.auth

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.theartofdev.edmodo.cropper.CropImage
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.MarshmallowPermissions
import com.fendalio.libtravel.utils.Mask
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.hbb20.CountryCodePicker

import id.zelory.compressor.Compressor

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * These four helpers are assigned in initViews, so they can only be used after onCreate has
     * run; onResume reads modePrefManager, which is safe because it follows onCreate.
     */
    lateinit var modePrefManager: ModePrefManager
    lateinit var marshmallowPermissions: MarshmallowPermissions
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var prefManager: PrefManager
    lateinit var rlForgotDob: RelativeLayout
    lateinit var ivForgotDOBInfo: ImageView
    /**
     * Filled by the getContacts callback with up to two support addresses, and cleared before each
     * request.
     */
    lateinit var emailList: ArrayList<String>
    /**
     * Order matters: index 0 is the user id label and index 1 the passport label, and the
     * item-click handler maps these positions to credentialType.
     */
    var credentialTypeList = ArrayList<String>()
    /**
     * Stays empty until a drop-down item is picked, then holds that item's label; it is passed to
     * the submit validation.
     */
    var hint = ""
    /**
     * Empty until a drop-down pick; after that it is "user_id" or "passport", the value sent as
     * the type to the check API.
     */
    var credentialType = ""
    /**
     * These dialog fields are bound in showContactUsDialog and point at the most recently created
     * dialog; reading them before the dialog is first shown throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contactUsDialog: Dialog
    lateinit var tvMessageWord: TextView
    lateinit var tvChooseFile: TextView
    lateinit var tvFileName: TextView
    lateinit var tvUploadImageHead: TextView
    /**
     * Null means the contact request goes out without an image; only onActivityResult assigns it,
     * so a chosen image stays attached for later dialogs opened in this activity.
     */
    var contactFile: File? = null
    lateinit var etMessage: EditText
    /**
     * Assigned only in the image branch of callContactUsAPI.
     */
    lateinit var part: MultipartBody.Part
    /**
     * Holds whichever contact-us request callContactUsAPI built last.
     */
    var call: Call<ResponseBody>? = null
    var context: Context = this

    // Views of activity_forget_password, looked up on each access.
    private val actCredentialType: AutoCompleteTextView get() = findViewById(R.id.actCredentialType)
    private val btSubmit: Button get() = findViewById(R.id.btSubmit)
    private val ccp: CountryCodePicker get() = findViewById(R.id.ccp)
    private val etCredential: EditText get() = findViewById(R.id.etCredential)
    private val etDOB: EditText get() = findViewById(R.id.etDOB)
    private val ivCredentialTypeDropDown: ImageView get() = findViewById(R.id.ivCredentialTypeDropDown)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val llBottom: LinearLayout get() = findViewById(R.id.llBottom)
    private val rlMain: RelativeLayout get() = findViewById(R.id.rlMain)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val tvContactUs: TextView get() = findViewById(R.id.tvContactUs)
    private val tvForgotUserId: TextView get() = findViewById(R.id.tvForgotUserId)
    private val tvPhoneVerificationMessage: TextView get() = findViewById(R.id.tvPhoneVerificationMessage)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    /**
     * setContentView must run first, since every view getter below calls findViewById on this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forget_password)

        //init the view and inflate it
        initViews()

        //set the click listeners of the view
        setClickListener()

        //get the contacts of the app
        getContacts()

        //set the credential type adapter
        setCredentialTypeAdapter()

        // Attaches a global layout listener that hides the bottom links while the soft keyboard is
        // up.
        setBottomVisibility()

    }


    /**init the view and inflate it */
    private fun initViews() {

        //init the permissions helper
        marshmallowPermissions = MarshmallowPermissions(this)

        //init the internet connection receiver
        internetConnectionReceiver = InternetConnectionReceiver()

        //changing the data of the toolbar
        tvTitle.text = getString(R.string.forgot_password)
        // The toolbar title text is set first, and then Alert applies its font to the same view.
        Alert.setTextViewFonts(context, tvTitle)

        //init the mode and pref manager
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)

        //detecting the country from the sim
        ccp.detectSIMCountry(true)

        //binding the date of birth views
        rlForgotDob = findViewById(R.id.rlForgotDob)
        // These two date-of-birth views are held in fields, unlike the getters above, so the
        // item-click handler and setClickListener reuse one lookup.
        ivForgotDOBInfo = findViewById(R.id.ivForgotDOBInfo)

        //email list initialization
        emailList = ArrayList()

        //adding the values of the credentialType
        credentialTypeList.add(getString(R.string.user_id))
        // Only two entries exist, so any drop-down position other than 0 is treated as passport.
        credentialTypeList.add(getString(R.string.passport_number))


        // Mask.insert receives the pattern and the field it edits; the date typed here is sent to
        // checkUserIdPassportAPI as it is, after trimming.
        etDOB.addTextChangedListener(Mask.insert("##/##/####", etDOB))

    }

    /**
     * Runs on every layout pass of rlMain, so llBottom follows the keyboard as it opens and
     * closes.
     */
    private fun setBottomVisibility() {
        rlMain.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rlMain.getWindowVisibleDisplayFrame(r)
                val screenHeight = rlMain.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                // Example: a root height of 2000 and an r.bottom of 1200 give 800, which is more
                // than 300, so llBottom is hidden; a navigation bar of 100 alone stays under 300
                // and leaves it visible.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    llBottom.visibility = View.GONE
                } else {
                    // keyboard is closed
                    llBottom.visibility = View.VISIBLE
                }
            }
        })
    }

    /** set the click listeners of the view */
    private fun setClickListener() {
        // Every registered view routes to onClick, which dispatches on the view id; tvChooseFile
        // is registered later, when the dialog is built.
        llBack.setOnClickListener(this)
        btSubmit.setOnClickListener(this)
        tvContactUs.setOnClickListener(this)
        ivForgotDOBInfo.setOnClickListener(this)
        ivCredentialTypeDropDown.setOnClickListener(this)
        // The touch listener opens the list on any touch of the field, not only on the arrow icon.
        actCredentialType.setOnTouchListener(this)
    }

    /**set the credential type adapter */
    private fun setCredentialTypeAdapter() {
        // Before any pick, the hint is the bare first label; after a pick, it gets the "enter"
        // prefix.
        etCredential.hint = credentialTypeList[0]
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, credentialTypeList)
        actCredentialType.setAdapter(adapter)
        actCredentialType.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The text is cleared on every pick, so a value typed for one credential kind is
                // not submitted under the other.
                etCredential.clearFocus()
                etCredential.setText("")
                Alert.hideKeyBoard(this@ForgetPasswordActivity)
                hint = credentialTypeList[position]
                etCredential.hint = getString(R.string.enter) + " " + credentialTypeList[position]
                // These checks compare only against GONE, so each view is made visible the first
                // time a kind is chosen.
                if (etCredential.visibility == View.GONE) {
                    etCredential.visibility = View.VISIBLE
                }

                if (rlForgotDob.visibility == View.GONE) {
                    rlForgotDob.visibility = View.VISIBLE
                }

                if (btSubmit.visibility == View.GONE) {
                    btSubmit.visibility = View.VISIBLE
                }

                // Position 0 sends "user_id"; any other position sends "passport" and sets the
                // keyboard to type capital letters.
                if (position == 0) {
                    credentialType = "user_id"
                    etCredential.inputType = InputType.TYPE_CLASS_TEXT
                } else {
                    credentialType = "passport"
                    etCredential.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                }
            }
        })

    }

    override fun onClick(v: View?) {
        // A null view cannot be dispatched by id, so it is ignored.
        if (v == null) return
        when (v.id) {
            R.id.llBack -> {
                onBackPressed()
            }

            R.id.ivForgotDOBInfo -> {
                Alert.showInfoAlertDialog(context, getString(R.string.dob_date_format))
            }

            R.id.btSubmit -> {
                val type = credentialType
                val value = etCredential.text.toString().trim()
                val date = etDOB.text.toString().trim()
                // The request is sent only when Alert's validation of type, value and hint returns
                // true; the fields are then read again for the call.
                if (Alert.checkForgetPasswordValidations(v, context, type, value, hint)) {
                    checkUserIdPassportAPI(etCredential.text.toString().trim(), etDOB.text.toString().trim(), credentialType)
                }
            }

            R.id.tvContactUs -> {
                showContactUsDialog()
            }
            R.id.ivCredentialTypeDropDown -> {
                actCredentialType.showDropDown()
            }
            // This view exists only inside the contact-us dialog; the cropped image comes back
            // through onActivityResult.
            R.id.tvChooseFile -> {
                if (Alert.checkCameraStoragePermissions(context, this)) {
                    CropImage.activity().start(this)
                }
            }

        }
    }

    /**check the user id or passport is correct or not */
    private fun checkUserIdPassportAPI(user_id_or_passport: String, dob: String, type: String) {
        // The progress dialog is shown here, and both callbacks below dismiss it.
        Alert.showProgressDialog(context)

        // Retrofit runs the request in the background and delivers the callbacks on the main
        // thread, so they can update the UI directly.
        APIClient.getClient().create(ApiInterface::class.java).checkUserPassportORUserId(user_id_or_passport, dob, type).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Dismissed before parsing, so the progress dialog closes even when the body
                    // cannot be parsed.
                    Alert.dismissDialog()
                    // A null body becomes the string "null", which JSONObject rejects; the catch
                    // then shows the generic toast. The expected shape is an object under "Check
                    // User" with an "error" field.
                    val jsonObject = JSONObject(response.body()?.string().toString()).getJSONObject("Check User")
                    // getString also turns a JSON boolean false into "false", so both a string and
                    // a boolean value match this branch.
                    when (jsonObject.getString("error")) {
                        "false" -> {
                            // getString throws if phone, profile, user_name or user_id is absent.
                            // The catch below then shows the failure message, so no screen opens.
                            startActivity(Intent(context, ResetPasswordActivity::class.java).putExtra("phone", jsonObject.getString("phone"))
                                .putExtra("profile", jsonObject.getString("profile"))
                                .putExtra("user_name", jsonObject.getString("user_name")).putExtra("user_id", jsonObject.getString("user_id")))
                        }

                        else -> {
                            // Any error value other than "false", including "true", shows the
                            // server's message.
                            Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                        }
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                }
            }

            // Network or conversion failures arrive here instead of onResponse, so the dialog must
            // be dismissed here too.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, context.getString(R.string.something_went_wrong))
            }

        })
    }

    /**call the contact us api and send the details */
    private fun callContactUsAPI(name: String, email: String, phone: String, message: String) {
        // Both branches below assign call, so the single enqueue after them covers both request
        // kinds.
        Alert.showProgressDialog(context)

        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)

        if (contactFile == null) {
            // The non-null assertion requires a stored DEVICE_ID; if none is stored, an exception
            // is thrown before any request is sent.
            call = apiInterface.contactUs(name, email, phone, message, prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!)
        } else {
            // In the image branch, each text field becomes its own request body with the
            // multipart/form-data media type.
            val nameBody = name.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val emailBody = email.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val phoneBody = phone.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val messageBody = message.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val deviceIdBody = prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val requestBody = contactFile?.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The file travels as the form part "image", with contactFile's own name as the file
            // name.
            part = MultipartBody.Part.createFormData("image", contactFile?.name, requestBody!!)

            call = apiInterface.contactUsWithImage(
                nameBody, emailBody, phoneBody, messageBody, deviceIdBody, part
            )
        }
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    // The reply is expected under "Contact Us"; a body of any other shape throws
                    // into the empty catch, so nothing is shown after the dialog closes.
                    val jsonObject = JSONObject(response.body()?.string().toString()).getJSONObject("Contact Us")
                    when (jsonObject.getString("error")) {
                        "false" -> {
                            // A success reply still shows the server's message, in the name-style
                            // alert.
                            Alert.showNameAlertDialog(context, jsonObject.getString("message"))
                        }

                        else -> {
                            Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                        }
                    }
                } catch (e: Exception) {

                }
            }

            // Failures only dismiss the progress dialog and show the generic toast; the contact
            // dialog has already closed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    Alert.dismissDialog()
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                } catch (e: Exception) {

                }
            }

        })
    }

    /**
     * Handles only the crop request; results for other request codes pass through to super and
     * nothing else.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri
                // The cropped file is compressed to WEBP at quality 80, limited to 550 by 950, and
                // written to the public Pictures directory; contactFile then points at the
                // compressed copy.
                contactFile = Compressor(context).setMaxWidth(550).setMaxHeight(950).setQuality(80)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath)
                    .compressToFile(File(resultUri.path))
                tvFileName.text = contactFile?.name
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, contactFile keeps its previous value.
                result.error
            }
        }
    }

    /**if the light mode is selected */
    private fun setLightMode() {
        // Only the toolbar and the status bar change in light mode; the other views keep the
        // colours from the layout.
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
    }

    /**show the contact us dialog */
    private fun showContactUsDialog() {
        // A new Dialog is built on every call, and the lateinit dialog fields are rebound to its
        // views.
        contactUsDialog = Dialog(context)
        contactUsDialog.setContentView(R.layout.contact_us_dialog)
        contactUsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // MATCH_PARENT in both directions with a transparent background lets the dialog layout
        // fill the screen.
        contactUsDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val window = contactUsDialog.window
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        val btSubmitContactUs: Button = contactUsDialog.findViewById(R.id.btSubmitContactUs)
        val tvTitle: TextView = contactUsDialog.findViewById(R.id.tvTitle)
        val edtEmailAddress: EditText = contactUsDialog.findViewById(R.id.etEmailAddress)
        val edtName: EditText = contactUsDialog.findViewById(R.id.etName)
        val edtPhoneNumber: EditText = contactUsDialog.findViewById(R.id.etPhoneNumber)
        etMessage = contactUsDialog.findViewById(R.id.etMessage)
        val llBack: LinearLayout = contactUsDialog.findViewById(R.id.llBack)
        val rlToolbar: RelativeLayout = contactUsDialog.findViewById(R.id.rlToolbar)
        val llMain: LinearLayout = contactUsDialog.findViewById(R.id.llMain)
        tvMessageWord = contactUsDialog.findViewById(R.id.tvMessageWord)
        val ccpContact: com.hbb20.CountryCodePicker = contactUsDialog.findViewById(R.id.ccpContact)
        tvChooseFile = contactUsDialog.findViewById(R.id.tvChooseFile)
        // The choose-file view shares the activity's onClick, which starts the crop flow.
        tvChooseFile.setOnClickListener(this)
        tvFileName = contactUsDialog.findViewById(R.id.tvFileName)
        tvUploadImageHead = contactUsDialog.findViewById(R.id.tvUploadImageHead)
        tvTitle.text = getString(R.string.contact_us)
        llBack.setOnClickListener {
            contactUsDialog.dismiss()
        }
        // This must run after etMessage and tvMessageWord are bound above, because the watcher
        // reads both.
        setMessageTextWatcher()

        btSubmitContactUs.setOnClickListener {
            val name = edtName.text.toString().trim()
            val email = edtEmailAddress.text.toString().trim()
            val phone = edtPhoneNumber.text.toString().trim()
            val message = etMessage.text.toString().trim()

            // Validation sees the phone number without its country code; the request gets the code
            // from the picker prepended, for example "+44" and "7700900123" become
            // "+447700900123".
            if (Alert.checkContactUsValidations(it, context, name, email, phone, message)) {
                Alert.hideKeyBoard(this@ForgetPasswordActivity)
                // The dialog is dismissed before the request, so results appear over the main
                // screen.
                contactUsDialog.dismiss()
                callContactUsAPI(edtName.text.toString().trim(), edtEmailAddress.text.toString().trim(), ccpContact.selectedCountryCodeWithPlus + edtPhoneNumber.text.toString().trim(), etMessage.text.toString().trim())
            }

        }

        //if dark mode is selected
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            // Dark colours are applied only in dark mode; otherwise the dialog keeps its layout
            // colours.
            rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            llMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvMessageWord.setTextColor(resources.getColor(R.color.colorWhite))
            tvUploadImageHead.setTextColor(resources.getColor(R.color.colorWhite))
        }
        // The dialog is shown only after all listeners and colours are set.
        contactUsDialog.show()
    }

    /**setting the edit text watcher for the size of the message  */
    private fun setMessageTextWatcher() {
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length against 250, for example 12 characters
                // gives "12/250"; the watcher itself does not cap the length.
                tvMessageWord.text = s.toString().length.toString() + "/" + "250"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    /**if the dark mode is selected */
    private fun setDarkMode() {
        // Recolours the toolbar, the background and the three text views, then the status bar.
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        rlMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvPhoneVerificationMessage.setTextColor(resources.getColor(R.color.colorWhite))
        tvForgotUserId.setTextColor(resources.getColor(R.color.colorWhite))
        tvContactUs.setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Any stored mode other than LIGHT_MODE, including a missing value, gets dark colours.
     */
    override fun onResume() {
        super.onResume()
        //checking the modes
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // screen is in the foreground.
        this.registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        this.unregisterReceiver(internetConnectionReceiver)
    }


    /**getting the contacts of the app */
    private fun getContacts() {
        // Cleared first, so repeated calls do not stack duplicate addresses.
        emailList.clear()
        APIClient.getClient().create(ApiInterface::class.java).getContacts().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    // Only the first element of "Contact" is read; an empty array throws into the
                    // catch and leaves emailList empty.
                    val jsonArray = JSONArray(jsonObject.getJSONArray("Contact").toString())
                    // Each key is added only if it is present and not JSON null, so the list can
                    // hold zero, one or two addresses.
                    if (jsonArray.getJSONObject(0).isNull("email1").not()) {
                        emailList.add(jsonArray.getJSONObject(0).getString("email1"))
                    }
                    if (jsonArray.getJSONObject(0).isNull("email2").not()) {
                        emailList.add(jsonArray.getJSONObject(0).getString("email2"))
                    }

                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // getString is called on the activity here, while the other callbacks call it on
                // context, which is the same object.
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }

        })

    }

    /**
     * Opens the credential drop-down on every touch event it gets, then returns the activity's own
     * onTouchEvent result; when that result is false, the view still runs its own touch handling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        when (v?.id) {
            R.id.actCredentialType -> {
                actCredentialType.showDropDown()
            }
        }
        return super.onTouchEvent(event)
    }

}
