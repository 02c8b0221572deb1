/*
 * Runs the sign-up screen: it collects the user's names, user ID, email, phone, date of birth,
 * gender, password, an optional referral code, a camera photo for the profile and up to four
 * children, each with their own photo. While the user ID is typed, every change that leaves at
 * least six trimmed characters asks the server whether it is free, and the answer sets
 * isUserIdAvailable and the message under the field. Photos flow through the instructions dialog
 * to onLaunchCamera, and the launcher registered in init routes each result to the profile or to
 * the open child dialog by isChildImage. Submit is debounced, validated through Alert, then signUp
 * sends one multipart request; on success it stores the returned profile in PrefManager, registers
 * the push token (which in turn triggers the welcome notification) and opens the dashboard as a
 * new task. The theme is applied in onResume from ModePrefManager, and the connectivity receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.fendalio.libtravel.activity.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.app.Dialog
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.adapter.AddChildAdapter
import com.fendalio.libtravel.model.ChildModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.prepareFilePart
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.hbb20.CountryCodePicker

import java.io.File
import java.util.ArrayList
import java.util.TimeZone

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
 * The activity is its own click, touch and radio-group listener, so one onClick and one onTouch
 * dispatch by view id for both the main layout and the views of the dialogs it builds.
 */
class SignUpActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The activity itself, used as the context for dialogs, colors, preference managers and
     * toasts.
     */
    var context: Context = this@SignUpActivity
    /**
     * Flipped by each tap on ivCheckedTerms and passed to the sign-up validation.
     */
    var isCheckedTerms:Boolean=false
    /**
     * True only after the server answers with "error" equal to "false" for the current ID; it is
     * reset to false whenever the trimmed ID drops below six characters.
     */
    var isUserIdAvailable: Boolean = false
    /**
     * Follows the referral radio group: Yes shows the code field, No clears and hides it.
     */
    var isReferralEntered:Boolean=false
    /**
     * Chosen with the fingerprint toggle; after a successful sign-up it decides the stored
     * fingerprint setting and whether the password is kept.
     */
    var isSignupFingerPrint: Boolean = false
    lateinit var termsDialog:Dialog
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager:PrefManager
    var isEmailAdded:Boolean=false
    /**
     * Three localized entries shared by the parent's and the child's gender dropdowns.
     */
    lateinit var genderList:ArrayList<String>
    /**
     * Children confirmed in the child dialog, shown by addChildAdapter, limited to four by the add
     * button and sent with the sign-up request.
     */
    lateinit var childList: ArrayList<ChildModel>
    /**
     * URI of the most recent camera photo, whether it was for the profile or a child; the child
     * dialog's OK button reads its path.
     */
    lateinit var resultUri: Uri
    /**
     * Set only when a photo is taken for the profile; signUp reads its path for the "profile" file
     * part.
     */
    lateinit var parentUri: Uri
    /**
     * Becomes true after the first profile photo and is passed to the sign-up validation.
     */
    var isProfileImageAdded:Boolean=false
    /**
     * Reset each time the child dialog opens and set when a photo arrives for that dialog, so a
     * photo from an earlier child does not count for the next one.
     */
    var isChildImageAdded:Boolean=false
    lateinit var addChildDialog:Dialog
    lateinit var etChildDOB:TextView
    lateinit var rivChildImage: RoundedImageView
    lateinit var etChildName: EditText
    lateinit var tvChildDialog:TextView
    lateinit var llChildBase: LinearLayout
    lateinit var addChildAdapter:AddChildAdapter
    lateinit var actChildSex: AutoCompleteTextView
    /**
     * Set by whichever edit icon was tapped before the camera starts; the result callback reads it
     * to decide where the photo goes.
     */
    var isChildImage:Boolean=false
    lateinit var ivEditChild: ImageView
    lateinit var tvChildOk:TextView
    lateinit var lbm: LocalBroadcastManager
    lateinit var choosePhotoInstructionsDialog:Dialog
    /**
     * The file the camera app writes into; replaced on every launch and read back in the result
     * callback.
     */
    var photoFile: File? = null
    /**
     * Assigned only when children exist; the request overload that sends it is used only when the
     * file-part list is non-empty, which happens in that same branch.
     */
    lateinit var arrayRequestBody: RequestBody
    val photoFileName = "photo.jpg"
    /**
     * Child data as JSON, rebuilt on each submit; entry i describes the same child as file part i
     * in list.
     */
    var jsonArray: JSONArray = JSONArray()
    var list: ArrayList<MultipartBody.Part> = ArrayList()
    /**
     * Reassigned on each submit: compressedImage points at the current child's photo file while
     * looping, parentCompressedImage at the profile photo, and part wraps the latter as the
     * "profile" form field.
     */
    lateinit var compressedImage: File
    lateinit var parentCompressedImage: File
    lateinit var part: MultipartBody.Part
    lateinit var ivChildSexDropDown:ImageView
    /**
     * elapsedRealtime of the last accepted submit click, used by checkifSubmitDoubleClicked.
     */
    private var lastClickTime: Long = 0
    /**
     * The sign-up request, chosen between the with-children and without-children overloads in
     * signUp.
     */
    var call: Call<ResponseBody>? = null
    /**
     * Assigned in init, because registerForActivityResult must be called before the activity is
     * started.
     */
    var resultLauncher: ActivityResultLauncher<Intent>
    var token: String = ""
    /**
     * Created in initViews, registered in onResume and unregistered in onPause.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    var splitYearsAgoDate= arrayOfNulls<String?>(3)

    // Views of activity_sign_up, looked up on each access.
    private val actSex: AutoCompleteTextView get() = findViewById(R.id.actSex)
    private val btSubmit: Button get() = findViewById(R.id.btSubmit)
    private val ccp: CountryCodePicker get() = findViewById(R.id.ccp)
    private val etDOB: EditText get() = findViewById(R.id.etDOB)
    private val etEmail: EditText get() = findViewById(R.id.etEmail)
    private val etFirstName: EditText get() = findViewById(R.id.etFirstName)
    private val etLastName: EditText get() = findViewById(R.id.etLastName)
    private val etMiddleName: EditText get() = findViewById(R.id.etMiddleName)
    private val etPassword: EditText get() = findViewById(R.id.etPassword)
    private val etPhone: EditText get() = findViewById(R.id.etPhone)
    private val etReferralCode: EditText get() = findViewById(R.id.etReferralCode)
    private val etUserId: EditText get() = findViewById(R.id.etUserId)
    private val ivCheckedTerms: ImageView get() = findViewById(R.id.ivCheckedTerms)
    private val ivDOBInfo: ImageView get() = findViewById(R.id.ivDOBInfo)
    private val ivDropDown: ImageView get() = findViewById(R.id.ivDropDown)
    private val ivEdit: ImageView get() = findViewById(R.id.ivEdit)
    private val ivFirstNameInfo: ImageView get() = findViewById(R.id.ivFirstNameInfo)
    private val ivLastNameInfo: ImageView get() = findViewById(R.id.ivLastNameInfo)
    private val ivSignupCheckedFingerPrint: ImageView get() = findViewById(R.id.ivSignupCheckedFingerPrint)
    private val llAddChild: LinearLayout get() = findViewById(R.id.llAddChild)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val llBase: LinearLayout get() = findViewById(R.id.llBase)
    private val radioGpReferral: RadioGroup get() = findViewById(R.id.radioGpReferral)
    private val rbReferralNo: RadioButton get() = findViewById(R.id.rbReferralNo)
    private val rbReferralYes: RadioButton get() = findViewById(R.id.rbReferralYes)
    private val rivProImage: RoundedImageView get() = findViewById(R.id.rivProImage)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val rvChild: RecyclerView get() = findViewById(R.id.rvChild)
    private val tvAlreadyHaveAccount: TextView get() = findViewById(R.id.tvAlreadyHaveAccount)
    private val tvFingerPrintChecked: TextView get() = findViewById(R.id.tvFingerPrintChecked)
    private val tvPasswordMessage: TextView get() = findViewById(R.id.tvPasswordMessage)
    private val tvReferralCodeTitle: TextView get() = findViewById(R.id.tvReferralCodeTitle)
    private val tvSignupLogin: TextView get() = findViewById(R.id.tvSignupLogin)
    private val tvTermsAndConditions: TextView get() = findViewById(R.id.tvTermsAndConditions)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)
    private val tvUseridAvailableMessage: TextView get() = findViewById(R.id.tvUseridAvailableMessage)

    /**
     * The layout must be set before any of the view getters run, since each getter calls
     * findViewById. initViews must come before setGenderAdapter because it fills genderList, and
     * it also creates modePrefManager, which the link colors and onResume read. Any exception from
     * building the links is swallowed, leaving the terms text without links.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager= PrefManager(context)
        // The returned value is ignored here; the photo buttons call the same check again and only
        // continue when it returns true.
        Alert.checkCameraStoragePermissions(context,this)
        setContentView(R.layout.activity_sign_up)
        Alert.setButtonFonts(context,btSubmit)
        Alert.setTextViewFonts(context,tvTitle)
        Alert.setTextViewFonts(context,tvFingerPrintChecked)
        initViews()
        setClickListener()
        setGenderAdapter()
        setChildAdapter()
        setNameTextChangeListeners()
        try {
            // Each label must occur in the text, and in this order, because makeLinks continues
            // each search after the start of the previous match.
            makeLinks(tvTermsAndConditions, Pair(
                    "Terms & Conditions",
                    View.OnClickListener { Alert.getAppPolicies(context,getString(R.string.terms_and_conditions)) }),
                    Pair("Privacy Policy",
                            View.OnClickListener { Alert.getAppPolicies(context,getString(R.string.privacy_policy)) })
            )
        }catch (e:Exception){

        }
    }
    /**
     * Underlines the login link, fills the gender choices, sets the title and hides the back
     * button, then installs the user ID availability watcher.
     */
    private fun initViews(){
        tvSignupLogin.paintFlags=tvSignupLogin.paintFlags or  Paint.UNDERLINE_TEXT_FLAG
        internetConnectionReceiver= InternetConnectionReceiver()
       genderList= ArrayList()
        childList= ArrayList()
        genderList.add(getString(R.string.male))
        genderList.add(getString(R.string.female))
        genderList.add(getString(R.string.others))

        tvTitle.text=getString(R.string.sign_up)
        Alert.setTextViewFonts(context,tvTitle)
        modePrefManager= ModePrefManager(context)
        llBack.visibility= View.GONE
        // Runs on every edit of the user ID, so a server check is sent for each change once the ID
        // is long enough.
        etUserId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example "abc12" (5 characters) sets the hint and marks the ID unavailable,
                // while "abc123" sends a check; spaces at either end are not counted because of
                // trim.
                if (etUserId.text.toString().trim().length >= 6) {
                    checkUserId()
                } else {
                    isUserIdAvailable = false
                    tvUseridAvailableMessage.text = getString(R.string.user_id_must_contain_at_leats_six_characters)
                    // The hint color follows the current theme so it stays readable on light and
                    // dark backgrounds.
                    if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
                        tvUseridAvailableMessage.setTextColor(context.getColor(R.color.colorTextlightgrey))
                    } else {
                        tvUseridAvailableMessage.setTextColor(context.getColor(R.color.colorWhite))
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The date field opens a picker from onClick instead of taking typed input.
        etDOB.setOnClickListener(this)



    }
    /**
     * Every listener here points back to this activity; the gender field and its arrow use touch
     * listeners so the dropdown opens as soon as they are touched.
     */
    private fun setClickListener(){
        llBack.setOnClickListener(this)
        ivSignupCheckedFingerPrint.setOnClickListener(this)
        ivCheckedTerms.setOnClickListener(this)
        actSex.setOnTouchListener(this)
        ivDropDown.setOnTouchListener(this)
        btSubmit.setOnClickListener(this)
        llAddChild.setOnClickListener(this)
        ivEdit.setOnClickListener(this)
        ivFirstNameInfo.setOnClickListener(this)
        ivLastNameInfo.setOnClickListener(this)
        // Asks the picker to preselect the country from the SIM card when it can.
        ccp.detectSIMCountry(true)
        ivDOBInfo.setOnClickListener(this)
        tvSignupLogin.setOnClickListener(this)
        radioGpReferral.setOnCheckedChangeListener(this)
    }
    /**
     * Selecting an item needs no extra handling: the chosen text stays in actSex, and submit reads
     * it from there.
     */
    private fun setGenderAdapter(){
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, genderList)
        actSex.setAdapter(adapter)
        actSex.setOnItemClickListener { parent, view, position, id ->

        }
    }
    /**
     * Each name field is kept to a single word by removing every space as it is typed; signUp
     * later joins the three fields with single spaces.
     */
    private fun setNameTextChangeListeners(){
        etFirstName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s.toString().replace(" ", "")
                // Typing "Ann " turns into "Ann" with the cursor at the end. setText fires this
                // watcher again, but the second pass finds no space, so it stops there.
                if(s.toString() != value){
                    etFirstName.setText(value)
                    etFirstName.setSelection(value.length)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        etMiddleName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s.toString().replace(" ", "")
                if(s.toString() != value){
                    etMiddleName.setText(value)
                    etMiddleName.setSelection(value.length)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        etLastName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s.toString().replace(" ", "")
                if(s.toString() != value){
                    etLastName.setText(value)
                    etLastName.setSelection(value.length)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }
    private fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        try {
            val spannableString = SpannableString(textView.text)
            // Carries the previous match position so repeated or later labels are searched after
            // the earlier one.
            var startIndexOfLink = -1
            for (link in links) {
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    // The link color follows the theme: the normal link color in light mode, white
                    // otherwise.
                    override fun updateDrawState(textPaint: TextPaint) {
                        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
                            textPaint.color = textPaint.linkColor
                        } else {
                            textPaint.color = (Color.WHITE)
                        }
                        textPaint.isUnderlineText = true
                    }

                    /**
                     * During a click, simulate click same as the button click
                     */
                    override fun onClick(view: View) {
                        // Moves the selection to the start so the tapped link is not left
                        // highlighted, then redraws before running the link's own listener.
                        Selection.setSelection((view as TextView).text as Spannable, 0)
                        view.invalidate()
                        link.second.onClick(view)
                    }
                }
                // Offsets are taken from the view's plain text, which match the spannable copy
                // built from the same text.
                startIndexOfLink = textView.text.toString().indexOf(link.first, startIndexOfLink + 1)
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Without LinkMovementMethod the text view would not pass taps to the ClickableSpans.
            textView.movementMethod = LinkMovementMethod.getInstance()

            textView.setText(spannableString, TextView.BufferType.SPANNABLE)
        }catch (e:Exception){

        }
    }

    /**
     * Sends the trimmed user ID and reads a JSON object named "Check User ID" with "message" and
     * "error" fields; the message is always shown, and the error string decides the color and the
     * flag. A network failure or a parse error leaves the flag and message as they were.
     */
    private fun checkUserId() {
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.checkUserId(etUserId.text.toString().trim())

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    // body() is null for an unsuccessful HTTP status, so the !! throws and the
                    // catch skips the update.
                    val jsonObject = JSONObject(response.body()!!.string())
                    val jsonObjectCheckUserId: JSONObject = jsonObject.getJSONObject("Check User ID")
                    tvUseridAvailableMessage.text = jsonObjectCheckUserId.getString("message")
                    // Only the exact string "false" marks the ID as available; any other value,
                    // "False" included, marks it as taken.
                    if (jsonObjectCheckUserId.getString("error").equals("false")) {
                        tvUseridAvailableMessage.setTextColor(context.getColor(R.color.colorgreen))
                        isUserIdAvailable = true
                    } else {
                        isUserIdAvailable = false
                        tvUseridAvailableMessage.setTextColor(context.getColor(R.color.colorRed))
                    }


                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
    /**
     * Builds a new dialog each time and re-points the child view fields at its views, so onClick
     * and onTouch for tvChildOk, ivEditChild, etChildDOB and the child gender field always act on
     * the dialog that is currently open.
     */
    private fun openChildDialog(){
        isChildImageAdded=false
        // A new dialog replaces the reference every time, so the OK handler's isShowing check sees
        // only the latest one.
        addChildDialog= Dialog(context)
        addChildDialog.setContentView(R.layout.add_child_dialog)
        addChildDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addChildDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        addChildDialog!!.window!!.attributes.gravity = Gravity.CENTER
        rivChildImage=addChildDialog.findViewById(R.id.rivChildImage)
        tvChildDialog=addChildDialog.findViewById(R.id.tvChildDialog)
        Alert.setTextViewFonts(context,tvChildDialog)
        etChildName=addChildDialog.findViewById(R.id.etChildName)
        etChildDOB=addChildDialog.findViewById(R.id.etChildDOB)
        llChildBase=addChildDialog.findViewById(R.id.llChildBase)
        ivEditChild=addChildDialog.findViewById(R.id.ivEditChild)
        actChildSex=addChildDialog.findViewById(R.id.actChildSex)
        val tvChildAgeNote: TextView =addChildDialog.findViewById(R.id.tvChildAgeNote)
        var llMainDialog: LinearLayout =addChildDialog.findViewById(R.id.llMainDialog)
        var ivClose: ImageView=addChildDialog.findViewById(R.id.ivClose)
        ivChildSexDropDown=addChildDialog.findViewById(R.id.ivChildSexDropDown)
        // The child gender field shares onTouch with the parent's, which opens its dropdown by id.
        actChildSex.setOnTouchListener(this)
        ivEditChild.setOnClickListener(this)
        var childWithinAgeLimitNote=getString(R.string.child_between_this_age_limit_is_allowed)
        // The note string is parsed as HTML so any markup in the resource is rendered.
        tvChildAgeNote.setText(Html.fromHtml(childWithinAgeLimitNote))
        tvChildOk=addChildDialog.findViewById(R.id.tvChildOk)
        tvChildOk.setOnClickListener(this)
        ivClose.setOnClickListener { addChildDialog.dismiss() }
        if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)){
            llChildBase.setBackgroundColor(context.getColor(R.color.colorAccent))
            tvChildDialog.setBackgroundColor(context.getColor(R.color.colorToolbarDark))

        }
        // Must run after actChildSex is bound to this dialog's view, or the adapter would go to
        // the previous dialog's field.
        setChildGenderAdapter()
        etChildDOB.setOnClickListener(this)
        addChildDialog.show()

    }
    /**
     * A short instructions dialog that comes before the camera; proceeding dismisses it and starts
     * the camera, while closing only dismisses it. The local tvTitle is the dialog's own title
     * view, not the activity's.
     */
    private fun showChoosePhotoInstructionsDialog(){
        choosePhotoInstructionsDialog= Dialog(context)
        choosePhotoInstructionsDialog.setContentView(R.layout.choose_profile_photo_instructions)
        choosePhotoInstructionsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        choosePhotoInstructionsDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        choosePhotoInstructionsDialog.window!!.attributes.gravity = Gravity.CENTER

        val tvTitle:TextView=choosePhotoInstructionsDialog.findViewById(R.id.tvTitle)
        tvTitle.text=getString(R.string.click_your_photo)
        Alert.setTextViewFonts(context,tvTitle)
        val btProceedPhoto:Button=choosePhotoInstructionsDialog.findViewById(R.id.btChoosePhoto)
        val llClose:LinearLayout=choosePhotoInstructionsDialog.findViewById(R.id.llBack)
        llClose.setOnClickListener { choosePhotoInstructionsDialog.dismiss() }

        // Dismissing first keeps the dialog from staying on screen behind the camera result.
        btProceedPhoto.setOnClickListener {
            choosePhotoInstructionsDialog.dismiss()
            onLaunchCamera()
        }
        choosePhotoInstructionsDialog.show()
    }
    /**
     * Creates a new, uniquely named file and asks a camera app to write the photo into it through
     * a content URI. If no file is returned or no app can take the intent, nothing is launched and
     * no flag changes.
     */
    fun onLaunchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Each photo gets its own file, so a child's photo does not overwrite the parent's or another child's.
        photoFile = photoFileName?.let { Alert.getPhotoFileUri(this, java.util.UUID.randomUUID().toString() + "_" + it) }
        // photoFileName is a non-null val, so the let always runs and the null case comes only
        // from Alert.getPhotoFileUri.
        if (photoFile != null) {
            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws.
            val fileProvider = FileProvider.getUriForFile(applicationContext, "com.fendalio.libtravel.provider", photoFile!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider)
            // These flags let the camera app read and write the content URI it is given.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // No activity can handle the capture intent when this is null, and the launch is
            // skipped.
            if (intent.resolveActivity(packageManager) != null) {
                resultLauncher.launch(intent)
            }
        }
    }
    /**
     * For request code 101 a granted first permission leads to LoginActivity and closes this
     * screen; a denial shows a toast. Other codes are passed only to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(Intent(context, LoginActivity::class.java))
                finish()
            } else {
                var permissionDenied = getString(R.string.oops_you_just_denied_the_permission)
                Alert.showToast(this, permissionDenied)
            }
        }
    }
    /**
     * Same choices as the parent's field; picking one also hides the keyboard.
     */
    private fun setChildGenderAdapter(){
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, genderList)
        actChildSex.setAdapter(adapter)
        actChildSex.setOnItemClickListener { parent, view, position, id ->
            Alert.hideKeyBoard(this)

        }
    }
    /**
     * Closing a row removes that child from childList and updates the list with item-level
     * notifications.
     */
    private fun setChildAdapter(){
        addChildAdapter= AddChildAdapter(context,childList)
        rvChild.layoutManager=LinearLayoutManager(context)
        rvChild.adapter=addChildAdapter
        addChildAdapter.setClickOnInterface(object : AddChildAdapter.itemClickListener{
            override fun onCloseClick(position: Int) {
                // The position comes from the adapter's row, so the same index is removed from the
                // shared list the adapter displays.
                childList.removeAt(position)
                addChildAdapter.notifyItemRemoved(position)
                // Rebinds the rows after the removed one so their positions stay current; with
                // three children, removing 0 rebinds the old 1 and 2 as 0 and 1.
                addChildAdapter.notifyItemRangeChanged(position, childList.size)
            }
        })
    }
    /**
     * One dispatcher for the main layout and the open dialogs; ids with no branch are ignored.
     */
    override fun onClick(view: View?) {
        if(view==null){return}
        when(view.id){
            R.id.llBack->{onBackPressed()}
            R.id.tvSignupLogin->{startActivity(Intent(context, LoginActivity::class.java))}
            // Each tap flips the flag and swaps the tint: light grey while enabled, white while
            // disabled.
            R.id.ivSignupCheckedFingerPrint->{
                if(isSignupFingerPrint){
                    ivSignupCheckedFingerPrint.setColorFilter(resources.getColor(R.color.colorWhite))
                    isSignupFingerPrint=false
                }else{
                    ivSignupCheckedFingerPrint.setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                    isSignupFingerPrint=true
                }
            }
            R.id.ivCheckedTerms->{
                if(isCheckedTerms){
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                    isCheckedTerms=false
                }else{
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                    isCheckedTerms=true
                }
            }
            // Ignores a tap within one second of the last accepted one, then validates every field
            // together with the availability, referral, photo and terms flags; only a passing
            // validation starts signUp.
            R.id.btSubmit->{
                if(!checkifSubmitDoubleClicked()){
                    Alert.hideKeyBoard(this)
                    isEmailAdded = etEmail.text.toString().length > 0
                    var checkSignValidations: Boolean = Alert.checkSignupValidations(
                            view,
                            context,
                            etFirstName.text.toString().trim(),
                            etMiddleName.text.toString().trim(),
                            etLastName.text.toString().trim(),
                            isEmailAdded,
                            etEmail.text.toString().trim(),
                            etUserId.text.toString().trim(),
                            isUserIdAvailable,
                            etPhone.text.toString().trim(),
                            etDOB.text.toString().trim(),
                            actSex.text.toString().trim(),isReferralEntered,
                            etReferralCode.text.toString().trim(),
                        etPassword.text.toString().trim(),isProfileImageAdded,isCheckedTerms
                    )
                    if(checkSignValidations){
                        signUp()
                    }
                }
            }
            // Writes the picked date into etDOB; the numeric and boolean arguments are interpreted
            // by Alert.showDatePicker.
            R.id.etDOB->{Alert.showDatePicker(context,etDOB,18,false)}
            R.id.ivDOBInfo->{
                Alert.showInfoAlertDialog(context,getString(R.string.dob_date_format))
            }
            // With 0 to 3 children the dialog opens; at exactly 4 a toast explains the limit
            // instead.
            R.id.llAddChild->{
                if(childList.size!=4){
                    openChildDialog()
                }else{
                    val maximumMembersCanBeAddedToATrip = getString(R.string.maximum_4_children_can_be_added)
                    Alert.showToast(context, maximumMembersCanBeAddedToATrip)
                }
            }
            // Both edit icons use the same instructions dialog and camera flow; isChildImage is
            // set here so the result goes to the child dialog, and nothing happens while the
            // permission check returns false.
            R.id.ivEditChild->{
                if (Alert.checkCameraStoragePermissions(context,this)) {
                    isChildImage=true
                    Alert.hideKeyBoard(this)
                    showChoosePhotoInstructionsDialog()
                }
            }
            R.id.ivEdit->{
                if (Alert.checkCameraStoragePermissions(context,this)) {
                    isChildImage=false
                    Alert.hideKeyBoard(this)
                    showChoosePhotoInstructionsDialog()
                }
            }
            R.id.etChildDOB->{Alert.showDatePicker(context,etChildDOB,12,true) }
            // Validates the child's name, date of birth, gender and whether a photo was taken in
            // this dialog, then closes the dialog and adds the child.
            R.id.tvChildOk->{
                var checkChildValidations: Boolean = Alert.checkAddChildValidations(
                        view,
                        context,
                        etChildName.text.toString().trim(),
                        etChildDOB.text.toString().trim(),
                        actChildSex.text.toString().trim(),isChildImageAdded
                )
                if(checkChildValidations){
                    Alert.hideKeyBoard(this)

                    if (addChildDialog.isShowing) {
                        addChildDialog.dismiss()
                        addChildDialog.cancel()
                    }
                    // The image path comes from resultUri, the last photo taken, which is this
                    // child's photo when one was taken in the open dialog; the !! throws if the
                    // URI has no path.
                    childList.add(
                            resultUri.path?.let { imagePath ->
                                ChildModel(
                                        imagePath,
                                        etChildName.text.toString().trim(),
                                        etChildDOB.text.toString().trim(),
                                        actChildSex.text.toString().trim(),"")
                            }!!
                    )
                    // Rebinds the whole list so the new child appears at the end.
                    addChildAdapter.notifyDataSetChanged()
                }
            }
            R.id.ivFirstNameInfo->{
                Alert.showNameAlertDialog(
                    context,
                    getString(R.string.enter_your_first_name_as_mentioned_on_your_passport)+"\n"+
                            getString(R.string.only_one_name_note))
            }
            R.id.ivLastNameInfo->{
                Alert.showInfoAlertDialog(
                    context,
                    getString(R.string.enter_your_last_name_as_mentioned_on_your_passport) )
            }
            R.id.ivBack->{if(termsDialog.isShowing){
                termsDialog.dismiss()
                termsDialog.cancel()
            }}
        }
    }
    /**
     * Returns true while a click falls within 1000 ms of the last accepted one, without moving
     * lastClickTime. Example: accepted at 5000 ms, a click at 5600 (gap 600) is rejected, one at
     * 6100 (gap 1100) is accepted and becomes the new reference. elapsedRealtime is not affected
     * by changes to the wall clock.
     */
    private fun checkifSubmitDoubleClicked(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return true
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    /**
     * Builds the multipart request from the form and the stored photos and sends it
     * asynchronously. It reads parentUri, which is assigned only after a profile photo has been
     * taken.
     */
    private fun signUp() {
        try {
            // The button stays disabled and the progress dialog shown until one of the callbacks
            // runs.
            btSubmit.isEnabled = false
            Alert.showProgressDialog(context!!)
            var currentTimeZone = TimeZone.getDefault()
            parentCompressedImage= File(parentUri.path!!)
            // Start from empty child data so a retried submit does not send children twice
            jsonArray = JSONArray()
            list.clear()
            if(childList.size>0){
                Alert.showLog("ChildSize",childList.size.toString())
                // Each child becomes a JSON object and a file part named "child_image[i]"; with
                // two children the parts are child_image[0] and child_image[1], and each object's
                // child_image_name holds its file name, which ties the data to the file.
                for (i in 0 until childList.size) {
                    compressedImage= File(childList[i].imagePath)
                    var jsonObject = JSONObject()
                    jsonObject.put("child_name",childList[i].childName)
                    jsonObject.put("child_dob",childList[i].childDOB)
                    jsonObject.put("child_gender",childList[i].childSex)
                    jsonObject.put("child_image_name",compressedImage.name)
                    jsonArray.put(jsonObject)
                    list.add(prepareFilePart("child_image"+"[$i]", compressedImage!!))
                }
                var arrayResult=jsonArray.toString()
                // The whole children array is sent as one text part.
                arrayRequestBody = arrayResult.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            }
            val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
            val fileBody = parentCompressedImage.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            part = MultipartBody.Part.createFormData("profile", parentCompressedImage.name, fileBody)
            // With "Ann", "" and "Lee" this gives "Ann  Lee", and the next line turns it into "Ann
            // Lee"; the trim then removes a trailing space when the last name is empty.
            var name = etFirstName.text.toString().trim() + " " + etMiddleName.text.toString().trim() + " " + etLastName.text.toString().trim()
            name = name.replace("  ", " ")
            val rbUserName = name.trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbEmail = etEmail.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbLoginUserId = etUserId.text.toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The phone is the country code with its plus sign followed by the number, e.g. "+44"
            // and "7700900123" give "+447700900123"; the code is also sent by itself.
            val rbPhone = (ccp.selectedCountryCodeWithPlus + etPhone.text.toString().trim()).toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
            )
            val selectedCountryCode=ccp.selectedCountryCodeWithPlus
            val rbCountryCode = selectedCountryCode.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbDob = etDOB.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbGender = actSex.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbPassword = etPassword.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbDeviceId = prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID).toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The device time zone is sent by its ID, such as "Europe/Paris".
            val rbCurrentTimeZone = currentTimeZone.getID().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val rbRefferralCode = etReferralCode.text.toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())

            // list is non-empty only when children were added, which is also the only case in
            // which arrayRequestBody has been assigned.
            if (list.size > 0) {
                call = apiInterface.signUp(rbUserName,
                        rbEmail,
                        rbLoginUserId,
                        rbPhone,
                        rbCountryCode,
                        rbDob,
                        rbGender,
                        rbPassword,
                        rbDeviceId, rbCurrentTimeZone, rbRefferralCode,
                        part,
                        arrayRequestBody, list)
            } else {
                call = apiInterface.signUp(rbUserName,
                        rbEmail,
                        rbLoginUserId,
                        rbPhone,
                        rbCountryCode,
                        rbDob,
                        rbGender,
                        rbPassword,
                        rbDeviceId, rbCurrentTimeZone, rbRefferralCode,
                        part)
            }
            // Retrofit on Android delivers these callbacks on the main thread, so the views can be
            // updated directly.
            call?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Re-enabled before parsing so a malformed response still leaves the button
                    // usable.
                    btSubmit.isEnabled = true
                    try {
                        Alert.dismissDialog()
                        // With no body the text becomes "null", the JSONObject constructor throws,
                        // and the catch only logs it.
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        Alert.showLog("JsonObject",jsonObject.toString())
                        // Success is an "error" value of "false" in any letter case inside the
                        // "Signup" object.
                        val jsonObjectSignupDetails: JSONObject = JSONObject(jsonObject.getJSONObject("Signup").toString())

                        if (jsonObjectSignupDetails.getString("error").equals("false", true)) {
                            // On success the referral code, fingerprint choice and the server's
                            // copy of the profile are stored; the login ID and country code come
                            // from the form, and the passport number starts empty.
                            prefManager.setPreferenceData(SharedPreferencesKey.REFERRAL_CODE,etReferralCode.text.toString().trim())
                            if (isSignupFingerPrint) {
                                prefManager.setPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED, Constants.FINGER_PRINT_ENABLED)
                            } else {
                                prefManager.setPreferenceData(SharedPreferencesKey.IS_FINGER_PRINT_FEATURE_ENABLED, Constants.FINGER_PRINT_DISABLED)
                            }

                            Alert.showToast(context, jsonObjectSignupDetails.getString("message"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_ID, jsonObjectSignupDetails.getString("id"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_NAME, jsonObjectSignupDetails.getString("name"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_EMAIL, jsonObjectSignupDetails.getString("email"))
                            prefManager.setPreferenceData(SharedPreferencesKey.LOGIN_USER_ID, etUserId.text.toString().trim())
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_PHONE, jsonObjectSignupDetails.getString("phone"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_DOB, jsonObjectSignupDetails.getString("dob"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_COUNTRY_CODE, ccp.selectedCountryCodeWithPlus)
                            prefManager.setPreferenceData(SharedPreferencesKey.PROFILE_IMG, jsonObjectSignupDetails.getString("profile"))
                             prefManager.setPreferenceData(SharedPreferencesKey.USER_GENDER, jsonObjectSignupDetails.getString("gender"))
                            prefManager.setPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER, "")
                            // Kept only for a remembered login, whose form the login screen fills with it.
                            prefManager.setPreferenceData(SharedPreferencesKey.LOGIN_PASSWORD, if (isSignupFingerPrint) etPassword.text.toString().trim() else "")
                            // The children returned by the server are stored as a JSON string.
                            prefManager.setPreferenceData(SharedPreferencesKey.CHILD_ARRAY,jsonObjectSignupDetails.getJSONArray("children").toString())
                            val user_id = jsonObjectSignupDetails.getString("id")
                            // addToken only enqueues its call, so the dashboard starts without
                            // waiting for the token registration or the welcome notification.
                            addToken(user_id)
                            // NEW_TASK with CLEAR_TASK makes the dashboard the root of a new task,
                            // so Back does not return to sign-up.
                            startActivity(Intent(context, DashboardActivity::class.java).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            ))
                        } else {
                            // A failed sign-up shows the server's message and leaves the form as
                            // it is, so the user can correct it and submit again.
                            Alert.showErrorAlertDialog(context, jsonObjectSignupDetails.getString("message"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Network or conversion failures re-enable the button, close the progress dialog
                // and show the exception message, or a generic one when it has none.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    btSubmit.isEnabled = true
                    Alert.dismissDialog()
                    Alert.showLog("JsonObject",t.localizedMessage+"")
                    Alert.showToast(context, t.localizedMessage ?: getString(R.string.something_went_wrong))
                }
            })
        } finally {
        }
    }
    /**
     * Registers this device's push token for the new user, then asks for the welcome notification.
     * Any HTTP response, successful or not, goes on to the welcome call; only a transport failure
     * shows a toast.
     */
    private fun addToken(userId: String) {
        val sharedPreferences = getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE)
        // The token is read from a separate preferences file under "regId"; when the key is absent
        // the default gives an empty string.
        token = sharedPreferences.getString("regId", "").toString()
        val apiService: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)
        val addTokenCall = apiService.addRemoveToken(
            userId,
            prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID)!!,
            token
        )
        // The !! on the device ID above throws before this call when no device ID has been stored.
        addTokenCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Chaining here sends the welcome notification only after the token call has
                // completed.
                callSendWelcomeNotification(userId)
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                Alert.showToast(context, context.getString(R.string.something_went_wrong))

            }
        })
    }
    /**
     * Sends the request and ignores both its result and any failure.
     */
    private fun callSendWelcomeNotification(userId: String) {
        val apiService: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)
        val welcomeNotificationCall = apiService.sendWelcomeNotification(userId)
        welcomeNotificationCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
    /**
     * The theme is reapplied on every resume, so a mode changed on another screen shows when the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Paired with the unregister in onPause; removing one without the other would make
        // unregisterReceiver throw for a receiver that is not registered.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }
    /**
     * Sets only the page and toolbar backgrounds and the status bar; other views keep the colors
     * they already have.
     */
    private fun setLightMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        rlToolbar.setBackgroundColor((resources.getColor(R.color.colorAccent)))
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Recolors the background, toolbar, add-child row, labels, messages and radio buttons for the
     * dark theme.
     */
    private fun setDarkMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorBackgroundActivity))
        rlToolbar.setBackgroundColor((resources.getColor(R.color.colorToolbarDark)))
        llAddChild.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        tvFingerPrintChecked.setTextColor(resources.getColor(R.color.colorWhite))
        tvReferralCodeTitle.setTextColor(resources.getColor(R.color.colorWhite))
        tvTermsAndConditions.setTextColor(resources.getColor(R.color.colorWhite))
        tvUseridAvailableMessage.setTextColor(resources.getColor(R.color.colorWhite))
        tvPasswordMessage.setTextColor(resources.getColor(R.color.colorWhite))
        tvAlreadyHaveAccount.setTextColor(resources.getColor(R.color.colorWhite))
        tvSignupLogin.setTextColor(resources.getColor(R.color.colorWhite))
        radioGpReferral.findViewById<RadioButton>(R.id.rbReferralYes)?.setTextColor(Color.WHITE);
        radioGpReferral.findViewById<RadioButton>(R.id.rbReferralNo)?.setTextColor(Color.WHITE);
        rbReferralYes.getButtonDrawable()?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        rbReferralNo.getButtonDrawable()?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Opens the matching gender dropdown for any touch event on the field or its arrow, after
     * hiding the keyboard; the return value is whatever the activity's own onTouchEvent gives for
     * the event.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {

        // Without a view there is nothing to open, so the event goes straight to the activity's
        // handler.
        if(view==null){return super.onTouchEvent(motionEvent)}
        when(view.id){
            R.id.actSex->{
                Alert.hideKeyBoard(this)
                actSex.showDropDown()
            }
            R.id.ivDropDown->{
                Alert.hideKeyBoard(this)
                actSex.showDropDown()
            }
            R.id.actChildSex->{
                Alert.hideKeyBoard(this)
                actChildSex.showDropDown()
            }
            R.id.ivChildSexDropDown->{
                Alert.hideKeyBoard(this)
                actChildSex.showDropDown()
            }

        }
        return super.onTouchEvent(motionEvent)

    }
    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Registers the camera launcher while the activity is being constructed. On RESULT_OK the
     * photo's URI is stored in resultUri and, depending on isChildImage, becomes the profile photo
     * or the open child dialog's photo; a cancelled capture changes nothing.
     */
    init {
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()){
                // Only an OK result is handled, so leaving the camera without a photo keeps the
                // earlier photo and flags.
                result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // photoFile is set by onLaunchCamera before every launch, so it points at the file
                // the camera just wrote.
                resultUri = Uri.fromFile(File(photoFile!!.absolutePath))
                // Load the taken image into a preview

                if(!isChildImage){
                    // parentUri changes only for profile photos, so taking a child photo
                    // afterwards does not replace the profile image sent by signUp.
                    parentUri = Uri.fromFile(File(photoFile!!.absolutePath))
                    resultUri?.let { rivProImage.setImageURI(resultUri) }
                    isProfileImageAdded=true
                    Alert.showLog("IsChild","No")
                }else{
                    isChildImageAdded=true
                    resultUri?.let { rivChildImage.setImageURI(resultUri) }
                    Alert.showLog("IsChild","Yes")

                }


            }
        }

    }

    /**
     * Keeps isReferralEntered in step with the selected button; other ids leave it unchanged.
     */
    override fun onCheckedChanged(radioGrp: RadioGroup, checkedId: Int) {

        when (checkedId) {
            R.id.rbReferralYes -> {
                isReferralEntered = true
                etReferralCode.visibility=View.VISIBLE
            }
            R.id.rbReferralNo -> {
                isReferralEntered = false
                // Clearing the field matters because signUp always sends its text as the referral
                // code, even while the field is hidden.
                etReferralCode.setText("")
                etReferralCode.visibility=View.GONE
            }
        }
    }
}
