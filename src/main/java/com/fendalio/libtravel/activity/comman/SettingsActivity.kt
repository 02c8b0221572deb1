/*
 * Drives the settings screen, where the user switches between light and dark colours, shows a QR
 * code for themselves or another account user, edits passport numbers and opens other screens or
 * policy texts. On creation it fires two independent requests. getUserInfo fills usersList,
 * usersNameList and editChildPassportNumberList and copies the parent's profile fields into
 * PrefManager. getArrivalForms reveals the passport row when arrival forms exist and a passport
 * number is stored. The QR and passport dialogs read those lists, so what they show depends on the
 * user-info response having arrived. A successful passport update ends in a finish dialog whose OK
 * button calls getUserInfo again to reload the lists.
 */
package com.fendalio.libtravel.activity.comman

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.covidresultcertificate.CovidResultCertificatesActivity
import com.fendalio.libtravel.activity.profile.ProfileActivity
import com.fendalio.libtravel.adapter.EditPassportNumberAdapter
import com.fendalio.libtravel.fragments.LatestAdviceActivity
import com.fendalio.libtravel.model.EditPassportNumberModel
import com.fendalio.libtravel.model.QRCodeUserModel
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own listener for clicks, for the dark-mode switch and for touches in the QR
 * dialog, and each handler dispatches on the view id.
 */
class SettingsActivity : AppCompatActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    lateinit var prefManager: PrefManager
    /**
     * Holds the activity itself and is passed wherever a Context is needed: dialogs, toasts,
     * preference managers and adapters.
     */
    var context: Context = this@SettingsActivity
    lateinit var ivClose: ImageView
    lateinit var actSelectUser: AutoCompleteTextView
    /**
     * Kept index-aligned with usersList: getUserInfo appends to both in the same branch, and
     * setUsersAdapter turns a dropdown position back into usersList[position].
     */
    lateinit var usersNameList: ArrayList<String>
    lateinit var ivDropDown: ImageView
    lateinit var qrDialog: Dialog
    /**
     * Rebuilt each time a QR code is drawn, for the first user when the dialog opens and again for
     * every dropdown selection.
     */
    private var qrgEncoder: QRGEncoder? = null
    lateinit var ivMyQrCode: ImageView
    lateinit var qrCodeUserList: ArrayList<QRCodeUserModel>
    lateinit var usersList: ArrayList<UserModel>
    lateinit var qrCodeUsersStringList: ArrayList<String>
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var progressBar: ProgressBar
    lateinit var rlSelectUser: RelativeLayout
    lateinit var tvUserName: TextView
    lateinit var tvUserPhoneNumber: TextView
    lateinit var llQrCodeBase: LinearLayout
    lateinit var tvScanQrCode: TextView
    lateinit var tvProminetDisclosure: TextView
    lateinit var viewProminetDisclosure: View
    lateinit var modePrefManager: ModePrefManager
    lateinit var editPassportDialog: Dialog
    lateinit var tvChildrenInfoTitle: TextView
    lateinit var etEditPassportNumber: EditText
    /**
     * Holds one entry per child account, filled by getUserInfo. The edit dialog's adapter shows
     * these entries, and updatePassportNumbers serializes the same list object.
     */
    var editChildPassportNumberList: ArrayList<EditPassportNumberModel> = ArrayList()
    lateinit var rvChildPassportNumber: RecyclerView
    lateinit var editPassportNumberAdapter: EditPassportNumberAdapter
    lateinit var formFinishDialog: Dialog
    /**
     * These three views are nullable and always reached through safe calls, so a layout without
     * them does not break click wiring or theming.
     */
    var llCovidCertificate: LinearLayout? = null
    var tvCovidCertificateTitle: TextView? = null
    var viewCovidCertificateTitle: View? = null
    lateinit var childJSONArray: JSONArray

    /**
     * initViews must run first because it creates the lists and preference managers that
     * setClickListener, getUserInfo and getArrivalForms use. The two network calls that follow run
     * concurrently, and their responses can arrive in either order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initViews()
        setClickListener()
        // Passing true makes getUserInfo show a progress dialog for this first load and dismiss it
        // when the request ends.
        getUserInfo(true)

        getArrivalForms()
    }

    /**
     * Creates the collections, receiver and preference managers, looks up the views that are
     * restyled later and sets the switch to match the stored mode.
     */
    private fun initViews() {
        internetConnectionReceiver = InternetConnectionReceiver()
        usersList = ArrayList()
        qrCodeUserList = ArrayList()
        qrCodeUsersStringList = ArrayList()
        usersNameList = ArrayList()
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        tvProminetDisclosure = findViewById(R.id.tvProminetDisclosure)
        viewProminetDisclosure = findViewById(R.id.viewProminetDisclosure)
        llCovidCertificate = findViewById(R.id.llCovidCertificate)
        tvCovidCertificateTitle = findViewById(R.id.tvCovidCertificateTitle)
        viewCovidCertificateTitle = findViewById(R.id.viewCovidCertificateTitle)


        findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.settings))
        // The switch is set here before setClickListener attaches its listener, so this initial
        // state does not fire onCheckedChanged, which would write the preference again and show a
        // toast. Any stored value other than LIGHT_MODE, including no value, leaves the switch on.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            findViewById<SwitchCompat>(R.id.switchDarkMode).setChecked(false)

        } else {
            findViewById<SwitchCompat>(R.id.switchDarkMode).setChecked(true)
        }
    }

    /**
     * Fetches the arrival forms for the stored USER_ID. It can only make the update-passport row
     * visible and never hides it, so when this condition fails the row keeps the visibility set by
     * the layout.
     */
    private fun getArrivalForms() {

        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getAllArrivalForms(
            prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A missing body becomes the text "null", which JSONObject cannot parse, so
                    // that case and any missing key end in the empty catch with no message to the
                    // user.
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    val arrivalForms = JSONArray(
                        jsonObject.getJSONArray("Get User All Arriving Screening")
                            .toString()
                    )
                    // Both conditions must hold: at least one form in the array and a non-empty
                    // stored passport number. For example, two forms with no passport number
                    // stored leave the row as it is.
                    if (arrivalForms.length() > 0) {
                        if (prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER) != null && prefManager.getPreferenceData(
                                SharedPreferencesKey.USER_PASSPORT_NUMBER
                            )!!.isNotEmpty()
                        ) {
                            findViewById<LinearLayout>(R.id.llUpdatePassportNumber).visibility =
                                View.VISIBLE
                        }
                    }

                } catch (e: Exception) {

                }

            }

            // Only a transport failure reaches here. An HTTP error response still goes to
            // onResponse and usually fails while parsing.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Builds a new full-screen dialog on each call, pre-fills the parent's stored passport number
     * and lists the children from editChildPassportNumberList. The list is only as current as the
     * last getUserInfo response.
     */
    private fun showEditPassportDialog() {

        editPassportDialog = Dialog(context)
        editPassportDialog.setContentView(R.layout.edit_passport_dialog)
        // A transparent window background with MATCH_PARENT layout lets the layout's own root
        // views draw the whole dialog surface.
        editPassportDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        editPassportDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val rlBase: RelativeLayout = editPassportDialog.findViewById(R.id.rlBase)
        val llDialog: LinearLayout = editPassportDialog.findViewById(R.id.llDialog)
        val tvTitle: TextView = editPassportDialog.findViewById(R.id.tvTitle)
        val tvParentOrChildName: TextView = editPassportDialog.findViewById(R.id.tvUserName)
        tvChildrenInfoTitle = editPassportDialog.findViewById(R.id.tvChildrenInfoTitle)
        val llClose: LinearLayout = editPassportDialog.findViewById(R.id.llBack)
        tvTitle.setText(getString(R.string.update_passport_number))
        Alert.setTextViewFonts(context, tvChildrenInfoTitle)
        Alert.setTextViewFonts(context, tvTitle)

        etEditPassportNumber = editPassportDialog.findViewById(R.id.etEditPassportNumber)
        // The label is the stored USER_NAME followed by "'s passport number". If no name is
        // stored, string concatenation writes the word null in its place.
        tvParentOrChildName.setText(prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME) + "'s passport number")
        rvChildPassportNumber = editPassportDialog.findViewById(R.id.rvChildPassportNumber)

        // The field is only pre-filled when a non-empty number is stored, so otherwise the
        // EditText keeps its layout hint or default text.
        if (prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER) != null && prefManager.getPreferenceData(
                SharedPreferencesKey.USER_PASSPORT_NUMBER
            )!!
                .isNotEmpty()
        ) {
            etEditPassportNumber.setText(prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER))
        }

        val btUpdate: TextView = editPassportDialog.findViewById(R.id.btUpdate)
        // The trimmed parent number and the child list are validated together by
        // Alert.checkUpdatePassportNumberValidations. The request is sent and the dialog closed
        // only when it returns true, so on false the dialog stays open.
        btUpdate.setOnClickListener { view: View ->
            val validation = Alert.checkUpdatePassportNumberValidations(
                view, context,
                etEditPassportNumber.text.toString().trim(),
                editChildPassportNumberList
            )
            if (validation) {
                updatePassportNumbers(etEditPassportNumber.text.toString().trim())
                editPassportDialog.dismiss()
            }
        }


        // The children heading becomes visible as soon as one child has a non-empty number, and
        // the loop stops there. If no child has a number, the heading keeps its layout visibility.
        for (i in editChildPassportNumberList.indices) {
            if (editChildPassportNumberList[i].passportNumber != null && editChildPassportNumberList[i].passportNumber!!
                    .isNotEmpty()
            ) {
                tvChildrenInfoTitle.visibility = View.VISIBLE
                break
            }
        }
        // Dark colours are applied only when the stored mode equals DARK_MODE. In every other case
        // the colours defined in the layout are kept.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            llDialog.setBackgroundColor(resources.getColor(R.color.colorAccent))
            rlBase.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            tvParentOrChildName.setTextColor(resources.getColor(R.color.colorWhite))
            tvChildrenInfoTitle.setTextColor(resources.getColor(R.color.colorWhite))
        }
        llClose.setOnClickListener { v: View? -> editPassportDialog.dismiss() }
        // This must run after rvChildPassportNumber is assigned above, because
        // setEditPassportNumberAdapter reaches that lateinit field directly.
        setEditPassportNumberAdapter()
        editPassportDialog.show()
    }

    /**
     * Binds a new adapter to the current list object each time the dialog opens, using a vertical
     * LinearLayoutManager.
     */
    private fun setEditPassportNumberAdapter() {
        editPassportNumberAdapter = EditPassportNumberAdapter(context, editChildPassportNumberList)
        rvChildPassportNumber.layoutManager = LinearLayoutManager(context)
        rvChildPassportNumber.adapter = editPassportNumberAdapter
    }

    /**
     * Sends every passport number in one request. The payload is a JSON array whose first element
     * is the parent's {user_id, passport_number}, followed by one object per child in list order.
     * A parent with two children produces an array of three objects.
     */
    private fun updatePassportNumbers(userPassportNumber: String) {
        Alert.showProgressDialog(context)
        val json = JSONArray()
        var userObject = JSONObject()
        // The parent's id comes from the stored USER_ID, the same value getUserInfo uses for the
        // parent's QR code.
        userObject.put("user_id", prefManager.getPreferenceData(SharedPreferencesKey.USER_ID))
        userObject.put("passport_number", userPassportNumber)
        json.put(userObject)

        var childObject:JSONObject
        for (i in editChildPassportNumberList.indices) {
             childObject = JSONObject()
            childObject.put("user_id", editChildPassportNumberList[i].userId)
            // With Android's org.json, putting a null value removes the key, so a child whose
            // passportNumber is null is sent with user_id only.
            childObject.put("passport_number", editChildPassportNumberList[i].passportNumber)
            json.put(childObject)
        }

        Alert.showLog("PassportInfo",json.toString())

        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.updatePassportNumbers(json.toString())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The progress dialog is dismissed before parsing, so it closes even when the
                    // body is missing or malformed and the catch shows the generic toast.
                    Alert.dismissDialog()
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    val updateResult = jsonObject.getJSONObject("Passport Updated")

                    Alert.showLog("PassportNumbers", jsonObject.toString())

                    // The server's flag is compared as the string "false". Any other value,
                    // including "true", leads to the error alert with the server's message.
                    if (updateResult.getString("error") == "false") {

                        showFinishFormDialog(updateResult.getString("message"))
                    } else {
                        Alert.showErrorAlertDialog(context, updateResult.getString("message"))
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Shows the server's success message in a modal dialog. Back presses and outside touches are
     * disabled, so only OK closes it.
     */
    fun showFinishFormDialog(message: String) {
        formFinishDialog = Dialog(context)
        formFinishDialog.setContentView(R.layout.finish_form_dialog)
        formFinishDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        formFinishDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        formFinishDialog.window!!.attributes.gravity = Gravity.CENTER
        modePrefManager = ModePrefManager(context)
        formFinishDialog.setCancelable(false)
        formFinishDialog.setCanceledOnTouchOutside(false)
        val llBase: LinearLayout = formFinishDialog.findViewById(R.id.llFormSubmitted)
        val tvTitle: TextView = formFinishDialog.findViewById(R.id.tvFormSubmittedDialog)
        val tvMessage: TextView = formFinishDialog.findViewById(R.id.tvFormSubmittedMessage)
        val tvOk: TextView = formFinishDialog.findViewById(R.id.tvFormSubmittedOk)
        Alert.setTextViewFonts(context, tvTitle)
        Alert.setTextViewFonts(context, tvOk)
        tvMessage.text = message
        // Dismissing here also reloads user info with a progress dialog. This refreshes
        // editChildPassportNumberList and the stored passport number from the server after the
        // update.
        tvOk.setOnClickListener {
            formFinishDialog.dismiss()
            getUserInfo(true)
        }
        // Any mode other than LIGHT_MODE gets the dark colours here.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            tvTitle.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            llBase.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            tvMessage.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            tvTitle.setBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            llBase.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvMessage.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
        formFinishDialog.show()
    }

    /**
     * Reloads the logged-in account and its children. The three lists are cleared first so that
     * repeated calls, for example after a passport update, do not append duplicates.
     */
    private fun getUserInfo(showProgress: Boolean) {
        usersList.clear()
        usersNameList.clear()
        editChildPassportNumberList.clear()

        if (showProgress)
            Alert.showProgressDialog(context)
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        // Both USER_PHONE and LOGIN_USER_ID must already be stored. A missing value throws here
        // before any request is made, and the progress dialog shown above stays open.
        val call = apiService.callCheckPhoneNbr(
            prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)!!,
            prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)!!
        )
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    if (showProgress)
                        Alert.dismissDialog()
                    // The body is asserted non-null, so a missing body throws into the empty
                    // catch. The progress dialog has already been dismissed on the line above.
                    val jsonObject = JSONObject(response.body()!!.string())
                    val jsonArr = jsonObject.getJSONArray("Check User")
                    Alert.showLog("UserArray",jsonArr.toString())


                    var entry: JSONObject
                    var name: String
                    var email: String
                    var dob: String
                    var profile: String
                    var gender: String
                    var userId: String
                    var passportNumber: String

                    var childObject:JSONObject
                    var childJSONArray = JSONArray()
                    // The error flag is read from the first element only. When it is "false",
                    // every element is processed. An empty array throws on getJSONObject(0) and
                    // ends in the catch.
                    if (jsonArr.getJSONObject(0).getString("error") == "false") {
                        for (i in 0 until jsonArr.length()) {
                            entry = jsonArr.getJSONObject(i)
                            // Entries without a parent are the logged-in user; the rest are children
                            if (entry.getString("parent_id") == null || entry.getString("parent_id").isEmpty()) {
                                if (entry.getString("profile") != null && entry.getString("profile")
                                        .length != 0
                                ) {
                                }
                                // Each parent field is written to PrefManager as it is read, so
                                // other screens can read the latest name, email, birth date,
                                // profile image, gender and passport number. If several entries
                                // lack a parent_id, the last one's values remain stored.
                                name = entry.getString("name")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_NAME, name)
                                email = entry.getString("email")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_EMAIL, email)
                                dob = entry.getString("dob")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_DOB, dob)
                                profile = entry.getString("profile")
                                prefManager.setPreferenceData(SharedPreferencesKey.PROFILE_IMG, profile)
                                gender = entry.getString("gender")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_GENDER, gender)
                                passportNumber = entry.getString("passport_number")
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER, passportNumber)
                                // The parent's UserModel takes its id from the stored USER_ID, not
                                // from the entry's own id field, so the parent's QR code encodes
                                // that stored value.
                                userId = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
                                usersList.add(
                                    UserModel(
                                        userId,
                                        name,
                                        profile,
                                        true
                                    )
                                )
                                usersNameList.add(entry.getString("name"))

                            } else {
                                // Copies the child's id, name, birth date, profile, gender and
                                // passport number into a compact object. All of these objects
                                // together are stored as CHILD_ARRAY below.
                                childObject = JSONObject()
                                childObject.put("id",entry.getString("id"))
                                childObject.put("name",entry.getString("name"))
                                childObject.put("dob",entry.getString("dob"))
                                childObject.put("profile",entry.getString("profile"))
                                childObject.put("gender",entry.getString("gender"))
                                childObject.put("passport_number",entry.getString("passport_number"))

                                // The flag is true only when the child already has a non-empty
                                // passport number. It is passed to EditPassportNumberModel along
                                // with the id, name and number.
                                var showPassport = entry.getString("passport_number") != null && entry.getString(
                                    "passport_number"
                                )!!
                                    .isNotEmpty()
                                editChildPassportNumberList.add(
                                    EditPassportNumberModel(
                                        entry.getString("id"),
                                        entry.getString("name"),
                                        entry.getString("passport_number"),
                                        showPassport
                                    )
                                )
                                childJSONArray.put(childObject)

                            }
                        }
                        // Saved after the loop as a JSON string on every successful response. With
                        // no children this is "[]", which replaces any earlier stored array.
                        prefManager.setPreferenceData(SharedPreferencesKey.CHILD_ARRAY, childJSONArray.toString())

                    } else {
                        // In this case the cleared lists stay empty and nothing in PrefManager is
                        // changed.
                        Alert.showLog("AlreadyExist", "No")
                    }

                } catch (e: Exception) {

                }
            }

            // Only the progress dialog is closed. The lists keep the empty state they were given
            // by the clear at the start of the call.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (showProgress)
                    Alert.dismissDialog()
            }
        })
    }

    /**
     * Registers this activity as the one listener for every menu row and for the dark-mode switch.
     * The optional certificate row is only wired when it exists in the layout.
     */
    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llProfile).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llGenerateQrCode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPrivacyPolicy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llTermsAndConditions).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUsefulLinks).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llUpdatePassportNumber).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDiscalimer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLatestAdvice).setOnClickListener(this)
        llCovidCertificate?.setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switchDarkMode).setOnCheckedChangeListener(this)
    }

    /**
     * Routes clicks by view id. Rows either open another activity, open a dialog in this activity
     * or pass a title string to Alert.getAppPolicies.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // The toolbar back row starts DashboardActivity with CLEAR_TOP and CLEAR_TASK
                // instead of finishing, the same as onBackPressed.
                R.id.llBack -> {
                    Alert.showLog("Testing", "BackPressed")
                    startActivity(
                        Intent(context, DashboardActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                }
                // ivClose exists only inside the QR dialog, and openQrDialog assigns qrDialog
                // before it wires this listener, so the lateinit field is set whenever this branch
                // runs.
                R.id.ivClose -> qrDialog.dismiss()
                R.id.llGenerateQrCode -> openQrDialog()
                R.id.llPrivacyPolicy -> Alert.getAppPolicies(
                    context,
                    getString(R.string.privacy_policy)
                )
                R.id.llDiscalimer -> Alert.getAppPolicies(
                    context,
                    getString(R.string.prominent_disclosure_consent_requirement)
                )
                R.id.llCovidCertificate -> startActivity(
                    Intent(
                        context,
                        CovidResultCertificatesActivity::class.java
                    )
                )
                R.id.llProfile -> startActivity(Intent(context, ProfileActivity::class.java))
                R.id.llLatestAdvice -> startActivity( Intent(context, LatestAdviceActivity::class.java))
                R.id.llTermsAndConditions -> Alert.getAppPolicies(
                    context,
                    getString(
                        R.string.terms_and_conditions
                    )
                )
                // The dialog is built from the lists as they are at this moment, so opening it
                // before getUserInfo has answered shows no children and no pre-filled parent
                // number.
                R.id.llUpdatePassportNumber -> showEditPassportDialog()
                R.id.llUsefulLinks -> Alert.getAppPolicies(
                    context,
                    getString(
                        R.string.useful_links
                    )
                )
            }
        }
    }

    /**
     * Backs the dropdown with usersNameList. A selection redraws the QR code for usersList at the
     * same position and updates only the displayed name; the phone number line stays as set in
     * openQrDialog.
     */
    private fun setUsersAdapter() {
        val arrayAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(
                this@SettingsActivity,
                android.R.layout.simple_dropdown_item_1line,
                usersNameList
            )
        actSelectUser.setAdapter(arrayAdapter)
        actSelectUser.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                tvUserName.text = usersList[position].user_name

                val manager: WindowManager =
                    getSystemService(WINDOW_SERVICE) as WindowManager

                val display: Display = manager.defaultDisplay
                val point = Point()
                display.getSize(point)
                val width: Int = point.x
                val height: Int = point.y
                // The QR bitmap is square and sized to the shorter screen side. On a 1080 by 2340
                // pixel display the code is 1080 pixels wide.
                val smallerDimension = if (width < height) width else height

                qrgEncoder = QRGEncoder(
                    usersList[position].user_id,
                    null,
                    QRGContents.Type.TEXT,
                    smallerDimension
                )

                // The code is drawn black on white in both colour modes so scanners can read it
                // against either dialog background.
                qrgEncoder!!.colorBlack = Color.BLACK
                qrgEncoder!!.colorWhite = Color.WHITE
                try {
                    // If bitmap generation throws, the stack trace is printed and the ImageView
                    // keeps the previous code.
                    ivMyQrCode.setImageBitmap(qrgEncoder!!.getBitmap())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Builds a new QR dialog on each call and rebinds its views to the activity's fields,
     * replacing those from any earlier dialog. It then draws the first user's code and sets up the
     * selector.
     */
    private fun openQrDialog() {
        qrDialog = Dialog(context)
        qrDialog.setContentView(R.layout.qr_code_dialog)
        qrDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        qrDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        qrDialog.window!!.attributes.gravity = Gravity.CENTER
        actSelectUser = qrDialog.findViewById(R.id.actSelectUser)
        ivDropDown = qrDialog.findViewById(R.id.ivDropDown)
        ivClose = qrDialog.findViewById(R.id.ivClose)
        ivMyQrCode = qrDialog.findViewById(R.id.ivMyQrCode)
        rlSelectUser = qrDialog.findViewById(R.id.rlSelectUser)
        tvScanQrCode = qrDialog.findViewById(R.id.tvScanQrCode)
        progressBar = qrDialog.findViewById(R.id.progressBar)
        tvUserName = qrDialog.findViewById(R.id.tvUserName)
        llQrCodeBase = qrDialog.findViewById(R.id.llQrCodeBase)
        tvUserPhoneNumber = qrDialog.findViewById(R.id.tvUserPhoneNumber)
        actSelectUser.setOnTouchListener(this)
        ivDropDown.setOnTouchListener(this)
        ivClose.setOnClickListener(this)
        // As in the finish dialog, any mode other than LIGHT_MODE receives the dark colours.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            llQrCodeBase.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
            ivClose.setColorFilter(resources.getColor(R.color.colorTextBlackLight))
            tvUserName.setTextColor(resources.getColor(R.color.colorTextBlackLight))
            tvUserPhoneNumber.setTextColor(resources.getColor(R.color.colorTextBlackLight))
            tvScanQrCode.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        } else {
            llQrCodeBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
            ivClose.setColorFilter(resources.getColor(R.color.colorWhite))
            tvUserName.setTextColor(resources.getColor(R.color.colorWhite))
            tvUserPhoneNumber.setTextColor(resources.getColor(R.color.colorWhite))
            tvScanQrCode.setTextColor(resources.getColor(R.color.colorWhite))
        }
        // The first entry is the parent, since getUserInfo only adds parents to usersList. If the
        // list is still empty, because user info has not loaded or failed, no code is drawn and
        // the labels keep their layout text.
        if (usersList.size != 0) {
            actSelectUser.setText(usersList[0].user_name)

            tvUserName.text = usersList[0].user_name
            // The phone number always comes from the stored USER_PHONE, whichever user is shown.
            tvUserPhoneNumber.text = prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)
            val manager: WindowManager =
                getSystemService(WINDOW_SERVICE) as WindowManager

            val display: Display = manager.defaultDisplay
            val point = Point()
            display.getSize(point)
            val width: Int = point.x
            val height: Int = point.y
            val smallerDimension = if (width < height) width else height

            qrgEncoder = QRGEncoder(
                usersList[0].user_id,
                null,
                QRGContents.Type.TEXT,
                smallerDimension
            )



            qrgEncoder!!.colorBlack = Color.BLACK
            qrgEncoder!!.colorWhite = Color.WHITE
            try {
                ivMyQrCode.setImageBitmap(qrgEncoder!!.getBitmap())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With exactly one user there is nothing to choose, so the selector is hidden. With zero
        // users it stays visible over an empty list.
        if (usersList.size == 1) {
            rlSelectUser.visibility = View.GONE
        }
        // This runs after actSelectUser has been bound above, because setUsersAdapter reaches that
        // lateinit field directly.
        setUsersAdapter()
        qrDialog.show()
    }

    /**
     * Replaces the default back handling: super is not called, so this screen is not simply
     * finished. DashboardActivity is started with the same flags the toolbar back row uses.
     */
    override fun onBackPressed() {
        Alert.showLog("BackPressed", "Yes")
        startActivity(
            Intent(context, DashboardActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * The stored mode is applied again on every resume, so a mode change made elsewhere shows when
     * returning. The connectivity receiver is registered only while the screen is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * Unregisters the receiver registered in onResume, which keeps each register paired with
     * exactly one unregister.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Recolours the main screen's toolbar, background, row titles and divider lines, then sets the
     * status bar through Alert. setDarkMode touches the same views, so toggling never leaves a
     * view in the other mode's colours. Dialogs that are already open are not restyled; they read
     * the mode only when they are built.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvdarkModeText).setTextColor(resources.getColor(R.color.colorTextLight))
        tvProminetDisclosure.setTextColor(resources.getColor(R.color.colorTextLight))
        viewProminetDisclosure.setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvProfile).setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvGenerateQrCode).setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvtermsAndConditions).setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvPrivacyPolicy).setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvUsefulLinks).setTextColor(resources.getColor(R.color.colorTextLight))
        tvCovidCertificateTitle?.setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvLatestAdvice).setTextColor(resources.getColor(R.color.colorTextLight))
        findViewById<TextView>(R.id.tvUpdatePassportNumber).setTextColor(resources.getColor(R.color.colorTextLight))

        findViewById<View>(R.id.viewBelowDarkMode).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowProfile).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowGenerateQrCode).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowPrivacyPolicy).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowTermsConditions).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowUsefulLinks).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowUpdatePassportNumber).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        findViewById<View>(R.id.viewBelowLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorTextLight))
        viewCovidCertificateTitle?.setBackgroundColor(resources.getColor(R.color.colorTextLight))

        Alert.setStatusBarColorLightMode(this@SettingsActivity)
    }

    /**
     * Dark counterpart of setLightMode over the same views: white text and dividers, the dark
     * toolbar colour and the accent background.
     */
    private fun setDarkMode() {

        findViewById<TextView>(R.id.tvProfile).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvGenerateQrCode).setTextColor(resources.getColor(R.color.colorWhite))
        tvProminetDisclosure.setTextColor(resources.getColor(R.color.colorWhite))
        tvCovidCertificateTitle?.setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvdarkModeText).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPrivacyPolicy).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvtermsAndConditions).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvUpdatePassportNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvUsefulLinks).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvLatestAdvice).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        viewCovidCertificateTitle?.setBackgroundColor(resources.getColor(R.color.colorWhite))

        findViewById<View>(R.id.viewBelowDarkMode).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowProfile).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowGenerateQrCode).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowPrivacyPolicy).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowTermsConditions).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowUsefulLinks).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowUpdatePassportNumber).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowLatestAdvice).setBackgroundColor(resources.getColor(R.color.colorWhite))
        viewProminetDisclosure.setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorDarkMode(this@SettingsActivity)
    }

    /**
     * Writes the chosen mode to ModePrefManager and recolours the main screen at once without
     * recreating the activity. The next dialog built and the next onResume read the saved value.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            modePrefManager.setPreferenceData(SharedPreferencesKey.MODE_TYPE, Constants.DARK_MODE)
            Alert.showToast(context, getString(R.string.dark_mode_enabled))
            setDarkMode()
        } else {
            modePrefManager.setPreferenceData(SharedPreferencesKey.MODE_TYPE, Constants.LIGHT_MODE)
            Alert.showToast(context, getString(R.string.dark_mode_disabled))
            setLightMode()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    /**
     * A touch on either the text field or the arrow icon opens the full dropdown of user names.
     * The result of the activity's onTouchEvent for the event is returned as the touch's handled
     * flag.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v != null) {
            when (v.id) {
                R.id.actSelectUser -> {
                    actSelectUser.showDropDown()
                }
                R.id.ivDropDown -> {
                    actSelectUser.showDropDown()
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
