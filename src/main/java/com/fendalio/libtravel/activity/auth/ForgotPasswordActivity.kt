/*
 * Runs a forgot-password screen where the user picks what to recover (user ID or password) and how
 * to receive it (email or phone), then validates the entry and calls the backend through Retrofit.
 * The two dropdowns' item listeners write the choices into the fields likeToRecover,
 * credentialType and hint, and the submit handler reads those fields to pick between a
 * phone-existence check and a direct recovery request. Either request can go on to OTPActivity
 * with intent extras. A contact-us dialog collects name, email, phone, message and an optional
 * picked image, and sends the image as multipart only when one was chosen. onResume applies light
 * or dark styling and registers the connectivity receiver, and onPause unregisters it, so the two
 * must stay paired.
 */
package com.fendalio.libtravel.activity.auth

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.dhaval2404.imagepicker.ImagePicker
import com.hbb20.CountryCodePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.MarshmallowPermissions
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.File
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own click and touch listener, so one onClick handles the screen's buttons
 * and also the choose-file view inside the contact dialog.
 */
class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * Captured as the activity itself at construction, so dialogs, toasts and intents started
     * through it use an activity context.
     */
    var context: Context = this
    var apiServices: ApiInterface? = null
    /**
     * Holds the most recently enqueued request from checkPhoneNumberExist, resetPswdApi or
     * callContactUsAPI; each new request replaces the reference. getContacts does not store its
     * call here.
     */
    var call: Call<ResponseBody>? = null
    lateinit var marshmallowPermissions: MarshmallowPermissions
    lateinit var prefManager: PrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    var splitYearsAgoDate = arrayOfNulls<String>(3)
    var credentialTypeList: ArrayList<String> = arrayListOf()
    var forgotUserIdPswdTypeList: ArrayList<String> = arrayListOf()
    lateinit var modePrefManager: ModePrefManager
    lateinit var contactUsDialog: Dialog
    lateinit var etMessage: EditText
    lateinit var tvMessageWord: TextView
    /**
     * Must be initialized by initViews before getContacts clears and fills it; onCreate keeps that
     * order.
     */
    lateinit var emailList: ArrayList<String>
    /**
     * Assigned only in callContactUsAPI, and only when an image file is attached.
     */
    lateinit var part: MultipartBody.Part
    /**
     * These three views exist only after showContactUsDialog inflates the dialog, so they are
     * nullable and reached through safe calls, for example by the image-result callback.
     */
    var tvFileName: TextView? = null
    var tvUploadImageHead: TextView? = null
    var tvChooseFile: TextView? = null
    /**
     * Label of the chosen credential type, passed to the submit validation; it stays empty until
     * the user picks an item.
     */
    var hint: String = ""
    /**
     * Defaults to the user ID label in initViews, so a submit made without touching the recover
     * dropdown is treated as a user ID recovery.
     */
    var likeToRecover: String = ""
    /**
     * Set by the image picker result; a non-null value switches callContactUsAPI from plain fields
     * to a multipart upload.
     */
    var contactFile: File? = null
    /**
     * Empty until the credential dropdown is used; afterwards it holds either the email or the
     * phone label, and the submit routing compares it with the phone label.
     */
    var credentialType: String = ""
    val REQUEST_IMAGE = 100
    /**
     * initViews must run first because it sets the lateinit fields and lists that the later calls
     * depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initViews()
        setClickListener()
        getContacts()
        setBottomVisibility()
    }

    /**
     * Offers a two-item chooser: index 0 opens the camera and index 1 opens the gallery, both with
     * crop and compress(720). The resulting intent is launched through startForProfileImageResult,
     * so the chosen file arrives in that callback.
     */
    private fun showImagePickerOptions() {

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.select_image_source))
        val items = arrayOf(context.getString(R.string.lbl_take_camera_picture), context.getString(R.string.lbl_choose_from_gallery))
        builder.setItems(items) { dialog: DialogInterface?, item: Int ->
            when (item) {
                0 -> {
                    ImagePicker.with(this)
                            .crop()
                            .compress(720)
                            .cameraOnly()
                            .createIntent { intent -> startForProfileImageResult.launch(intent) }
                    // Only the camera branch shows a progress dialog. startForProfileImageResult
                    // dismisses it after every result code, including a cancel.
                    Alert.showProgressDialog(this)
                }
                1 -> {
                    ImagePicker.with(this)
                            .crop()
                            .compress(720)
                            .galleryOnly()
                            .createIntent { intent -> startForProfileImageResult.launch(intent) }
                }
            }
        }
        val dialog = builder.create()
        dialog.show()

    }

    private fun initViews() {
        // This service instance serves the submit and contact-us requests. getContacts builds its
        // own instance.
        apiServices = APIClient.getClient().create(ApiInterface::class.java)
        marshmallowPermissions = MarshmallowPermissions(this)
        internetConnectionReceiver = InternetConnectionReceiver()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.forgot_password_title)
        Alert.setTextViewFonts(context, findViewById(R.id.tvTitle));
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        // Asks the hbb20 picker to preselect the country from the SIM, so the phone prefix usually
        // needs no manual choice.
        findViewById<CountryCodePicker>(R.id.ccp).detectSIMCountry(true)
        emailList = ArrayList()
        // List order is significant: index 0 is email and index 1 is phone, and the credential
        // item listener branches on position == 0.
        credentialTypeList.add(getString(R.string.email_address))
        credentialTypeList.add(getString(R.string.phone_number))
        // Index 0 is user ID and index 1 is password; the recover item listener reads the chosen
        // label by position from this same list.
        forgotUserIdPswdTypeList.add(getString(R.string.user_id))
        forgotUserIdPswdTypeList.add(getString(R.string.password))
        likeToRecover = getString(R.string.user_id)
    }

    /**
     * The global layout listener runs on every layout pass. It infers the keyboard height as the
     * root view height minus the bottom of the visible window frame, and hides llBottom while the
     * keyboard is up.
     */
    private fun setBottomVisibility() {
        findViewById<RelativeLayout>(R.id.rlMain).getViewTreeObserver().addOnGlobalLayoutListener {

            var r: Rect = Rect();
            findViewById<RelativeLayout>(R.id.rlMain).getWindowVisibleDisplayFrame(r);
            val screenHeight: Int = findViewById<RelativeLayout>(R.id.rlMain).getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight: Int = screenHeight - r.bottom;


            // Example: with a root height of 2000, the threshold is 300. A keyboard that lowers
            // r.bottom to 1200 gives 800 and hides the bar, while a navigation bar taking 100 px
            // keeps it visible.
            if (keypadHeight > screenHeight * 0.15) {
                // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            } else {
                // keyboard is closed
                findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            }
        }
    }

    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<Button>(R.id.btSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCredentialTypeDropDown).setOnClickListener(this)
        // Both dropdowns open on touch through onTouch rather than on click, so the list appears
        // without the field first taking focus.
        findViewById<AutoCompleteTextView>(R.id.actCredentialType).setOnTouchListener(this)
        findViewById<AutoCompleteTextView>(R.id.autoForgotUserPswd).setOnTouchListener(this)
        // Changing the recover type wipes the credential text, so a value typed for one recovery
        // kind is not submitted for the other.
        findViewById<AutoCompleteTextView>(R.id.autoForgotUserPswd).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
            findViewById<EditText>(R.id.etForgotPswdCredential).clearFocus()
            findViewById<EditText>(R.id.etForgotPswdCredential).setText("")
            Alert.hideKeyBoard(this)
            findViewById<EditText>(R.id.etForgotPswdCredential).clearFocus()
            findViewById<EditText>(R.id.etForgotPswdCredential).setText("")
            // Position indexes forgotUserIdPswdTypeList, which matches because setRecoverAdapter
            // builds the adapter from that same list.
            likeToRecover = forgotUserIdPswdTypeList.get(position)
        }
        findViewById<AutoCompleteTextView>(R.id.actCredentialType).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
            findViewById<EditText>(R.id.etForgotPswdCredential).clearFocus()
            findViewById<EditText>(R.id.etForgotPswdCredential).setText("")
            Alert.hideKeyBoard(this)
            // The label is reused as the validation hint and in the field's hint. For example, the
            // word from R.string.enter plus a space plus the email label is shown when email is
            // picked.
            hint = credentialTypeList.get(position)
            findViewById<RelativeLayout>(R.id.rlCredential).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etForgotPswdCredential).hint = getString(R.string.enter) + " " + credentialTypeList.get(position)
            // Email (position 0) hides the country picker and uses an email keyboard. Phone shows
            // the picker and a numeric keyboard, since a phone value is later prefixed with the
            // picker's code.
            if (position == 0) {
                credentialType = credentialTypeList.get(position)
                findViewById<CountryCodePicker>(R.id.ccp).visibility = View.GONE
                findViewById<EditText>(R.id.etForgotPswdCredential).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            } else {
                findViewById<CountryCodePicker>(R.id.ccp).visibility = View.VISIBLE
                credentialType = credentialTypeList.get(position)
                findViewById<EditText>(R.id.etForgotPswdCredential).inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when (view.id) {
                R.id.llBack -> onBackPressed()
                R.id.ivCredentialTypeDropDown -> {
                    findViewById<AutoCompleteTextView>(R.id.actCredentialType).showDropDown()
                    // Each tap rebuilds the adapter from credentialTypeList, so positions in the
                    // item listener always match that list.
                    setCredentialAdapter()
                }
                R.id.btSubmit -> {
                    // Nothing is sent unless the validation, given the type, the trimmed text and
                    // the hint, returns true. The progress dialog shown next is dismissed inside
                    // the request callbacks.
                    if (Alert.checkForgetPasswordValidations(view, context, credentialType, findViewById<EditText>(R.id.etForgotPswdCredential).text.toString().trim(), hint)) {
                        Alert.hideKeyBoard(this)
                        Alert.showProgressDialog(context)
                        // Routing: a password with phone checks that the number exists first, a
                        // user ID with phone goes straight to resetPswdApi, and any email goes to
                        // resetPswdApi with the raw text. Phone values are joined to the code, for
                        // example "+1" and "5550100" become "+15550100".
                        if (!likeToRecover.equals(getString(R.string.user_id)) && credentialType.equals(getString(R.string.phone_number))) {
                            checkPhoneNumberExist(findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + findViewById<EditText>(R.id.etForgotPswdCredential).text.toString().trim(), likeToRecover, credentialType)
                        } else if (likeToRecover.equals(getString(R.string.user_id)) && credentialType.equals(getString(R.string.phone_number))) {
                            resetPswdApi(findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + findViewById<EditText>(R.id.etForgotPswdCredential).text.toString().trim(), likeToRecover, credentialType)
                        } else {
                            resetPswdApi(findViewById<EditText>(R.id.etForgotPswdCredential).text.toString().trim(), likeToRecover, credentialType)
                        }
                    }
                }
                R.id.tvContactUs -> {
                    showContactUsDialog()
                }
                // This id belongs to the contact dialog and is registered in showContactUsDialog.
                // The picker opens only when the permission check returns true.
                R.id.tvChooseFile -> {
                    if (Alert.checkCameraStoragePermissions(context, this)) {
                        showImagePickerOptions()
                    }
                }
            }
        }
    }

    private fun setCredentialAdapter() {
        // Creates a new adapter over the field list on every call; the list itself is not copied
        // or changed.
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, credentialTypeList)
        findViewById<AutoCompleteTextView>(R.id.actCredentialType).setAdapter(adapter)
    }

    private fun setRecoverAdapter() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, forgotUserIdPswdTypeList)
        findViewById<AutoCompleteTextView>(R.id.autoForgotUserPswd).setAdapter(adapter)
    }

    /**
     * Sends the full number, including the country code, to the existence endpoint. When the
     * response marks the number as registered, it opens OTPActivity with the number as both value
     * and userExistPhoneNumber, and with sendSMSOn set to "phone".
     */
    private fun checkPhoneNumberExist(recoverStepReceiveOn: String, likeToRecover: String, recoverWay: String) {
        call = apiServices?.checkUserPhoneExistance(recoverStepReceiveOn)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    val body = response.body()
                    // A missing body or a non-JSON reply makes this parse throw, which lands in
                    // the catch and shows the generic error toast after dismissing the progress
                    // dialog.
                    val jsonObject = JSONObject(body?.string())
                    // "error" == "true" here means the phone number is registered
                    if (jsonObject.getString("error").equals("true")) {
                        // recoverWay is normalized here: spaces are removed and the text is
                        // lowercased, so a label such as "Phone Number" becomes "phonenumber".
                        startActivity(Intent(context, OTPActivity::class.java).putExtra("value", recoverStepReceiveOn).putExtra("likeToRecover", likeToRecover).putExtra("recoverWay", recoverWay.replace(" ", "").trim().lowercase(Locale.getDefault())).putExtra("sendSMSOn", "phone").putExtra("userExistPhoneNumber", recoverStepReceiveOn))
                    } else {
                        Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    Alert.dismissDialog()
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }

            }

            // Network or conversion failures end here with the same generic toast, after the
            // progress dialog is closed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Sends likeToRecover lowercased, recoverWay stripped of spaces and lowercased, and the value.
     * The parameters shadow the fields with the same names, so the callback uses the values that
     * were passed in.
     */
    private fun resetPswdApi(recoverStepReceiveOn: String, likeToRecover: String, recoverWay: String) {
        call = apiServices?.forgotPswdUserIdRecoverApi(likeToRecover.lowercase(Locale.getDefault()), recoverWay.replace(" ", "").trim().lowercase(Locale.getDefault()), recoverStepReceiveOn)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.showLog("apicalled", "--->")
                try {
                    Alert.dismissDialog()
                    val body = response.body()
                    val jsonObject = JSONObject(body?.string())
                    // Here "false" means success, the opposite sense from the phone check above.
                    if (jsonObject.getString("error").equals("false")) {
                        Alert.showToast(context, jsonObject.getString("message"))
                        // A user ID request ends with the server's toast and closes the screen. A
                        // password request reaches this point only with email, because password
                        // with phone is routed to checkPhoneNumberExist, so sendSMSOn is "email"
                        // and the phone comes from the response.
                        if (likeToRecover.equals(getString(R.string.user_id))) {
                            onBackPressed()
                        } else {
                            // The response must include "otp" and "phone"; if either key is
                            // missing, getString throws and the catch shows the generic toast.
                            startActivity(Intent(context, OTPActivity::class.java).putExtra("otp",jsonObject.getString("otp")).putExtra("value", recoverStepReceiveOn).putExtra("likeToRecover", likeToRecover).putExtra("recoverWay", recoverWay.replace(" ", "").trim().lowercase(Locale.getDefault())).putExtra("sendSMSOn", "email").putExtra("userExistPhoneNumber", jsonObject.getString("phone")))

                        }
                    } else {
                        Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, context.getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as the Activity Result API requires.
     */
    private val startForProfileImageResult =
            registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                val resultCode = result.resultCode
                val data = result.data
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // On success the returned Uri's path becomes contactFile, and its name is
                        // shown in the dialog. This relies on tvFileName having been set by
                        // showContactUsDialog.
                        val fileUri = data.data!!
                        contactFile = File(fileUri.path)
                        tvFileName?.setText(contactFile?.name)
                    }
                } else if (resultCode == ImagePicker.RESULT_ERROR) {
                    // ImagePicker reports its failures with its own result code, and the message
                    // is read from the returned intent.
                    Toast.makeText(
                            this,
                            ImagePicker.getError(data), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT)
                            .show()
                }
                // Runs for success, error and cancel alike, so the camera branch's progress dialog
                // is always closed.
                Alert.dismissDialog()
            }

    private fun callContactUsAPI(name: String, email: String, phone: String, message: String) {
        Alert.showProgressDialog(context)
        // Without a file, the plain endpoint gets the fields and the stored device ID. With a
        // file, each field is wrapped as a multipart/form-data body and the image is attached
        // under the form name "image" with the file's own name.
        call = if (contactFile == null) {
            // Both branches require a stored device ID; the !! throws if the preference returns
            // null.
            apiServices?.contactUs(name, email, phone, message, prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!)
        } else {
            val namePart = name.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val emailPart = email.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val phonePart = phone.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val messagePart = message.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val devicePart = prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val requestFile: RequestBody? = contactFile?.let { it.asRequestBody("multipart/form-data".toMediaTypeOrNull()) }
            part = MultipartBody.Part.createFormData("image", contactFile?.name, requestFile!!)
            apiServices?.contactUsWithImage(namePart, emailPart, phonePart, messagePart, devicePart, part)
        }

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    val body = response.body()
                    // The reply nests its status under "Contact Us". An "error" of "false" shows
                    // the message in the name alert, and anything else shows it as an error. Parse
                    // failures end in the empty catch after the dialog is already dismissed.
                    val jsonObject = JSONObject(body?.string().toString())
                    val contactUsObj = jsonObject.getJSONObject("Contact Us")
                    if (contactUsObj.getString("error").equals("false")) {
                        Alert.showNameAlertDialog(context, contactUsObj.getString("message"))
                    } else {
                        Alert.showErrorAlertDialog(context, contactUsObj.getString("message"))
                    }
                } catch (e: Exception) {

                }
            }

            // The try keeps an exception from dismissing or toasting inside this failure callback
            // from propagating.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    Alert.dismissDialog()
                    Alert.showToast(context, context.getString(R.string.something_went_wrong))
                } catch (e: Exception) {
                }
            }

        })
    }

    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Builds a new full-screen dialog with a transparent background on every call. The message,
     * counter and file views are stored in fields so the text watcher and the image callback can
     * reach them.
     */
    private fun showContactUsDialog() {
        contactUsDialog = Dialog(context)
        contactUsDialog.setContentView(R.layout.contact_us_dialog)
        contactUsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contactUsDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        contactUsDialog.window!!.attributes.gravity = Gravity.CENTER
        val btSubmit = contactUsDialog.findViewById<Button>(R.id.btSubmitContactUs)
        val tvInquiryTitle = contactUsDialog.findViewById<TextView>(R.id.tvInquiryTitle)
        val etEmailAddress = contactUsDialog.findViewById<EditText>(R.id.etEmailAddress)
        val etFirstName = contactUsDialog.findViewById<EditText>(R.id.etName)
        val etPhoneNumber = contactUsDialog.findViewById<EditText>(R.id.etPhoneNumber)
        etMessage = contactUsDialog.findViewById<EditText>(R.id.etMessage)
        val llBack = contactUsDialog.findViewById<LinearLayout>(R.id.llBack)
        val rlToolbar = contactUsDialog.findViewById<RelativeLayout>(R.id.rlToolbar)
        val llMain = contactUsDialog.findViewById<LinearLayout>(R.id.llMain)
        // etMessage and tvMessageWord must both be assigned before setMessageTextWatcher runs,
        // because the watcher uses both lateinit fields.
        tvMessageWord = contactUsDialog.findViewById<TextView>(R.id.tvMessageWord)
        val ccp = contactUsDialog.findViewById<CountryCodePicker>(R.id.ccpContact)
        tvChooseFile = contactUsDialog.findViewById(R.id.tvChooseFile)
        // Routes the choose-file tap to this activity's onClick, which matches the id
        // R.id.tvChooseFile.
        tvChooseFile?.setOnClickListener(this)
        tvFileName = contactUsDialog.findViewById<TextView>(R.id.tvFileName)
        tvUploadImageHead = contactUsDialog.findViewById<TextView>(R.id.tvUploadImageHead)
        tvInquiryTitle.text = getString(R.string.contact_us)
        llBack.setOnClickListener {
            contactUsDialog.dismiss()
        }
        setMessageTextWatcher()
        // On valid input it hides the keyboard and closes the dialog before sending. The phone is
        // joined to the ccpContact code in the same way as on the main screen.
        btSubmit.setOnClickListener { view ->
            if (Alert.checkContactUsValidations(view, context, etFirstName.text.toString().trim(), etEmailAddress.text.toString().trim(), etPhoneNumber.text.toString().trim(), etMessage.text.toString().trim())) {
                Alert.hideKeyBoard(this)
                contactUsDialog.dismiss()
                callContactUsAPI(etFirstName.text.toString().trim(), etEmailAddress.text.toString().trim(), ccp.selectedCountryCodeWithPlus + etPhoneNumber.text.toString().trim(), etMessage.text.toString().trim())
            }
        }
        // Dark colors are applied only when the stored mode equals DARK_MODE; any other value
        // keeps the layout's own colors.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            llMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvMessageWord.setTextColor(resources.getColor(R.color.colorWhite))
            tvUploadImageHead?.setTextColor(resources.getColor(R.color.colorWhite))
        }
        contactUsDialog.show()

    }

    private fun setMessageTextWatcher() {
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length over 250, so a 42-character message reads "42/250"; the
                // length counts UTF-16 chars.
                tvMessageWord.setText(s.toString().length.toString() + "/250")
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }


    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<RelativeLayout>(R.id.rlMain).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvPhoneVerificationMessage).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvForgotUserId).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvContactUs).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTitle1).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTitle2).setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Any stored mode other than LIGHT_MODE, including a missing value, gets the dark styling.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode();
        } else {
            setDarkMode();
        }
        // Registering on every resume is balanced by the unregister in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two calls must
        // stay in step.
        this.registerReceiver(internetConnectionReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onPause() {
        super.onPause()
        this.unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Reads only the first element of the "Contact" array and adds email1 and email2 only when
     * present and non-null. An empty array makes getJSONObject(0) throw, and the exception is
     * swallowed.
     */
    private fun getContacts() {
        emailList.clear()
        APIClient.getClient().create(ApiInterface::class.java).getContacts().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val body = response.body()
                    val jsonObject = JSONObject(body?.string().toString())
                    val jsonArray = JSONArray(jsonObject.getJSONArray("Contact").toString())
                    if (!jsonArray.getJSONObject(0).isNull("email1")) {
                        emailList.add(jsonArray.getJSONObject(0).getString("email1"));
                    }
                    if (!jsonArray.getJSONObject(0).isNull("email2")) {
                        emailList.add(jsonArray.getJSONObject(0).getString("email2"));
                    }
                } catch (e: Exception) {

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Fires for every touch event (down, move and up), reopening the dropdown and rebuilding its
     * adapter each time.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v?.let {
            when (v.id) {
                R.id.autoForgotUserPswd -> {
                    findViewById<AutoCompleteTextView>(R.id.autoForgotUserPswd).showDropDown()
                    setRecoverAdapter()
                }
                R.id.actCredentialType -> {
                    findViewById<AutoCompleteTextView>(R.id.actCredentialType).showDropDown()
                    setCredentialAdapter()
                }
            }
        }
        // The return value comes from the activity's onTouchEvent, not the view's. When it is
        // false, the AutoCompleteTextView still handles the event itself.
        return super.onTouchEvent(event)
    }
}
