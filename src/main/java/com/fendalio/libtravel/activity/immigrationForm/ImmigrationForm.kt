/*
 * Collects an immigration form in an Activity, either filled in from scratch or prefilled from a
 * saved form passed in the "immigrationForm" intent extra, and then submits it. The choices are
 * kept as plain fields: arrivalDeparture, gender, commercialGoods and currency hold strings, and
 * each purpose row keeps its own isSelected flag. onClick sets these fields and swaps the check
 * icons, while the text inputs are read straight from the views at submit time. Submitting runs
 * checkImmigrationFormValidations, then signaturePopUp, which writes the signature to a file, then
 * callSubmitImmigrationFormApi, which posts a multipart request to the update or the save
 * endpoint. A successful reply opens a dialog that can't be cancelled and leads to the dashboard.
 * The theme and the connectivity receiver are applied in onResume, and the receiver is removed in
 * onPause.
 */
package com.fendalio.libtravel.activity.immigrationForm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.simplify.ink.InkView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.immigrationForm.adapter.ImmigrationPurposeAdapter
import com.fendalio.libtravel.adapter.ChildImmigrationAdapter
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.GetFilledImmigrationFormSubModel
import com.fendalio.libtravel.model.ImmigrationNPHILCommanModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.Mask
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.File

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

class ImmigrationForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned only when the intent carries the "immigrationForm" extra, so it must not be read on
     * the new-form path.
     */
    lateinit var getImmigrationSubModel: GetFilledImmigrationFormSubModel
    /**
     * The drawn signature taken from the ink view in signaturePopUp, and kept only to be written
     * out to file.
     */
    var bitmap: Bitmap? = null
    /**
     * The "signature" form part that callSubmitImmigrationFormApi builds from file and sends with
     * both the update and the save calls.
     */
    lateinit var part: MultipartBody.Part
    var tvClearSignature: TextView? = null
    var tvSubmitSignature: TextView? = null
    var inkSignature: InkView? = null
    /**
     * Set only by getChildList; the prefill path in getFormAlreadyFilled leaves it at its initial
     * false.
     */
    var hasChildren: Boolean = false
    lateinit var signatureDialog: Dialog
    /**
     * The file written from the signature bitmap, which callSubmitImmigrationFormApi wraps as the
     * signature part.
     */
    var file: File? = null
    /**
     * Rebuilt from scratch on each submit as the comma-joined names of the selected purposes.
     */
    var purposeOfVisit = ""
    lateinit var immigrationPurposeAdapter: ImmigrationPurposeAdapter
    /**
     * Filled with eight purposes in initView, in the order they are shown and joined; each row's
     * isSelected is changed by the adapter callback and by the prefill.
     */
    var immigrationPurposeModelArrayList = ArrayList<ImmigrationNPHILCommanModel>()
    /**
     * The activity itself, used as the Context for dialogs, adapters, preferences and toasts.
     */
    var context: Context = this
    /**
     * Switched by taps on llCertify; validation refuses to pass until it is true.
     */
    var isCertify: Boolean = false
    lateinit var prefManager: PrefManager
    lateinit var childArrivalFormAdapter: ChildImmigrationAdapter
    /**
     * Assigned only in getChildList, and only when the CHILD_ARRAY preference is non-empty.
     */
    lateinit var childJSONArray: JSONArray
    /**
     * Backs the child RecyclerView and is also the source of the child JSON array sent on submit,
     * so the shown rows and the submitted children always match.
     */
    var childList = ArrayList<ChildArrivalFormModel>()
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var formFinishDialog: Dialog
    lateinit var modePrefManager: ModePrefManager
    /**
     * This and the next three selection strings start empty. A click or the prefill sets them, and
     * validation rejects any that are still blank.
     */
    var arrivalDeparture = ""
    var gender = ""
    var commercialGoods = ""
    var currency = ""
    /**
     * Filled by getFlightsList with entries shaped "airline_name, flight_name" for the flight
     * field's dropdown.
     */
    var flightList = ArrayList<String>()

    /**
     * The order matters here. initView must run first because it creates prefManager and the
     * purpose list, and getFormAlreadyFilled needs both to mark saved purposes or to read stored
     * children. getFlightsList returns before its reply arrives, so the flight dropdown is
     * attached later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.immigration_form_activity)
        initView()
        setClickListener()
        getFormAlreadyFilled()
        getFlightsList()
    }

    /**
     * Fetches the flight list asynchronously, and on success fills flightList and attaches the
     * dropdown adapter. For each object in "Flights", with airline_name "A" and flight_name "12",
     * the entry is "A, 12".
     */
    private fun getFlightsList() {
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getFlightsData()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // An empty or error reply gives a null body, which turns into the text "null".
                    // JSONObject then throws on it, and the catch shows the toast.
                    val flightsJson =
                        JSONObject(response.body()?.string().toString());
                    val flightArray = flightsJson.getJSONArray("Flights");
                    // Each entry calls getJSONObject(i) twice, once per key. If either key is
                    // missing, the exception skips the adapter setup.
                    for (i in 0 until flightArray.length()) {
                        flightList.add(
                            flightArray.getJSONObject(i)
                                .getString("airline_name") + ", " + flightArray.getJSONObject(i)
                                .getString("flight_name")
                        )
                    }
                    // Runs only after the whole array has parsed, so the field never gets a
                    // partial list.
                    setFlightListAdapter()
                } catch (e: Exception) {
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }
            }

            // On failure, as on an error reply, no adapter is set. The flight field stays free
            // text and only a toast is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context,getString(R.string.something_went_wrong))
            }

        })
    }

    /**
     * Binds flightList to the flight AutoCompleteTextView through the platform's one-line dropdown
     * layout. The dropdown suggests the entries that match the typed text, and tapping
     * ivFlightNumberDropDown opens it fully.
     */
    private fun setFlightListAdapter() {
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            flightList)
        findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).setAdapter(adapter)
        findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).setOnItemClickListener { parent, view, position, id ->
        }
    }

    /**
     * Picks the setup path. With the extra, each choice, text field, child and purpose is copied
     * from the saved form. Without it, the children come from preferences instead.
     */
    private fun getFormAlreadyFilled() {
        if (intent.hasExtra("immigrationForm")) {
            getImmigrationSubModel =
                intent.getSerializableExtra("immigrationForm") as GetFilledImmigrationFormSubModel
            // Each two-way choice is decided by one case-insensitive match. Any saved value other
            // than "Arrival", including an empty one, selects Departure, and the same rule applies
            // to gender, goods and currency.
            if (getImmigrationSubModel.arrivalDeparture.equals("Arrival", ignoreCase = true)) {
                arrivalDeparture = "Arrival"
                // Only the icon is set on these paths, not through changeViewColors, so the option
                // label colours stay as the theme left them.
                findViewById<ImageView>(R.id.ivArrival).setImageResource(R.drawable.ic_check)
            } else {
                arrivalDeparture = "Departure"
                findViewById<ImageView>(R.id.ivDeparute).setImageResource(R.drawable.ic_check)
            }
            // The comparison uses the localized string resource, while a click in onClick stores
            // the literal "Male" or "Female".
            if (getImmigrationSubModel.gender.equals(getString(R.string.male), ignoreCase = true)) {
                gender = getString(R.string.male)
                findViewById<ImageView>(R.id.ivMale).setImageResource(R.drawable.ic_check)
            } else {
                gender = getString(R.string.female)
                findViewById<ImageView>(R.id.ivFemale).setImageResource(R.drawable.ic_check)
            }
            if (getImmigrationSubModel.commercialGoodsToDeclare.equals(
                    getString(R.string.yes),
                    ignoreCase = true
                )
            ) {
                commercialGoods = getString(R.string.yes)
                findViewById<ImageView>(R.id.ivYesGoods).setImageResource(R.drawable.ic_check)

            } else {
                commercialGoods = getString(R.string.no)
                findViewById<ImageView>(R.id.ivNoGoods).setImageResource(R.drawable.ic_check)
            }
            if (getImmigrationSubModel.currencyToDeclare.equals(
                    getString(R.string.yes),
                    ignoreCase = true
                )
            ) {
                findViewById<ImageView>(R.id.ivYesCurrency).setImageResource(R.drawable.ic_check)
                currency = getString(R.string.yes)
            } else {
                currency = getString(R.string.no)
                findViewById<ImageView>(R.id.ivNoCurrency).setImageResource(R.drawable.ic_check)
            }
            // The saved text goes into each input as it is. The date fields pass through the
            // "##/##/####" masks attached in initView.
            findViewById<EditText>(R.id.etName).setText(getImmigrationSubModel.familyName)
            findViewById<EditText>(R.id.etFName).setText(getImmigrationSubModel.firstName)
            findViewById<EditText>(R.id.etMName).setText(getImmigrationSubModel.middleName)
            findViewById<EditText>(R.id.etPlace).setText(getImmigrationSubModel.placeOfBirth)
            findViewById<EditText>(R.id.etDOB).setText(getImmigrationSubModel.dateOfBirth)
            findViewById<EditText>(R.id.etNationalityImmigration).setText(getImmigrationSubModel.nationality)
            findViewById<EditText>(R.id.etPassportNbrImmigrationForm).setText(getImmigrationSubModel.passportNo)
            findViewById<EditText>(R.id.etPlaceOfIssue).setText(getImmigrationSubModel.placeOfIssue)
            findViewById<EditText>(R.id.etPlaceDate).setText(getImmigrationSubModel.dateOfIssue)
            findViewById<EditText>(R.id.etOccupationImmigration).setText(getImmigrationSubModel.occupation)
            findViewById<EditText>(R.id.etPortEmbarkation).setText(getImmigrationSubModel.portOfEmbarkation)
            // Setting text on the AutoCompleteTextView can match entries in flightList once that
            // list has loaded.
            findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).setText(getImmigrationSubModel.flightVesselVehicleNo)
            findViewById<EditText>(R.id.etAddressInLiberia).setText(getImmigrationSubModel.addressInLibera)
            // The saved number carries the "+231" that submission adds again, so the field gets it without.
            findViewById<EditText>(R.id.etTeleponeLiberia).setText(getImmigrationSubModel.telephoneNoLiberia?.removePrefix("+231"))
            findViewById<EditText>(R.id.etCountryOfResidence).setText(getImmigrationSubModel.countryOfCurrentResidence)
            findViewById<EditText>(R.id.etlengthOfStay).setText(getImmigrationSubModel.lengthOfStayInLibera)
            // On this path the saved children fill childList and the adapter, and getChildList is
            // not run. Each child is added with the same flag values that getChildList uses, and
            // with no children the child section is hidden, as there.
            val children = getImmigrationSubModel.children!!
            // The children list and each child's id, name and passport number must be non-null,
            // because the !! calls above and below throw NullPointerException on null.
            if (children.size > 0) {
                for (i in 0 until children.size) {
                    val childId: String = children[i].childId!!
                    val childName: String = children[i].childName!!
                    val childPassportNo: String = children[i].childPassportNo!!
                    childList.add(
                        ChildArrivalFormModel(
                            childId,
                            childName,
                            childPassportNo,
                            "",
                            "",
                            true,
                            false,
                            "",""
                        )
                    )
                }
            } else {
                findViewById<LinearLayout>(R.id.llChildDetail).visibility = View.GONE
            }
            // Runs on both branches, so the child RecyclerView always gets an adapter, even an
            // empty one.
            setChildAdapter()
            // The saved purposes are one comma-separated string. "Transit,Other" splits into two
            // names, and each must equal a purposeName exactly: the same case and no extra spaces.
            val purposeOfVisit: String = getImmigrationSubModel.purposeOfVisit!!
            val purposeArray = purposeOfVisit.split(",").toTypedArray()
            for (i in 0 until immigrationPurposeModelArrayList.size) {
                for (j in purposeArray.indices) {
                    // Marks the row that matches a saved name. Saved names that match no row are
                    // ignored.
                    if (immigrationPurposeModelArrayList[i].purposeName == purposeArray[j]) {
                        immigrationPurposeModelArrayList[i].isSelected = true
                        // Leaves the inner loop once this purpose has matched, so each purpose is
                        // set true at most once.
                        break;
                    }
                }
            }
        } else {
            // New-form path: the children are read from the CHILD_ARRAY preference.
            getChildList()
        }
    }

    /**
     * Every clickable option, the back row, the info row, the dropdown icon and the submit button
     * go to this activity's onClick, which switches on the view id.
     */
    private fun setClickListener() {
        findViewById<Button>(R.id.btSubmitImmigrationForm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llImmigrationNotesInfo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llArrival).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDeparture).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llMale).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llFemale).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llYesGoods).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNoGoods).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llYesCurrency).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNoCurrency).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCertify).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFlightNumberDropDown).setOnClickListener(this)

    }

    /**
     * Builds the non-network state: the receiver, the preference managers, the date masks, the
     * purpose list and its adapter, and the stored passport number.
     */
    private fun initView() {
        internetConnectionReceiver = InternetConnectionReceiver()
        modePrefManager = ModePrefManager(context)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.immigration_form)
        findViewById<LinearLayout>(R.id.llImmigrationNotesInfo).visibility = View.VISIBLE
        // The "##/##/####" pattern is ten characters long, for example "01/02/1990". The length <
        // 10 checks in validation refuse shorter input.
        findViewById<EditText>(R.id.etDOB).addTextChangedListener(
            Mask.insert(
                "##/##/####",
                findViewById<EditText>(R.id.etDOB)
            )
        )
        findViewById<EditText>(R.id.etDOB).isCursorVisible = true
        findViewById<EditText>(R.id.etPlaceDate).addTextChangedListener(
            Mask.insert(
                "##/##/####",
                findViewById<EditText>(R.id.etPlaceDate)
            )
        )
        findViewById<EditText>(R.id.etPlaceDate).isCursorVisible = true
        // Created here because getFormAlreadyFilled and getChildList both read it after initView
        // returns.
        prefManager = PrefManager(context)
        // The eight purposes use localized names. The prefill matching and the submitted
        // purposeOfVisit string both depend on these exact names and this order.
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.business_affaires), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.conference_meeting_reunion), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.study_training_etude), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.family_famille), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.medical_medical), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.tourism_tourisme), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.transit), false
            )
        )
        immigrationPurposeModelArrayList.add(
            ImmigrationNPHILCommanModel(
                getString(R.string.other_autre), false
            )
        )
        // Attached before any prefill, so the prefill path changes flags on rows the adapter
        // already holds.
        setImmigrationPurposeAdapter()
        // Fills the passport field from preferences when a number is stored. On the prefill path
        // getFormAlreadyFilled runs afterwards and replaces it with the saved form's number.
        if (prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER) != null && !prefManager.getPreferenceData(
                SharedPreferencesKey.USER_PASSPORT_NUMBER
            ).isNullOrEmpty()
        ) {
            findViewById<EditText>(R.id.etPassportNbrImmigrationForm).setText(
                prefManager.getPreferenceData(
                    SharedPreferencesKey.USER_PASSPORT_NUMBER
                )
            )
        }
    }

    /**
     * Shows the purposes as a vertical list and toggles a row's isSelected each time the adapter
     * reports a tap.
     */
    private fun setImmigrationPurposeAdapter() {
        findViewById<RecyclerView>(R.id.rvPurpose).layoutManager =
            LinearLayoutManager(context)
        // Suppresses the list's own layout and scroll calls, so the rows sit as a fixed block
        // inside the form.
        findViewById<RecyclerView>(R.id.rvPurpose).suppressLayout(true)
        immigrationPurposeAdapter = ImmigrationPurposeAdapter(context, immigrationPurposeModelArrayList)
        findViewById<RecyclerView>(R.id.rvPurpose).adapter = immigrationPurposeAdapter
        immigrationPurposeAdapter.setClickOnImmigrationProcessInterface(object:
            ImmigrationPurposeAdapter.immigrationProcessInterface {
            // Flips the flag at the tapped position. Tapping the same row twice returns it to its
            // first state.
            override fun selectImmigrationProcess(position: Int) {
                if (immigrationPurposeModelArrayList[position].isSelected) {
                    immigrationPurposeModelArrayList[position].isSelected = false
                } else {
                    immigrationPurposeModelArrayList[position].isSelected = true
                }
                // Redraws every row, so the tapped row's check state updates.
                immigrationPurposeAdapter.notifyDataSetChanged();
            }
        })
    }

    /**
     * Rebuilds childList from the CHILD_ARRAY preference. The stored text must parse as a JSON
     * array of objects with "id", "name" and "passport_number", or a JSONException leaves this
     * method.
     */
    private fun getChildList() {
        // Clears first, so the list holds only the stored children and no earlier rows.
        childList.clear()
        if (prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY) != null && !prefManager.getPreferenceData(
                SharedPreferencesKey.CHILD_ARRAY
            ).isNullOrEmpty()
        ) {
            val childArrayJson: String = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()
            childJSONArray = JSONArray(childArrayJson)
            Alert.showLog("Children", childJSONArray.toString())
            // An empty array "[]" adds no rows and falls through to the hidden-section case below.
            if (childJSONArray.length() != 0) {
                for (i in 0 until childJSONArray.length()) {
                    val child_user_id = childJSONArray.getJSONObject(i).getString("id")
                    val child_name = childJSONArray.getJSONObject(i).getString("name")
                    val child_passport = childJSONArray.getJSONObject(i)
                        .getString("passport_number")
                    // Every row gets the same flag pair, true then false, and empty strings in the
                    // other slots, like the prefill path.
                    childList.add(
                        ChildArrivalFormModel(
                            child_user_id,
                            child_name,
                            child_passport,
                            "",
                            "",
                            true,
                            false,"",""
                        )
                    )
                }
            }
        }
        // With no children the child section is hidden. hasChildren records whether any
        // child rows exist.
        if (childList.size == 0) {
            hasChildren = false
            findViewById<LinearLayout>(R.id.llChildDetail).visibility = View.GONE
        } else {
            hasChildren = true
        }
        setChildAdapter()
    }

    /**
     * Makes a new adapter over the shared childList on each call, with a vertical layout manager.
     */
    private fun setChildAdapter() {
        childArrivalFormAdapter = ChildImmigrationAdapter(childList, context)
        findViewById<RecyclerView>(R.id.rvChildDetails).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvChildDetails).adapter = childArrivalFormAdapter
    }

    /**
     * Dispatches by view id. Each option pair sets its selection string and swaps the check icons,
     * certify flips isCertify, and submit validates and then asks for a signature.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llNoCurrency -> {
                // Stores the literal "No", which is the value sent as currency.
                currency = "No"
                changeViewColors(
                    findViewById(R.id.ivNoCurrency),
                    findViewById(R.id.tvNoCurrency),
                    findViewById(R.id.ivYesCurrency),
                    findViewById(R.id.tvYesCurrency)
                )
            }
            R.id.llBack -> onBackPressed()
            R.id.ivFlightNumberDropDown -> findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).showDropDown()
            // Each tap flips isCertify. Turning it off tints the icon white, and turning it on
            // tints it light grey.
            R.id.llCertify -> if (isCertify) {
                findViewById<ImageView>(R.id.ivAcceptConditions)
                    .setColorFilter(resources.getColor(R.color.colorWhite))
                isCertify = false
            } else {
                findViewById<ImageView>(R.id.ivAcceptConditions)
                    .setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                isCertify = true
            }
            R.id.llYesCurrency -> {
                currency = "Yes"
                changeViewColors(
                    findViewById(R.id.ivYesCurrency),
                    findViewById(R.id.tvYesCurrency),
                    findViewById(R.id.ivNoCurrency),
                    findViewById(R.id.tvNoCurrency)
                )
            }
            R.id.llNoGoods -> {
                commercialGoods = "No"
                changeViewColors(
                    findViewById(R.id.ivNoGoods),
                    findViewById(R.id.tvNoGoods),
                    findViewById(R.id.ivYesGoods),
                    findViewById(R.id.tvYesGoods)
                )
            }
            R.id.llYesGoods -> {
                commercialGoods = "Yes"
                changeViewColors(
                    findViewById(R.id.ivYesGoods),
                    findViewById(R.id.tvYesGoods),
                    findViewById(R.id.ivNoGoods),
                    findViewById(R.id.tvNoGoods)
                )
            }
            R.id.llFemale -> {
                gender = "Female"
                changeViewColors(
                    findViewById(R.id.ivFemale),
                    findViewById(R.id.tvFemale),
                    findViewById(R.id.ivMale),
                    findViewById(R.id.tvMale)
                )
            }
            R.id.llMale -> {
                gender = "Male"
                changeViewColors(
                    findViewById(R.id.ivMale),
                    findViewById(R.id.tvMale),
                    findViewById(R.id.ivFemale),
                    findViewById(R.id.tvFemale)
                )
            }
            R.id.llDeparture -> {
                arrivalDeparture = "Departure"
                changeViewColors(
                    findViewById(R.id.ivDeparute),
                    findViewById(R.id.tvDeparture),
                    findViewById(R.id.ivArrival),
                    findViewById(R.id.tvArrival)
                )
            }
            R.id.llArrival -> {
                arrivalDeparture = "Arrival"
                changeViewColors(
                    findViewById(R.id.ivArrival),
                    findViewById(R.id.tvArrival),
                    findViewById(R.id.ivDeparute),
                    findViewById(R.id.tvDeparture)
                )
            }
            R.id.btSubmitImmigrationForm -> {
                // The signature dialog opens only when every check passes. The request itself is
                // sent later, from the dialog's submit button.
                if (checkImmigrationFormValidations(v!!)) {
                    signaturePopUp()
                }
            }
            // Opens a notes dialog keyed to this screen with the "ImmigrationForm" tag.
            R.id.llImmigrationNotesInfo ->
                Alert.showImmigrationNotesDialog(context, "ImmigrationForm")
        }
    }

    /**
     * Marks one option of a pair as chosen. Both labels get the same colour, black in light mode
     * and white otherwise, and the icons are set to checked and unchecked.
     */
    private fun changeViewColors(
        checkImg: ImageView, checkTxt: TextView,
        uncheckImg: ImageView,
        uncheckTxt: TextView
    ) {
        checkImg.setImageResource(R.drawable.ic_check)
        // Anything other than Constants.LIGHT_MODE, including no stored mode, is treated as dark.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            checkTxt.setTextColor(resources.getColor(R.color.colorBlack));
            uncheckTxt.setTextColor(resources.getColor(R.color.colorBlack))
        } else {
            checkTxt.setTextColor(resources.getColor(R.color.colorWhite));
            uncheckTxt.setTextColor(resources.getColor(R.color.colorWhite))
        }
        checkImg.setImageResource(R.drawable.ic_check)
        uncheckImg.setImageResource(R.drawable.ic_uncheck)
    }

    /**
     * Builds one multipart/form-data body for each form value and sends them. The text inputs are
     * trimmed, and the choice fields and purpose string are sent as held. It shows a progress
     * dialog that each callback dismisses.
     */
    private fun callSubmitImmigrationFormApi() {
        Alert.showProgressDialog(context)
        // The user id comes from preferences. toString() makes a missing value the text "null".
        val uId = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString().toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val arrivalDepartureReqBody = arrivalDeparture.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val familyNameReqBody = findViewById<EditText>(R.id.etName).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val firstNameReqBody = findViewById<EditText>(R.id.etFName).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val middleNameReqBody = findViewById<EditText>(R.id.etMName).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val genderReqBody = gender.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val placeOfBirthReqBody = findViewById<EditText>(R.id.etPlace).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val dobReqBody = findViewById<EditText>(R.id.etDOB).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val nationalityReqBody = findViewById<EditText>(R.id.etNationalityImmigration).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val passportNbrReqBody = findViewById<EditText>(R.id.etPassportNbrImmigrationForm).getText().toString()
            .trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val placeOfIssueReqBody = findViewById<EditText>(R.id.etPlaceOfIssue).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val issueDateReqBody = findViewById<EditText>(R.id.etPlaceDate).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val occupationReqBody = findViewById<EditText>(R.id.etOccupationImmigration).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val embarkationReqBody = findViewById<EditText>(R.id.etPortEmbarkation).getText().toString()
            .trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val flightVesselVehicleReqBody = findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).getText().toString()
            .trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val addressInLiberiaReqBody = findViewById<EditText>(R.id.etAddressInLiberia).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The country code is put before the trimmed input, so "777123456" is sent as
        // "+231777123456".
        val liberiaTelephoneReqBody = ("+231" +
                findViewById<EditText>(R.id.etTeleponeLiberia).getText().toString().trim())
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val currentResidenceReqBody = findViewById<EditText>(R.id.etCountryOfResidence).getText().toString().trim()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val lengthOfStayReqBody = findViewById<EditText>(R.id.etlengthOfStay).getText().toString()
            .trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val declareGoodsReqBody = commercialGoods.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val currencyReqBody = currency.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        // Each child is sent with only its id and passport number, for example
        // [{"child_id":"5","child_passport_no":"P1"}]. With no children the array is "[]".
        val array = JSONArray()
        for (i in 0 until childList.size) {
            val childObject = JSONObject()
            childObject.put("child_id", childList[i].child_user_id)
            childObject.put("child_passport_no", childList[i].child_passport_number)
            array.put(childObject)
        }
        val childArrayBodyRequest: RequestBody =
            array.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        // Comma-joined list of the selected purposes; the leading comma is dropped below
        purposeOfVisit = ""
        // With Transit and Other selected, the loop gives ",Transit,Other".
        for (i in 0 until immigrationPurposeModelArrayList.size) {
            if (immigrationPurposeModelArrayList[i].isSelected) {
                purposeOfVisit =
                    purposeOfVisit + "," + immigrationPurposeModelArrayList[i].purposeName
            }
        }
        // Removing the first character gives "Transit,Other". Validation requires at least one
        // selected purpose before this runs, so the string is never empty here.
        purposeOfVisit = purposeOfVisit.removeRange(0, 1)
        val purposeofVisitReqBody: RequestBody =
            purposeOfVisit.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val apiService =
            APIClient.getClient().create(ApiInterface::class.java)
        // signaturePopUp calls this method only after file is set non-null, so reqFile and part
        // are built from that file under the name "signature".
        val reqFile = if (file == null) null else file!!.asRequestBody(
            "multipart/form-data".toMediaTypeOrNull())
        part = (if (reqFile == null) null else MultipartBody.Part.createFormData(
            "signature",
            file!!.name,
            reqFile
        ))!!
        // The same intent extra that picked the prefill path now picks the endpoint: update for a
        // saved form, save for a new one. Both take the same arguments in the same order.
        if (intent.hasExtra("immigrationForm")) {
            val call = apiService.updateimmigrationForm(
                uId, arrivalDepartureReqBody,
                familyNameReqBody, firstNameReqBody, middleNameReqBody,
                genderReqBody,
                placeOfBirthReqBody, dobReqBody, nationalityReqBody,
                passportNbrReqBody,
                placeOfIssueReqBody, issueDateReqBody,
                occupationReqBody,
                embarkationReqBody,
                flightVesselVehicleReqBody,
                addressInLiberiaReqBody,
                liberiaTelephoneReqBody,
                currentResidenceReqBody,
                lengthOfStayReqBody,
                declareGoodsReqBody,
                currencyReqBody,
                purposeofVisitReqBody,
                childArrayBodyRequest,
                part
            )
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Dismissed first, so the progress dialog closes whichever way the parsing
                    // ends.
                    Alert.dismissDialog()
                    try {
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        // The update reply carries its result under "update_immigration_dataa",
                        // which is a different key from the save reply. Only "error": false shows
                        // the server's message in the finish dialog.
                        val updateResult = jsonObject.getJSONObject("update_immigration_dataa")
                        if (!updateResult.getBoolean("error")) {
                            showFinishFormDialog(updateResult.getString("message"))
                        } else {
                            Alert.showErrorAlertDialog(
                                context,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } catch (e: Exception) {
                        Alert.showErrorAlertDialog(context, getString(R.string.something_went_wrong))
                    }
                }

                // A network failure only closes the progress dialog and logs the error. The form
                // stays on screen for another try.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()
                    Alert.showLog("onFailure>>>>>>>", t.localizedMessage + "")
                }

            })
        } else {
            val call = apiService.immigrationFormSubmission(
                uId, arrivalDepartureReqBody,
                familyNameReqBody, firstNameReqBody, middleNameReqBody,
                genderReqBody,
                placeOfBirthReqBody, dobReqBody, nationalityReqBody,
                passportNbrReqBody,
                placeOfIssueReqBody, issueDateReqBody,
                occupationReqBody,
                embarkationReqBody,
                flightVesselVehicleReqBody,
                addressInLiberiaReqBody,
                liberiaTelephoneReqBody,
                currentResidenceReqBody,
                lengthOfStayReqBody,
                declareGoodsReqBody,
                currencyReqBody,
                purposeofVisitReqBody,
                childArrayBodyRequest,
                part
            )
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Alert.dismissDialog()
                    try {
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        // The save reply carries its result under the key "Save Immigration Data",
                        // spaces included.
                        val saveResult = jsonObject.getJSONObject("Save Immigration Data")
                        if (!saveResult.getBoolean("error")) {
                            showFinishFormDialog(saveResult.getString("message"))
                        } else {
                            Alert.showErrorAlertDialog(
                                context,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } catch (e: Exception) {
                        Alert.showErrorAlertDialog(context, getString(R.string.something_went_wrong))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()
                    Alert.showLog("onFailure>>>>>>>", t.localizedMessage + "")
                }

            })
        }
    }

    /**
     * Opens a full-screen signature dialog with a transparent background and a black ink stroke
     * between 1.5 and 6.0 wide. A new dialog is built on every call.
     */
    private fun signaturePopUp() {
        signatureDialog = Dialog(context)
        signatureDialog.setContentView(R.layout.signature_view)
        signatureDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inkSignature =
            signatureDialog.findViewById(R.id.inkSignature)
        tvClearSignature =
            signatureDialog.findViewById(R.id.tvClearSignature)
        tvSubmitSignature =
            signatureDialog.findViewById(R.id.tvSubmitSignature)
        signatureDialog.getWindow()!!
            .setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        inkSignature!!.setColor(resources.getColor(android.R.color.black))
        inkSignature!!.setMinStrokeWidth(1.5f)
        inkSignature!!.setMaxStrokeWidth(6.0f)
        tvSubmitSignature!!.setOnClickListener {
            // An empty canvas keeps the dialog open and shows a prompt. If getBitmap returns null,
            // the tap does nothing and the dialog stays open.
            if (!inkSignature!!.isViewEmpty()) {
                bitmap = inkSignature!!.getBitmap()
                if (bitmap != null) {
                    // The bitmap is turned into a file by Alert.getFileFromBitmap. The dialog
                    // closes before the file is checked, so a null file leaves only the upload
                    // toast.
                    file = Alert.getFileFromBitmap(context, bitmap!!)
                    signatureDialog!!.dismiss()
                    if (file != null) {
                        // The only place where the submit request starts, and it runs only once
                        // file is known to be non-null.
                        callSubmitImmigrationFormApi()
                    } else {
                        Alert.showToast(
                            context,
                            getString(R.string.please_upload_your_signature)
                        )
                    }
                }
            } else {
                Alert.showToast(
                    context,
                    getString(R.string.please_provide_your_signature)
                )
            }
        }
        // Clears the strokes, so the next submit tap sees an empty canvas.
        tvClearSignature!!.setOnClickListener { inkSignature!!.clear() }
        signatureDialog!!.show()
    }

    /**
     * Checks the fields in a fixed order. The first failure shows its message in a snackbar on the
     * tapped view and returns false, and true comes only when every check passes.
     */
    private fun checkImmigrationFormValidations(v: View): Boolean {
        if (arrivalDeparture.isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_select_arrival_or_departure))
           return false
        } else if (findViewById<EditText>(R.id.etName).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_family_name))
            return false
        } else if (findViewById<EditText>(R.id.etFName).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_first_name))
            return false
        } else if (gender.trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_select_gender))
            return false
        } else if (findViewById<EditText>(R.id.etPlace).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_place_of_birth))
            return false
        } else if (findViewById<EditText>(R.id.etDOB).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_dob))
            return false
        } else if (findViewById<EditText>(R.id.etDOB).text.toString().trim().length < 10) {
            Alert.showSnackBar(v,getString(R.string.please_enter_valid_dob))
            return false
        }else if (!Alert.isValidDate(findViewById<EditText>(R.id.etDOB).text.toString().trim())) {
            Alert.showSnackBar(v,getString(R.string.please_enter_valid_dob))
            return false
        }
        else if (findViewById<EditText>(R.id.etNationalityImmigration).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_your_nationality))
            return false
        } else if (findViewById<EditText>(R.id.etPassportNbrImmigrationForm).text.toString().trim()
                .isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_passport_number))
            return false
        } else if (findViewById<EditText>(R.id.etPlaceOfIssue).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_place))
            return false
        } else if (findViewById<EditText>(R.id.etPlaceDate).text.toString().trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_enter_date_of_issue))
            return false
        } else if (findViewById<EditText>(R.id.etPlaceDate).text.toString().trim().length < 10) {
            Alert.showSnackBar(v,getString(R.string.please_enter_valid_date_of_issue))
            return false
        }else if (!Alert.isValidDate(findViewById<EditText>(R.id.etPlaceDate).text.toString().trim())) {
            Alert.showSnackBar(v,getString(R.string.please_enter_valid_date_of_issue))
            return false
        }
        else if (findViewById<EditText>(R.id.etOccupationImmigration).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_your_occupation))
            return false
        } else if (findViewById<EditText>(R.id.etPortEmbarkation).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_port_of_embarkation))
            return false
        }
        else if (findViewById<AutoCompleteTextView>(R.id.actFlightVehicleNbr).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_flight_vehicle_number))
            return false
        }
        else if (findViewById<EditText>(R.id.etAddressInLiberia).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_your_full_address_in_liberia))
            return false
        }
        else if (findViewById<EditText>(R.id.etTeleponeLiberia).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_telephone_in_liberia))
            return false
        } else if (findViewById<EditText>(R.id.etCountryOfResidence).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_country_residence))
            return false
        } else if (findViewById<EditText>(R.id.etlengthOfStay).text.toString()
                .trim().isEmpty()
        ) {
            Alert.showSnackBar(v,getString(R.string.please_enter_length_of_stay_in_liberia))
            return false
        } else if (commercialGoods.trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_select_commercial_goods))
            return false
        } else if (currency.trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_select_currency_or_bearer_negotiable))
            return false
        } else if (currency.trim().isEmpty()) {
            Alert.showSnackBar(v,getString(R.string.please_select_currency_or_bearer_negotiable))
            return false
        } else {
            var anyPurposeSelected = false
            // Scans every purpose row. One selected row is enough to pass.
            for (i in 0 until immigrationPurposeModelArrayList.size) {
                if (immigrationPurposeModelArrayList[i].isSelected) {
                    anyPurposeSelected = true
                }
            }
            if (!anyPurposeSelected) {
                Alert.showSnackBar(v,getString(R.string.please_select_at_least_one_purpose_of_visiting))
                return false
            } else if (!isCertify) {
                Alert.showSnackBar(v,context.getString(R.string.please_certify_correct_info))
                return false
            } else {
                return true
            }
        }
    }

    /**
     * Reapplies the theme on every resume, so a mode changed on another screen shows when the user
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        val internetIntentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The registration here is matched by the unregister in onPause, so the receiver is
        // registered only while the activity is in the foreground.
        registerReceiver(internetConnectionReceiver, internetIntentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and FLAG_TRANSLUCENT_STATUS cleared, for
     * statusBarColor to take effect.
     */
    private fun setStatusBarColorDarkMode() {
        val window: Window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorToolbarDark)
    }

    /**
     * The same window flags as the dark variant, with the accent colour for the status bar.
     */
    private fun setStatusBarColorLightMode() {
        val window: Window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorAccent)
    }

    /**
     * Sets only the toolbar, the page background and the status bar. The label colours and the
     * logo that setDarkMode changes are left as they are.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar)
            .setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llImmigrationFormMain)
            .setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        setStatusBarColorLightMode()
    }

    /**
     * Sets the dark toolbar and accent background, turns every section title and option label
     * white, swaps in the dark logo and sets the status bar colour.
     */
    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar)
            .setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<LinearLayout>(R.id.llImmigrationFormMain)
            .setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvLiberiaImmigrationServiceTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.ivImmigrationLogo).setImageResource(R.drawable.immigration_dark_mode)
        findViewById<TextView>(R.id.tvMinistryOfJusticeTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEmbarkationTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFamilyNameTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFirstNameTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvMiddleNameTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSexTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPlaceBirthTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNationalityTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPassportNumberTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPlaceOfIssueTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvOccupationTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPortOfEmbarkDisEmbark)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFlightVesselTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAddressLiberiaTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCountryCurrenctResidenceTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvLengthStayTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDeclarationGoodsCurrencyTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCommercialGoodsTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCurrencyTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPurposeOfVisit)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvChildDetailsImmigrationTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCertifyImmigrationForm)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvArrival)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDeparture)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvMale)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFemale)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYesGoods)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNoGoods)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYesCurrency)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNoCurrency)
            .setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTelephoneNoLiberiaTitle)
            .setTextColor(resources.getColor(R.color.colorWhite))
        setStatusBarColorDarkMode()
    }

    /**
     * Shows the server's message in a full-screen dialog that the back key and outside taps can't
     * dismiss. Only the OK button leaves it.
     */
    fun showFinishFormDialog(message: String) {
        formFinishDialog = Dialog(context)
        formFinishDialog!!.setContentView(R.layout.finish_form_dialog)
        formFinishDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        formFinishDialog?.window!!
            .setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        formFinishDialog?.window!!.attributes.gravity = Gravity.CENTER
        // Reads the mode again from a new manager, to choose the dialog's colours below.
        modePrefManager = ModePrefManager(context)
        formFinishDialog!!.setCancelable(false)
        formFinishDialog!!.setCanceledOnTouchOutside(false)
        val llFormSubmitted =
            formFinishDialog!!.findViewById<LinearLayout>(R.id.llFormSubmitted)
        val tvFormSubmittedDialog =
            formFinishDialog!!.findViewById<TextView>(R.id.tvFormSubmittedDialog)
        val tvFormSubmittedMessage =
            formFinishDialog!!.findViewById<TextView>(R.id.tvFormSubmittedMessage)
        val tvFormSubmittedOk =
            formFinishDialog!!.findViewById<TextView>(R.id.tvFormSubmittedOk)
        Alert.setTextViewFonts(context, tvFormSubmittedDialog)
        Alert.setTextViewFonts(context, tvFormSubmittedOk)
        tvFormSubmittedMessage.text = message
        // OK dismisses the dialog, opens the dashboard and finishes this activity, so back does
        // not return to the submitted form.
        tvFormSubmittedOk.setOnClickListener {
            formFinishDialog!!.dismiss()
            startActivity(
                Intent(
                    context,
                    DashboardActivity::class.java
                )
            )
            finish()
        }
        // Light mode uses the accent header, light background and dark message text. Any other
        // mode uses the dark toolbar colour and white text.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
        formFinishDialog!!.show()
    }
}
