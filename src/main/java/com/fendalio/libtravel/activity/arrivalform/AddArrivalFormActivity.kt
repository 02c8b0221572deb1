/*
 * Runs an arrival screening form. onCreate wires the views, then loads a saved form by arrival id
 * when the "isUpdate" extra is "yes", or prefills the traveller and stored children from
 * preferences for any other value. Payment settings, flights and high-risk facilities are then
 * fetched in turn, each from the previous response handler. Submitting validates the fields, may
 * verify the case id, takes a drawn signature and calls addForm, which packs everything into
 * multipart parts and picks a create or update endpoint. A payment dialog then totals test costs
 * and any quarantine package and can start an online payment; most state lives in shared fields
 * these steps read in turn.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectChildAdapter
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectCountryAdapterModelType
import com.fendalio.libtravel.activity.arrivalform.adapter.UploadCovidReportAdapter
import com.fendalio.libtravel.activity.arrivalform.addchild.AddChildActivity
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.activity.arrivalform.model.PassportNumberModel
import com.fendalio.libtravel.activity.highriskprotocol.HighRiskProtocolActivity
import com.fendalio.libtravel.adapter.AddCountryAdapter
import com.fendalio.libtravel.adapter.ChildArrivalFormAdapter
import com.fendalio.libtravel.adapter.NationalityAdapter
import com.fendalio.libtravel.adapter.SelectCityAdapter
import com.fendalio.libtravel.adapter.SymptomAdapter
import com.fendalio.libtravel.model.AddCountryModel
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.model.HighRiskProtocolMainModel
import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.payment.Payment
import com.fendalio.libtravel.payment.adapter.Covid19TestPaymentAdapter
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.callGetNationalityListApi
import com.fendalio.libtravel.utils.checkHealthFormConventionValidations
import com.fendalio.libtravel.utils.checkVaccinateValidations
import com.fendalio.libtravel.utils.getLocalCountryList
import com.fendalio.libtravel.utils.isAgeLessThan5Years
import com.fendalio.libtravel.utils.localCountryFullList
import com.fendalio.libtravel.utils.localCountryList
import com.fendalio.libtravel.utils.nationalityModelList
import com.fendalio.libtravel.utils.nationalityModelListFull
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.fendalio.libtravel.utils.setCountryJSON
import com.github.dhaval2404.imagepicker.ImagePicker
import com.hbb20.CountryCodePicker
import com.jsibbold.zoomage.ZoomageView
import com.makeramen.roundedimageview.RoundedImageView
import com.simplify.ink.InkView
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Random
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
 * Screen for creating or editing an arrival screening form. It sends the form as multipart text
 * parts plus a signature file and, when provided, a vaccine certificate file.
 *
 * The activity itself serves as the touch and click listener, so a single onTouch and onClick must
 * tell its views apart. It receives image picker results through handleProfileImageResult.
 */
class AddArrivalFormActivity : AppCompatActivity(), View.OnTouchListener,
    View.OnClickListener {

    /*
    * this class is only to add arrival form or health form or Declaration form
    * */

    private val REQUEST_IMAGE = 100

    /**
     * This is the same object as this, typed as the activity, so its members can be reached
     * through it from nested scopes.
     * Kept so that code inside the anonymous listeners below can pass the activity, because "this"
     * there would be the listener object. Validation and alert helpers take it as their context
     * argument, and it is used wherever a Context is needed for dialogs and strings.
     */
    var context: AddArrivalFormActivity = this@AddArrivalFormActivity

    /**
     * Rebuilt by addForm on each submit as the comma-joined titles of the ticked symptoms, or "No"
     * when none is ticked or only the last option is ticked.
     */
    var symptoms: String = ""
    /**
     * Filled by initView with seven fixed entries. The last entry must stay "None of the Above"
     * and must stay last, because setSymptomsAdapter treats the last index as excluding all others
     * and addForm turns that exact title into "No".
     */
    var arrivalSymptomModelList = ArrayList<ArrivalSymptomModel>()
    /**
     * JSON array text of the visited countries, built by addForm; it stays an empty string when
     * countryList is empty, so no "[]" is sent in that case.
     */
    var countryArrayString = ""
    /**
     * Read only at submit, where a Yes answer with no ticked symptom makes isSymptomsDataRequired
     * true.
     */
    private var isSymptomsYes: Boolean = false              //true: Yes is Selected, False: No
    /**
     * Starts true, so the transit text counts as required until No is clicked or a loaded form has
     * an empty transit country.
     */
    var isTransitAnyCountrySelectedYes: Boolean = true    //true: Yes is Selected, False: No
    /**
     * True only when Yes was answered but no symptom is ticked; passed to checkAddFormvalidations
     * as it stands.
     */
    private var isSymptomsDataRequired: Boolean = false
    /**
     * Together with non-empty case id text, this sends the submit through checkCaseId before the
     * signature dialog opens.
     */
    private var isHavingCaseId: Boolean = false
    /**
     * Computed at submit: true when the transit answer is Yes and the transit text is blank after
     * trimming.
     */
    private var isTransitAnyCountryDataRequired: Boolean = false

    /**
     * Origin country id sent as the country id part. It is set on every country pick and cleared
     * again if the high-risk protocol screen returns without a hotel.
     */
    private var countryId: String = ""
    /**
     * Holds a name only for a high-risk origin country, set just before the protocol screen opens
     * or restored from a loaded facility. A non-empty value is what makes the payment dialog show
     * the observation row and add the quarantine package price to the total.
     */
    private var countryName: String = ""
    /**
     * Cleared on every new country pick, so a city must be chosen again from the new country's
     * list.
     */
    private var cityId: String = ""
    private var jsonArray = JSONArray()
    /**
     * Multipart parts gathered here are kept across calls and are never cleared in the lines
     * shown.
     * Starts empty and is never null, so parts can be appended without a check.
     */
    private var list: ArrayList<MultipartBody.Part> = ArrayList()
    /**
     * Signature image written by signaturePopUp just before it calls addForm; addForm reads it
     * through this field to build the "signature" part.
     */
    var file: File? = null
    /**
     * Report image built from the picker Uri in callUploadCovidResult.
     */
    lateinit var compressedImage: File
    /**
     * Both names are split out of the stored user name in startPayment. lastName keeps "." when
     * the name has a single word; for a name "A B C", firstName becomes "A" and lastName "B C "
     * before it is trimmed for the payment call.
     */
    private var firstName: String = ""
    private var lastName: String = "."
    /**
     * Payment status starts as "Pending" until it is changed.
     * Sent as the order status. It stays "Pending" unless something else in this class changes it
     * before submission.
     */
    private var paymentStatus: String = "Pending"
    /**
     * Taken from the transaction_id query value of the payment return URL, or restored from a
     * saved form; sent as the transaction part and in the payment status update.
     */
    private var paymentReferenceID: String = ""
    /**
     * Set by the report row callback just before the picker opens, then sent with the image by
     * callUploadCovidResult.
     */
    private var uploadCovidReportUserId: String = ""
    private var uploadCovidReportDate: String = ""
    private var isPassportEditable: Boolean = true
    /**
     * This flag is kept as text ("0" by default), not as a Boolean, so compare it as a string.
     * Kept as the string "1" or "0" because checkAddFormvalidations takes it in that form.
     * Kept as the text "0" or "1" because it is sent as is and compared with "1" after an update.
     */
    private var isExemptTraveler: String = Constants.EXEMPT_TRAVELER_NO              //1:Yes is Selected, 0: No
    /**
     * Filled with "airline_name, flight_name" strings by getFlightsList and offered as suggestions
     * for the flight field.
     */
    private var flightList = ArrayList<String>()
    private var amount: String = ""
    /**
     * Sent as the text "1" or "0" in the yellow fever part.
     */
    private var isYellowVaccineInjcted: Boolean = false
    /**
     * Kept as an Int because checkVaccinateValidations takes it in that form.
     * 1 selects the vaccinated request variants and the vaccine fields. Any other value sends none
     * of them.
     */
    private var covidVaccineInjcted = 0      //1:true,0:false
    /**
     * Mirrors the test payment checkbox. It is forced true when online payment is disabled or the
     * loaded form is already paid, and set false when a change alters who or what has to be paid.
     */
    var isSubjectedToCovidTestChecked: Boolean = false       //true: Yes is Selected, False: No
    /**
     * Routes the next picker result in handleProfileImageResult: true keeps the image as the local
     * vaccine certificate, false uploads it at once as a COVID report for the chosen row.
     */
    private var isUploadCovidVaccineCertificate: Boolean = false
    /**
     * Settings values kept as text; setAmountPaidForCovidTest parses them with Integer.parseInt,
     * so they must hold whole numbers. covidTestCostNeedToPay takes one of the other two per
     * nationality in showPaymentDialog.
     */
    private var covidTestCost: String = "0"
    private var covidTestForWestAfricanStatesCost: String = "0"
    private var covidTestCostNeedToPay: String = "0"
    /**
     * Set only when the upload for row 0, the parent, succeeds; sent as the parent's report file
     * name and date.
     */
    private var parent_covid_date: String = ""
    private var parent_covid_image: String = ""
    /**
     * Shared by callUploadCovidResult for the report image and by addForm for the signature;
     * addForm rebuilds it before each submit, so a report part is never what the form request
     * carries.
     */
    lateinit var part: MultipartBody.Part
    /**
     * Answer to the tested-before question; when it turns false the case id inputs are hidden and
     * cleared.
     */
    var isLiberiaTravelledBefore: Boolean = false            //true: Yes is Selected, False: No
    /**
     * These bodies are built only when covidVaccineInjcted is 1, which is also the only case in
     * which addForm passes them to a request.
     */
    private var yellowFeverRequestBody: RequestBody? = null
    private var vaccineCountryRequestBody: RequestBody? = null
    private var vaccineDateRequestBody: RequestBody? = null
    private var vaccineNameRequestBody: RequestBody? = null
    /**
     * The certificate part exists only when a certificate file was picked on this screen.
     */
    private var covidVaccinePart: MultipartBody.Part? = null
    /**
     * Null until a certificate is picked. In edit mode a null file together with a saved
     * certificate path selects the update variant that sends no vaccination image.
     */
    private var covidVaccineFile: File? = null
    /**
     * Child id, name and passport triples read from the stored child array; used to fill blank
     * child passports in edit mode.
     */
    private var childPassportNumbersList = ArrayList<PassportNumberModel>()
    /**
     * True only when the settings "payment" value equals "Enabled", ignoring case; the test
     * checkbox and its resets on child toggles act only while this is true.
     */
    private var isPaymentEnabled: Boolean = false
    private var isDidOnlinePayment: Boolean = false
    /**
     * Nationalities that pay the West African test cost; compared with the nationality field,
     * ignoring case.
     */
    private var ecowasStringArrayList = ArrayList<String>()
    /**
     * Country names from settings; picking one of them in the country dialog opens the high-risk
     * protocol screen.
     */
    private var highRiskAllertStringArrayList = ArrayList<String>()
    /**
     * Total worked out by setAmountPaidForCovidTest, or restored from a paid saved form; Pay now
     * does nothing while it is 0, and it is sent as the amount part.
     */
    private var totalPaymentAmount: Int = 0
    /**
     * Number of checked people counted for per-person package pricing, and the sum of their
     * per-person prices; both are reset at the start of setAmountPaidForCovidTest.
     */
    private var totalPersonObservationCount: Int = 0
    private var totalPackagePerPersonPrice: Int = 0
    /**
     * Flat package price; when above 0 it replaces the per-person sum in the total.
     */
    private var packagePrice: Int = 0
    /**
     * Registered in onResume and unregistered in onPause, so each registration is paired with one
     * removal.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    /**
     * Either the server URL of a saved certificate in edit mode or the local path of a picked one;
     * checkVaccinateValidations receives it as the certificate value.
     */
    private var vaccineCertificatePath: String = ""
    /*medical information variables*/
    private var conventionId: String = ""
    /**
     * Holds the text of the yes or no string resource once the convention question is answered;
     * empty until then.
     */
    private var conventionStatus: String = ""
    /**
     * Computed at submit: true when a selected child has an empty passport number.
     */
    private var anyChildFieldEmpty: Boolean = false

    /**
     * Stays empty unless the convention answer is yes. An empty name keeps the convention detail
     * panel hidden. Its being non-empty is what marks saved health details as present.
     */
    private var conventionaPhysicianName: String = ""
    /**
     * Filled from the convention popup or a loaded form and sent as the physician and allergy
     * parts; all of them are cleared together when No is chosen.
     */
    private var conventionaPhysicianEmailAddress: String = ""
    private var conventionaPhysicianContactNumber: String = ""
    private var conventionaMedicationAllergies: String = ""
    private var conventionaFoodAllergies: String = ""
    private var conventionaOtherAllergies: String = ""
    private var conventionaCurrentMedications: String = ""
    /**
     * Quarantine choice from the protocol screen or a loaded form; empty strings are sent when
     * none was made.
     */
    private var facilityPackageId: String = ""
    private var facilityId: String = ""
    /**
     * Per-person package price; above 0 it switches the observation text to a per-person figure.
     */
    private var packagePerPersonPrice = 0

    /**
     * Texts from settings passed as extras to the high-risk protocol screen.
     */
    private var highRiskProtocolDesc: String = ""
    private var highRiskProtocolPriceTitle: String = ""
    private var highRiskProtocolPriceDesc: String = ""
    /**
     * Facilities from the high-risk protocol request, passed whole as the "protocolList" extra.
     */
    private var highRiskProtocolFacilityMainModelList = ArrayList<FacilityModel>()
    private var REQ_CODE_HIGH_RISK = 111

    /**
     * City rows for the chosen country: the first list is what the city adapter shows and filters,
     * the second is its unfiltered source.
     */
    private var localCityDialogList = ArrayList<LocalCityJsonModel>()
    private var localCityDialogFullList = ArrayList<LocalCityJsonModel>()
    private var splitYearsAgoDate = arrayOfNulls<String>(3)
    /**
     * Each tested-before and case id click handler changes the answers only while this is true.
     */
    private var isCaseIdEditable: Boolean = true


    // recyclerview
    lateinit var rvUsers: RecyclerView
    /**
     * Payment rows: the logged-in user first, then each stored child, then children added on this
     * screen.
     */
    lateinit var usersList: ArrayList<Covid19PaymentInfoModel>
    lateinit var childArrivalFormAdapter: ChildArrivalFormAdapter
    private lateinit var apiServices: ApiInterface
    /**
     * The latest request; reused for form details, payment status updates and submission.
     */
    private var call: Call<ResponseBody>? = null
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    var inkSignature: InkView? = null
    /**
     * Assigned only when the stored child array text is non-empty; the submit response handlers
     * copy child passport numbers into it by name.
     */
    lateinit var childJSONArray: JSONArray
    /**
     * Children shown on the form; isSelected marks who travels and drives the report rows, the
     * payment rows and the submitted child array.
     */
    lateinit var childList: ArrayList<ChildArrivalFormModel>
    lateinit var nationalityAdapter: NationalityAdapter
    /**
     * Report rows with the parent at index 0 followed by the children; index 0 is treated as the
     * parent when an upload succeeds.
     */
    lateinit var parentChildCovidResultList: ArrayList<UploadCovidReportModel>
    lateinit var signatureDialog: Dialog
    /**
     * Set only in edit mode from the "allArrivalFormModel" extra; its arrival_id drives the
     * details request, the update request and the payment after an update.
     */
    lateinit var allArrivalFormModel: AllArrivalFormModel
    lateinit var tvObservationProtocol: TextView
    lateinit var llObservationProtocol: LinearLayout
    lateinit var btnAddChild: TextView
    lateinit var symptomAdapter: SymptomAdapter

    //covid19 Payment dialog
    lateinit var tvPaymentInfoDialog: TextView
    lateinit var tvPlanDescription: TextView
    lateinit var tvPlanDescriptionAmount: TextView
    lateinit var llPaymentDetailsDailog: LinearLayout
    /**
     * Created anew by showPaymentDialog; startPayment dismisses it when a payment is approved.
     */
    lateinit var paymentDialog: Dialog

    //Add counties Dialog
    lateinit var addCountryDialog: Dialog
    private lateinit var ivCloseAddCountryDialog: ImageView
    lateinit var llBaseAddCountry: LinearLayout
    lateinit var tvAddCountryOk: TextView
    lateinit var addCountryAdapter: AddCountryAdapter
    lateinit var tvAddCountryDialog: TextView
    lateinit var etCountryName: EditText
    /**
     * Visited countries shown in the list and sent as JSON by addForm.
     */
    lateinit var countryList: ArrayList<AddCountryModel>
    /**
     * Row whose report is being uploaded; the upload response writes the server file into this
     * row.
     */
    private var uploadCovidReportPosition: Int = 0
    lateinit var ivArrivalDate: ImageView
    lateinit var etArrivalDate: TextView
    lateinit var ivDepartureDate: ImageView
    lateinit var etDepartureDate: TextView
    lateinit var tvTransactionIdDialog: TextView
    lateinit var formFinishDialog: Dialog
    private var btSubmitConvention: Button? = null
    /**
     * Recreated by addEditConventionHealthFormDetail on each open; the convention submit dismisses
     * it after validation passes.
     */
    private lateinit var addEditConventionPopup: Dialog

    //Health convention popup and its inputs
    private var etConventionPhysicianName: EditText? = null
    private var etConventionPhysicianContactNumber: EditText? = null
    private var etConventionMedicationsAllergies: EditText? = null
    private var etConventionFoodAllerg: EditText? = null
    private var etConventionOtherAllerg: EditText? = null
    private var etConventionCurrentMedications: EditText? = null
    private var tvHealthFormTitle: TextView? = null
    private var llHealthFormBack: LinearLayout? = null
    private var etConventionEmailAddress: EditText? = null

    lateinit var covid19TestPaymentAdapter: Covid19TestPaymentAdapter
    lateinit var uploadCovidReportAdapter: UploadCovidReportAdapter
    lateinit var selectCountryAdapterModelType: SelectCountryAdapterModelType
    lateinit var selectChildAdapter: SelectChildAdapter

    var tvClearSignature: TextView? = null
    var tvSubmitSignature: TextView? = null
    /**
     * Signature bitmap taken from the ink view before it is written to a file.
     */
    var bitmap: Bitmap? = null

    /**
     * Result of AddChildActivity, handled by onResultLauncherResult.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onResultLauncherResult(result)
        }

    /**
     * Result of HighRiskProtocolActivity, handled by onHotelQuarantineResult.
     */
    private var hotelQuarantineIntentReceiver: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onHotelQuarantineResult(result)
        }

    /**
     * Launchers are registered in field initializers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    val startForProfileImageResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onProfileImageResult(result)
    }

    /**
     * Builds the screen in a fixed order: views and preferences first, then adapters and child
     * passports, then the edit or create prefill, then watchers and the network chain.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.arrival_form)
        // initView creates prefManager and the symptom list, which every following call uses, so
        // it has to run first.
        initView()
        setClickListener()
        setSymptomsAdapter()
        setCountryAdapter(true)
        // Loaded before getFormDetails can respond, so checkEmptyPassportForChild has the stored
        // passports to copy.
        getChildPassportNumberList()

        // Fills the shared nationality lists that the nationality dialog copies from.
        callGetNationalityListApi(this.context)

        // Stays visible until the country list is known; it is hidden below when a cached list
        // exists, otherwise setCountryJSON receives it.
        findViewById<ProgressBar>(R.id.progressBarCountry).visibility = View.VISIBLE

        // Without the "isUpdate" extra neither branch runs, so no parent report row and no
        // children are loaded.
        if (intent.hasExtra("isUpdate")) {
            if (intent.getStringExtra("isUpdate").equals("yes", true)) {
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.edit_arrival_form)

                allArrivalFormModel =
                    intent.getSerializableExtra("allArrivalFormModel") as AllArrivalFormModel

                // The home contact fields are emptied so that only the values set by
                // getFormDetails show.
                findViewById<EditText>(R.id.etContactHmeCntry).setText("")
                findViewById<TextView>(R.id.tvHomeCountryCode).text = ""

                // A saved form's passport cannot be changed.
                findViewById<EditText>(R.id.etPassportNbr).isEnabled = false
                isPassportEditable = false
                getFormDetails()
            } else {
                // A stored passport is prefilled and locked for a new form.
                prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER).run {
                    if (!isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etPassportNbr).setText("${prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER)}")
                        findViewById<EditText>(R.id.etPassportNbr).isEnabled = false
                        isPassportEditable = false
                    }
                }
                // A stored case id pre-answers both tested-before and has-case-id with yes and
                // shows the case id input.
                prefManager.getPreferenceData(SharedPreferencesKey.USER_CASE_ID).run {
                    if (!isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etCaseId).setText(
                            prefManager.getPreferenceData(
                                SharedPreferencesKey.USER_CASE_ID
                            )
                        )

                        findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_check)
                        findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_uncheck)

                        isLiberiaTravelledBefore = true
                        findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility =
                            View.VISIBLE
                        findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_check)
                        findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                        findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                        isHavingCaseId = true
                        findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.VISIBLE
                    }
                }

                // Adds the parent report row and the stored children, all selected.
                getParentChildList()
            }
        }

        // Registered after the create-mode prefill, so setting the stored passport there does not
        // run the watcher; the edit-mode text set later by getFormDetails does run it.
        setTextWatcher()

        // Starts the chain of settings, then flights, then high-risk facilities.
        getOnlinePaymentSettings()

        // Runs while covidTestCost is still "0"; row amounts are set again from
        // covidTestCostNeedToPay in setAmountPaidForCovidTest before any payment.
        getUsersList()

        // The country list is loaded through setCountryJSON only when the shared list is empty.
        if (getLocalCountryList().size == 0) {
            setCountryJSON(this.context,
                findViewById<ProgressBar>(R.id.progressBarCountry))
        } else {
            findViewById<ProgressBar>(R.id.progressBarCountry).visibility = View.GONE
        }

    }

    /**
     * Checks the typed case id for the stored user. A response whose "error" is the text "false"
     * opens the signature dialog; any other value shows the server message. A failed call or
     * unreadable body only closes the progress dialog, so the submit stops there.
     */
    private fun checkCaseId() {
        Alert.showProgressDialog(context)
        val apiServices = APIClient.getClient().create(ApiInterface::class.java)

        val caseId = findViewById<EditText>(R.id.etCaseId).text.toString().trim()
        val userId = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)

        // The userId!! throws if no user id is stored.
        apiServices.checkCaseId(caseId, userId!!).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    val data = response.body()!!.string()
                    val root = JSONObject(data)
                    run {
                        val status = root.getString("error")
                        if (status == "false") {
                            signaturePopUp()
                        } else {
                            Alert.showErrorAlertDialog(context, root.getString("message"))
                        }
                    }
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Creates the API service, preference managers and empty lists, applies fonts, seeds the
     * symptoms, wires the date pickers and prefills the home phone.
     */
    private fun initView() {
        apiServices = APIClient.getClient().create(ApiInterface::class.java)
        internetConnectionReceiver = InternetConnectionReceiver()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.arrival_form)
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvTitle))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvRe_enterPassport))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvPaymentStatus))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvSelectChildrenTravelling))
        childList = ArrayList()
        parentChildCovidResultList = ArrayList()
        prefManager = PrefManager(context)

        btnAddChild = findViewById(R.id.btnAddChild)
        btnAddChild.setOnClickListener(this)

        modePrefManager = ModePrefManager(context)

        // Cleared first, so running this again cannot leave duplicate symptom entries.
        arrivalSymptomModelList.clear()
        arrivalSymptomModelList.add(ArrivalSymptomModel("Fever", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Cough", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Sore throat", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Headache", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Difficulty with breathing", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Weakness", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("None of the Above", false))

        countryList = ArrayList()

        Alert.setTextViewFonts(this.context, findViewById<TextView>(R.id.tvViewConventionDetail))

        // The note label is red and its text near-black; both go through Html.fromHtml so the
        // spans take effect.
        val strNote = Alert.getColoredSpanned("<b>Note:</b>", "#FF0000")
        val strNoteDesc = Alert.getColoredSpanned(" It will take one to two days for the verification of vaccine certificate.", "#121212")!!
        findViewById<TextView>(R.id.tvVaccinationNotes).text = Html.fromHtml("$strNote $strNoteDesc")

        // Picker failures are swallowed, so a tap that throws leaves the date unchanged.
        findViewById<TextView>(R.id.etVacinateDate).setOnClickListener {
            try {
                Alert.showDatePicker(this.context, findViewById<TextView>(R.id.etVacinateDate), 0, true)
            } catch (e: Exception) {
            }
        }

        findViewById<TextView>(R.id.etDateTravel).setOnClickListener {
            try {
                Alert.showDatePickerArrivalDate(this.context, findViewById<TextView>(R.id.etDateTravel), 10, false)
            } catch (e: Exception) {
            }
        }

        // The next-of-kin code starts at the SIM country and the picker is disabled; the edit path
        // sets it from the saved form.
        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).detectSIMCountry(true)
        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).isEnabled = false

        // The stored country code fills the home code label only when present.
        prefManager.getPreferenceData(SharedPreferencesKey.USER_COUNTRY_CODE).run {
            if (!isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvHomeCountryCode).text =
                    prefManager.getPreferenceData(
                        SharedPreferencesKey.USER_COUNTRY_CODE
                    )
            }
        }

        // The stored phone loses every occurrence of the code label text: "+447700900" with code
        // "+44" gives "7700900". The !! throws if no phone is stored.
        findViewById<EditText>(R.id.etContactHmeCntry).setText(prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)!!
            .replace(findViewById<TextView>(R.id.tvHomeCountryCode).text.toString(), "", false))


        usersList = ArrayList()
    }

    // Fills empty child passport numbers from the fetched child passport list.
    private fun checkEmptyPassportForChild() {

        val sizeAllTime = childList.size

        for (i in 0 until sizeAllTime) {
            // Only passports that are blank after trimming are filled.
            if (childList[i].child_passport_number.trim().isEmpty()) {
                val childPassportListSize: Int = childPassportNumbersList.size
                for (j in 0 until childPassportListSize) {
                    // Rows match on user id, and the first non-empty stored passport wins.
                    if (childList[i].child_user_id.equals(childPassportNumbersList[j].user_id)) {
                        if (!childPassportNumbersList[j].passport_number.isNullOrEmpty()) {
                            childList[i].child_passport_number =
                                childPassportNumbersList[j].passport_number
                            break
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads the "Flights" array into flightList, binds the flight suggestions and then starts the
     * high-risk facilities request. A parse error stops here silently, so the facilities list
     * stays empty; a failed call shows a toast.
     */
    private fun getFlightsList() {

        val callGetFlightsResp = apiServices?.getFlightsData()

        callGetFlightsResp?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val data = response.body()!!.string()
                    val root = JSONObject(data)

                    val jsonArr: JSONArray = root.getJSONArray("Flights")

                    // Each entry becomes "airline_name, flight_name": an airline "Sky" with flight
                    // "S12" gives "Sky, S12".
                    for (i in 0 until jsonArr.length()) {
                        flightList
                            .add(jsonArr.getJSONObject(i).getString("airline_name") + ", " + jsonArr.getJSONObject(i).getString("flight_name"))
                    }
                    setFlightListAdapter()
                    callGetHighRiskProtocolDescriptionAPI()
                } catch (e: Exception) {

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(
                    context, getString(R.string.something_went_wrong)
                )
            }
        })
    }

    /**
     * Appends the observation facilities from the response to
     * highRiskProtocolFacilityMainModelList; an unsuccessful response or a failure leaves the list
     * as it was.
     */
    private fun callGetHighRiskProtocolDescriptionAPI() {

        val callGetHighRiskProtocolDescription = apiServices?.getHighRiskProtocolsApi()

        callGetHighRiskProtocolDescription?.enqueue(object : Callback<HighRiskProtocolMainModel?> {
            override fun onResponse(
                call: Call<HighRiskProtocolMainModel?>,
                response: Response<HighRiskProtocolMainModel?>,
            ) {
                if (response.isSuccessful) {
                    highRiskProtocolFacilityMainModelList.addAll(response.body()!!.observationFacility!!.facilities!!)
                }
            }

            override fun onFailure(call: Call<HighRiskProtocolMainModel?>, t: Throwable) {
            }
        })
    }

    /**
     * Reads the "Payment status" object: protocol texts, the optional convention question,
     * high-risk countries, both test costs, ECOWAS nationalities and whether online payment is on.
     * The flights request starts only after all of these parse, because any exception skips the
     * rest including getFlightsList.
     */
    private fun getOnlinePaymentSettings() {
        val call = apiServices?.getArrivalFormPaymentStatus()
        call?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(
                    context,
                    getString(R.string.something_went_wrong)
                )
            }

            @SuppressLint("SetTextI18n", "ResourceAsColor")
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {

                    val responseJsonObject = JSONObject(response.body()!!.string())
                    val jsonObject: JSONObject = responseJsonObject.getJSONObject("Payment status")
                    Alert.showLog("PaymentStatus", responseJsonObject.toString())

                    highRiskProtocolDesc = jsonObject.getString("high_risk_protocol")
                    highRiskProtocolPriceTitle = jsonObject.getString("protocol_title")
                    highRiskProtocolPriceDesc = jsonObject.getString("payment_description")

                    // The convention block is shown only when the first question has status "1";
                    // otherwise conventionId stays empty.
                    if (!jsonObject.isNull("question")) {
                        val questions = jsonObject.getJSONArray("question")
                        if (questions.length() > 0) {
                            if (questions.getJSONObject(0).getString("status") == "1") {
                                conventionId = questions.getJSONObject(0).getString("id")
                                findViewById<LinearLayout>(R.id.llConventionMeet).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvConventionMeetQues).text = questions.getJSONObject(0).getString("question")
                                findViewById<TextView>(R.id.tvConventionMeetTitle).text = questions.getJSONObject(0).getString("title")
                            }
                        }
                    }
                    // This key is read without a null check, so when it is missing the remaining
                    // settings are not read.
                    val highRiskCountries = jsonObject.getJSONArray("High_risk_country")
                    for (i in 0 until highRiskCountries.length()) {
                        highRiskAllertStringArrayList.add(highRiskCountries.getJSONObject(i).getString("country"))
                    }

                    covidTestCost = jsonObject.getString("covid19_test_cost")
                    covidTestForWestAfricanStatesCost = jsonObject.getString("covid19_test_cost_west_african_states")
                    // Cleared before refilling so repeated loads do not stack entries.
                    ecowasStringArrayList.clear()
                    if (!jsonObject.isNull("ecowas_countries")) {
                        val ecowasCountries = jsonObject.getJSONArray("ecowas_countries")
                        for (i in 0 until ecowasCountries.length()) {
                            ecowasStringArrayList.add(ecowasCountries.getJSONObject(i).getString("nationality"))
                        }

                    }

                    // With payment disabled, the test payment row is disabled and greyed, the
                    // status text shows, and the flag passed to validation is set true.
                    if (jsonObject.getString("payment").equals("Enabled", true)) {
                        isPaymentEnabled = true
                    } else {
                        findViewById<LinearLayout>(R.id.llCovidPayment).isEnabled = false
                        isSubjectedToCovidTestChecked = true
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox)
                            .setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                        isPaymentEnabled = false
                        findViewById<TextView>(R.id.tvPaymentStatus).visibility = View.VISIBLE
                    }

                    getFlightsList()

                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Keeps the submit button enabled only while the passport is non-empty and equals the
     * re-entered passport after trimming. The comparison is case-sensitive: "AB123 " matches
     * "AB123", but "ab123" does not.
     */
    private fun setTextWatcher() {
        findViewById<EditText>(R.id.etPassportNbr).addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForColorStateLists")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                    findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)
                } else {
                    if (findViewById<EditText>(R.id.etPassportNbr).text.toString().trim().equals(findViewById<EditText>(R.id.etReenterPassportNbr).text.toString().trim())) {
                        findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = true
                        findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.colorSubmitDark)
                    }else{
                        findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                        findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                            ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)
                    }


                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}


        })

        // An empty re-entry leaves the button as it was; the check runs again once the field has
        // text.
        findViewById<EditText>(R.id.etReenterPassportNbr).addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForColorStateLists")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null && s.isNotEmpty()) {
                        if (findViewById<EditText>(R.id.etPassportNbr).text.toString().trim().equals(findViewById<EditText>(R.id.etReenterPassportNbr).text.toString().trim())) {
                            findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = true
                            findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                                ContextCompat.getColorStateList(context, R.color.colorSubmitDark)
                        }else{
                            findViewById<Button>(R.id.btSubmitArrivalForm).isEnabled = false
                            findViewById<Button>(R.id.btSubmitArrivalForm).backgroundTintList =
                                ContextCompat.getColorStateList(context, R.color.colorTextlightgrey)

                        }
                    }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}


        })

    }


    /**
     * Rebuilds the payment rows with the logged-in user first and each stored child after, all
     * unchecked at the cost known at this moment. A missing preference shows up as the text "null"
     * through toString.
     */
    private fun getUsersList() {
        usersList.clear()
        usersList.add(
            Covid19PaymentInfoModel(
                prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString() + "",
                prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME).toString() + "",
                prefManager.getPreferenceData(SharedPreferencesKey.USER_DOB).toString() + "", covidTestCost, false
            )
        )

        if (!prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).isNullOrEmpty()) {
            childJSONArray = JSONArray(prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString() + "")
            Alert.showLog("Children", childJSONArray.toString())
            if (childJSONArray.length() != 0) {
                for (i in 0 until childJSONArray.length()) {
                    usersList.add(
                        Covid19PaymentInfoModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"),
                            childJSONArray.getJSONObject(i).getString("dob"), covidTestCost, false
                        )
                    )
                }
            }
        }

    }


    /**
     * Splits the stored user name into first and last names, builds a unique id and opens the
     * payment web view for totalPaymentAmount. Approval marks the payment successful and reports
     * it with the online mode and the amount; a decline keeps it pending and reports amount "0".
     */
    private fun startPayment(arrivalFormId: String) {

        val parts = prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)?.split(" ")
        // split returns at least one element, so firstName is set whenever a name is stored; a
        // missing name makes parts null and the !! below throws.
        if (parts?.size != 0) {
            firstName = parts!![0]
        }
        if (parts!!.size > 1) {
            lastName = ""
            for (i in 1 until parts.size) {
                lastName += parts[i] + " "
            }
        }
        // The login id with a random Int appended, which can be negative: id "42" and -17 give
        // "42-17".
        val uniqueId = prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID).toString() + Random().nextInt()
        Alert.showLog("Names,uniqueId", "$firstName,$lastName,$uniqueId")
        Alert.showLog("totalPaymentAmount.toString()", totalPaymentAmount.toString())
        Payment.initWebView(
            context,
            prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE).toString() + "", firstName, lastName.trim(), uniqueId,
            totalPaymentAmount.toString(),
            object : Payment.OnOKClickListner {
                override fun onOK(returnUrl: String) {
                    paymentDialog.dismiss()
                    // The reference is the text after the last "transaction_id=" up to the next
                    // "&": "?transaction_id=T9&x=1" gives "T9". A URL without that key yields the
                    // whole URL up to its first "&".
                    val paymentParts = returnUrl.split("transaction_id=")
                    val paymentRefID = paymentParts[paymentParts.size - 1].split("&")
                    paymentReferenceID = paymentRefID[0]
                    paymentStatus = getString(R.string.successful)

                    // Hides the add child button now that the status is successful.
                    setAddChildButtonVisibility()
                    callUpdatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, getString(R.string.online), totalPaymentAmount.toString())

                }

                override fun onDeclined(returnUrl: String) {
                    // The payment detail rows on the form and in the dialog show the decline
                    // together with the transaction id.
                    findViewById<LinearLayout>(R.id.llPaymentSuccessDetails).visibility = View.VISIBLE
                    paymentStatus = "Pending"
                    val paymentParts = returnUrl.split("transaction_id=")
                    val paymentRefID = paymentParts[paymentParts.size - 1].split("&")
                    // A redirect failure URL keeps the previous reference instead of taking a new
                    // one.
                    if (!returnUrl.contains("redirect_failure")) {
                        paymentReferenceID = paymentRefID[0]
                    }
                    llPaymentDetailsDailog.visibility = View.VISIBLE
                    tvTransactionIdDialog.text = paymentReferenceID
                    tvPaymentInfoDialog.setTextColor(resources.getColor(R.color.colorRed))
                    tvPaymentInfoDialog.text = getString(R.string.declined)

                    setAddChildButtonVisibility()
                    callUpdatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, "", "0")
                }


            })
    }

    /**
     * Sends the form id, status, reference, mode and amount, and hands the response to
     * PaymentStatusUpdateCallback with the status and this activity.
     */
    private fun callUpdatePaymentStatusApi(
        arrivalFormId: String,
        paymentStatus: String,
        paymentReferenceID: String,
        paymentMode: String,
        amount: String
    ) {
        call = apiServices?.updatePaymentStatusApi(arrivalFormId, paymentStatus, paymentReferenceID, paymentMode, amount)

        call?.enqueue(PaymentStatusUpdateCallback(paymentStatus,this))
    }

    //region Form Details
    private fun getFormDetails() {
        // Edit mode: loads the saved form by user id and arrival id and copies each value into its
        // view or field. Values that submit reads from fields rather than views, such as ids,
        // convention data, facility prices and payment state, are restored here too, and the
        // adapters are rebuilt at the end.
        Alert.showProgressDialog(context)

        call = apiServices?.getFormDetails(
            prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!,
            allArrivalFormModel.arrival_id
        )
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    val data = response.body()!!.string()
                    val jsonObject = JSONObject(data)
                    Alert.showLog("FormDetails", jsonObject.toString())

                    val jsonObj = jsonObject.getJSONObject("Get Arrival Screening")
                    // The object's "error" must be the text "false", ignoring case, for anything
                    // to be filled.
                    if (jsonObj.getString("error").equals("false", ignoreCase = true)) {
                        // Perssonal Details
                        findViewById<EditText>(R.id.etPassportNbr).setText(jsonObj.getString("passport_no"))
                        // The Liberian dialing code string is removed so only the local number
                        // shows; submit adds the code label back.
                        findViewById<EditText>(R.id.etContactLiberiaNbr).setText(
                            jsonObj.getString("contact_num_LIB").replace(
                                getString(R.string.liberia_dialing_code), ""
                            )
                        )
                        // A non-numeric code throws here and the catch below skips every later
                        // step.
                        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).setCountryForPhoneCode(
                            jsonObj.getString("next_of_kin_country_code").toInt()
                        )
                        findViewById<EditText>(R.id.etFullAddress).setText(jsonObj.getString("full_address"))
                        findViewById<AutoCompleteTextView>(R.id.autoNationality).setText(jsonObj.getString("nationality"))
                        findViewById<EditText>(R.id.etOccupation).setText(jsonObj.getString("occupation"))
                        findViewById<EditText>(R.id.etSeatNbr).setText(jsonObj.getString("seat_no"))
                        findViewById<EditText>(R.id.etNextKinName).setText(jsonObj.getString("next_of_kin_name"))
                        findViewById<EditText>(R.id.etNextKinRelation).setText(jsonObj.getString("relation_with_kin"))
                        // The kin phone loses its country code: "+447700" with code "+44" gives
                        // "7700".
                        findViewById<EditText>(R.id.etNextKinPhn).setText(
                            jsonObj.getString("next_of_kin_phone").replace(
                                jsonObj.getString("next_of_kin_country_code"), ""
                            )
                        )
                        // A non-empty saved case id pre-answers tested-before and has-case-id with
                        // yes, as the create prefill does.
                        if (jsonObj.has("case_id")) {
                            findViewById<EditText>(R.id.etCaseId).setText(jsonObj.getString("case_id"))
                            if (!jsonObj.getString("case_id").isNullOrEmpty()) {
                                findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_check)
                                findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_uncheck)
                                isLiberiaTravelledBefore = true
                                findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_check)
                                findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                                findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                                isHavingCaseId = true
                                findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.VISIBLE
                            }
                        }
                        // Convention details are restored only when both the question id and
                        // question exist and the answer equals the yes string, ignoring case.
                        if (!jsonObj.isNull("convention_ques_id") && !jsonObj.isNull("convention_question")) {
                            if (jsonObj.getString("convention_answer").equals(getString(R.string.yes), ignoreCase = true)) {
                                findViewById<ImageView>(R.id.ivConventionNo).setImageResource(R.drawable.ic_uncheck)
                                findViewById<ImageView>(R.id.ivConventionYes).setImageResource(R.drawable.ic_check)
                                conventionaPhysicianName = jsonObj.getString("physician_name")
                                if (!conventionaPhysicianName.isNullOrEmpty()) {
                                    findViewById<LinearLayout>(R.id.llViewConventionDetail).visibility = View.VISIBLE
                                }
                                conventionaPhysicianContactNumber = jsonObj.getString("physician_phone")
                                conventionaPhysicianEmailAddress = jsonObj.getString("physician_email")
                                conventionaMedicationAllergies = jsonObj.getString("medication_allergies")
                                conventionaFoodAllergies = jsonObj.getString("food_allergies")
                                conventionaOtherAllergies = jsonObj.getString("other_allergies")
                                conventionaCurrentMedications = jsonObj.getString("current_medications")
                            }
                        }
                        // A facility with an id restores the quarantine choice. A null per-person
                        // price means flat pricing through packagePrice; otherwise per-person
                        // pricing through packagePerPersonPrice.
                        if (!jsonObj.isNull("facility_detail")) {
                            val facilityDetails = jsonObj.getJSONObject("facility_detail")
                            if (facilityDetails.getString("facility_id").isNotEmpty()) {
                                facilityId = facilityDetails.getString("facility_id")
                                facilityPackageId = facilityDetails.getString("package_id")
                                // countryName is restored from the origin country so the payment
                                // dialog adds the package price again.
                                countryName = jsonObj.getString("origin_country_name")
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).text = "Hotel Name: ${facilityDetails.getString("facility_name")}\n" +
                                        "Address: ${facilityDetails.getString("facility_address")}\n" +
                                        "Price: ${facilityDetails.getString("package_name")}"
                                if (facilityDetails.isNull("package_price_per_person")) {
                                    packagePrice = facilityDetails.getString("package_price").toInt()
                                } else {
                                    packagePerPersonPrice = facilityDetails.getString("package_price_per_person").toInt()

                                }
                            }
                        }

                        // Applies the saved exempt answer to the checkboxes and report views.
                        isExemptTraveler = jsonObj.getString("is_exempt_traveler")
                        checkExemptTravelerOrNot()

                        // A paid form locks nationality, exempt answer and test payment, and keeps
                        // the paid amount as the total.
                        paymentStatus = jsonObj.getString("payment_status")
                        if (paymentStatus.equals("Successful", ignoreCase = true)) {
                            findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                            setClickDisable()
                            if (!jsonObj.getString("payment_amount").isNullOrEmpty()) {
                                totalPaymentAmount = jsonObj.getString("payment_amount").toInt()
                            }
                        }
                        paymentReferenceID = jsonObj.getString("payment_reference_id")

                        findViewById<TextView>(R.id.tvHomeCountryCode).text = jsonObj.getString("country_code_home_country")
                        findViewById<EditText>(R.id.etContactHmeCntry).setText(
                            jsonObj.getString("contact_num_home_country").replace(
                                findViewById<TextView>(R.id.tvHomeCountryCode).text.toString(), ""
                            )
                        )
                        findViewById<TextView>(R.id.tvSelectCountry).text = jsonObj.getString("origin_country_name")
                        findViewById<TextView>(R.id.tvSelectCity).text = jsonObj.getString("origin_city_name")
                        findViewById<TextView>(R.id.etDateTravel).text = jsonObj.getString("origin_date_of_travel")
                        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).setText(jsonObj.getString("origin_flight_vessel_vehicle_number"))
                        countryId = jsonObj.getString("origin_country_id")
                        cityId = jsonObj.getString("origin_city_id")

                        // Cities come from localCountryList as it is when this response arrives.
                        for (i in 0 until localCountryList.size) {
                            if (localCountryList[i].countryId == countryId) {
                                localCityDialogList.addAll(localCountryList[i].localCityModelList)
                                localCityDialogFullList.addAll(localCountryList[i].localCityModelList)
                            }
                        }

                        // Saved symptoms are comma-separated titles matched ignoring case; a saved
                        // "No" matches none, leaving all unticked.
                        val symptoms = jsonObj.getString("symptoms")
                        val list = symptoms.split(",")
                        for (i in 0 until arrivalSymptomModelList.size) {
                            for (j in list.indices) {
                                if (arrivalSymptomModelList[i].title.equals(list[j], ignoreCase = true)) {
                                    arrivalSymptomModelList[i].isSelected = true
                                }
                            }
                        }
                        symptomAdapter.notifyDataSetChanged()

                        // An empty transit country answers No; otherwise Yes stays and the text is
                        // filled.
                        val transitCountry = jsonObj.getString("transit_country")
                        if (transitCountry.isNullOrEmpty()) {
                            findViewById<ImageView>(R.id.ivTransitNo).setImageResource(R.drawable.ic_check)
                            findViewById<ImageView>(R.id.ivTransitYes).setImageResource(R.drawable.ic_uncheck)
                            isTransitAnyCountrySelectedYes = false
                        } else {
                            findViewById<EditText>(R.id.etTransitCityCountry).setText(jsonObj.getString("transit_country"))
                        }
                        // "1" restores the vaccination answer, details and the certificate URL,
                        // which later counts as an existing certificate when no new one is picked.
                        if (jsonObj.getString("is_vaccinate") == "1") {
                            covidVaccineInjcted = 1
                            findViewById<LinearLayout>(R.id.llVacinateDetail).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.etVaccinateKind).setText(jsonObj.getString("vaccine_name"))
                            findViewById<EditText>(R.id.etVacinateCountryName).setText(jsonObj.getString("vaccine_country"))
                            findViewById<TextView>(R.id.etVacinateDate).text = jsonObj.getString("vaccine_date")
                            Glide.with(context).load(jsonObj.getString("vaccine_certificate_image"))
                                .into(findViewById<RoundedImageView>(R.id.rivVaccine))
                            vaccineCertificatePath = jsonObj.getString("vaccine_certificate_image")
                            findViewById<ImageView>(R.id.ivVacinatedYes)?.setImageResource(R.drawable.ic_check)
                            findViewById<ImageView>(R.id.ivVacinatedNo)?.setImageResource(R.drawable.ic_uncheck)
                        }
                        if (jsonObj.getString("yellow_fever") == "1") {
                            isYellowVaccineInjcted = true
                            findViewById<ImageView>(R.id.ivYvacinatedYes)?.setImageResource(R.drawable.ic_check)
                            findViewById<ImageView>(R.id.ivYvacinatedNo)?.setImageResource(R.drawable.ic_uncheck)
                        }
                        // The parent row is added first so it sits at index 0.
                        parentChildCovidResultList.add(
                            UploadCovidReportModel(
                                prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!,
                                prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)!!,
                                jsonObj.getString("covid_report_image"),
                                jsonObj.getString("covid_test_date"), "", true
                            )
                        )
                        // A child with a non-empty "id" in the saved form is marked selected in
                        // both lists; other children are added unselected.
                        val childDetails = jsonObj.getJSONArray("children")
                        if (childDetails.length() != 0) {
                            for (i in 0 until childDetails.length()) {
                                if (!childDetails.getJSONObject(i).isNull("id") && !childDetails.getJSONObject(i).getString("id").isNullOrEmpty()) {
                                    parentChildCovidResultList.add(
                                        UploadCovidReportModel(
                                            childDetails.getJSONObject(i).getString("child_id"),
                                            childDetails.getJSONObject(i).getString("child_name"),
                                            childDetails.getJSONObject(i).getString("covid_report_image"),
                                            childDetails.getJSONObject(i).getString("covid_test_date"), "", true
                                        )
                                    )
                                    childList.add(
                                        ChildArrivalFormModel(
                                            childDetails.getJSONObject(i).getString("child_id"),
                                            childDetails.getJSONObject(i).getString("child_name"),
                                            childDetails.getJSONObject(i).getString("child_passport_no"),
                                            childDetails.getJSONObject(i).getString("child_temperature"),
                                            "", true, false, "", ""
                                        )
                                    )
                                } else {
                                    parentChildCovidResultList.add(
                                        UploadCovidReportModel(
                                            childDetails.getJSONObject(i).getString("child_id"),
                                            childDetails.getJSONObject(i).getString("child_name"),
                                            childDetails.getJSONObject(i).getString("covid_report_image"),
                                            childDetails.getJSONObject(i).getString("covid_test_date"), "", false
                                        )
                                    )
                                    childList.add(
                                        ChildArrivalFormModel(
                                            childDetails.getJSONObject(i).getString("child_id"),
                                            childDetails.getJSONObject(i).getString("child_name"),
                                            childDetails.getJSONObject(i).getString("child_passport_no"),
                                            childDetails.getJSONObject(i).getString("child_temperature"),
                                            "", false, false, "", ""
                                        )
                                    )
                                }
                            }
                        }
                        // The visited countries arrive as a JSON array encoded in a string.
                        val visitedCountryDetails = jsonObj.getString("visited_country_data")
                        if (!visitedCountryDetails.isNullOrEmpty()) {
                            val visitedCountryArray = JSONArray(visitedCountryDetails)
                            for (i in 0 until visitedCountryArray.length()) {
                                countryList.add(
                                    AddCountryModel(
                                        visitedCountryArray.getJSONObject(i).getString("visited_country_name"),
                                        visitedCountryArray.getJSONObject(i).getString("visited_country_arrival_date"),
                                        visitedCountryArray.getJSONObject(i).getString("visited_country_departure_date")
                                    )
                                )
                            }
                        }
                        // Passports are copied from stored children before they are flagged as
                        // filled, and the adapters are rebuilt once all rows exist.
                        checkEmptyPassportForChild()
                        checkChildPassportNumbersFilledOrnot()
                        setChildAdapter()
                        setCovidResultAdapter()
                        addCountryAdapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    // Any exception, such as a missing key or a bad number, stops the fill at that
                    // point and leaves later fields and adapters unset.
                    Alert.showLog("Exception", "--->" + e.localizedMessage)
                }
            }
        })
    }

    //endregion Form Details

    private fun setClickDisable() {
        findViewById<AutoCompleteTextView>(R.id.autoNationality).isEnabled = false
        findViewById<AutoCompleteTextView>(R.id.autoNationality).isClickable = false
        findViewById<RelativeLayout>(R.id.llExemptTravelerYes).isClickable = false
        findViewById<RelativeLayout>(R.id.llExemptTravelerNo).isClickable = false
        findViewById<LinearLayout>(R.id.llCovidPayment).isEnabled = false
        isSubjectedToCovidTestChecked = true
        if (childList.size == 0){
            findViewById<LinearLayout>(R.id.llSelectChildren).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.GONE
        }
    }

    /**
     * Sets the exempt checkboxes from isExemptTraveler: exempt shows the report upload rows and
     * hides mandatory testing, any other value does the reverse. The exempt click handlers in
     * onClick toggle the same views.
     */
    private fun checkExemptTravelerOrNot() {
        if (isExemptTraveler == Constants.EXEMPT_TRAVELER_YES) {
            findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_check)
            findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_uncheck)
            findViewById<TextView>(R.id.tvUploadCovidResultHeading).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
            findViewById<RecyclerView>(R.id.rvCovidResult).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
            findViewById<LinearLayout>(R.id.llMandatoryTesting).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
        } else {
            findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_check)
            findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_uncheck)
            findViewById<TextView>(R.id.tvUploadCovidResultHeading).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
            findViewById<RecyclerView>(R.id.rvCovidResult).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
            findViewById<LinearLayout>(R.id.llMandatoryTesting).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
        }
    }

    /**
     * Builds the report rows over parentChildCovidResultList and handles upload, clear and view
     * for each row.
     */
    private fun setCovidResultAdapter() {
        findViewById<RecyclerView>(R.id.rvCovidResult).layoutManager = LinearLayoutManager(context)
        uploadCovidReportAdapter = UploadCovidReportAdapter(context, parentChildCovidResultList)
        findViewById<RecyclerView>(R.id.rvCovidResult).adapter = uploadCovidReportAdapter
        uploadCovidReportAdapter.clickOnUplaodCovidReportInterface(object :
            UploadCovidReportAdapter.uploadCovidReportInterface {
            // Stores the row's date, position and user id, which callUploadCovidResult sends
            // later. The date must be non-empty, valid and not in the future, checked in that
            // order, before the permission check can open the picker; each failure shows a toast
            // and stops.
            override fun uploadCovidReport(pos: Int, dateValue: String) {
                Alert.hideKeyBoard(this@AddArrivalFormActivity)
                parentChildCovidResultList[pos].testDate = dateValue
                uploadCovidReportPosition = pos
                uploadCovidReportUserId = parentChildCovidResultList[pos].user_id
                uploadCovidReportDate = parentChildCovidResultList[pos].testDate
                if (uploadCovidReportDate.isNullOrEmpty()) {
                    Alert.showToast(context, getString(R.string.please_enter_covid19_report_date))
                } else if (!Alert.isValidDate(uploadCovidReportDate)) {
                    Alert.showToast(context, getString(R.string.please_enter_valid_covid_19_report_date))
                }else if (Alert.isDateEnteredFutureDate(uploadCovidReportDate)){
                    Alert.showToast(context, getString(R.string.please_enter_valid_covid_19_report_date))
                } else if (Alert.checkCameraStoragePermissions(
                        context, this@AddArrivalFormActivity
                    )
                ) {
                    // Marks the next picker result as a COVID report rather than a vaccine
                    // certificate.
                    isUploadCovidVaccineCertificate = false
                    Alert.strictMode()

                    if (Alert.checkCameraStoragePermissions(
                            context, this@AddArrivalFormActivity
                        )
                    ) { showImagePickerOption() }
                }
            }

            // Clearing a row drops its date, image and file name, so addForm sends empty values
            // for that person.
            override fun clearView(position: Int) {
                parentChildCovidResultList[position].testDate = ""
                parentChildCovidResultList[position].imagePath = ""
                parentChildCovidResultList[position].fileName = ""
                uploadCovidReportAdapter.notifyItemChanged(position)
            }

            override fun showUploadedReport(position: Int) {
                showUploadedReportView(position)
            }

        })
    }

    /**
     * The suggestions show the flightList entries present when this runs.
     */
    private fun setFlightListAdapter() {
        // Selecting a suggestion is handed to onFlightListItemSelected with the adapter position.
        val flightListAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, flightList)
        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).setAdapter(flightListAdapter)
        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).setOnItemClickListener { parent, view, position, id ->
            onFlightListItemSelected(
                parent,
                view,
                position,
                id
            )
        }
    }

    /**
     * Opens a full-screen zoomable view of the row's uploaded report, loaded by Glide from its
     * imagePath; the close icon dismisses it.
     */
    fun showUploadedReportView(position: Int) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.show_uploaded_report_dialog)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        var reportView = dialog.findViewById<ZoomageView>(R.id.reportZoomageView)
        var ivClose = dialog.findViewById<ImageView>(R.id.ivCloseDialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        Glide.with(context).load(parentChildCovidResultList[position].imagePath).into(reportView)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }

    /**
     * Clears and refills childPassportNumbersList from the stored child array; nothing is added
     * when that text is empty.
     */
    private fun getChildPassportNumberList() {
        childPassportNumbersList.clear()
        val childArray = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY)

        if (!childArray.isNullOrEmpty()) {
            val childArray = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()
            var childJsonArray = JSONArray(childArray)

            if (childJsonArray.length() != 0) {
                for (i in 0 until childJsonArray.length()) {
                    childPassportNumbersList.add(
                        PassportNumberModel(
                            childJsonArray.getJSONObject(i)
                                .getString("id"),
                            childJsonArray.getJSONObject(i)
                                .getString("name"),
                            childJsonArray.getJSONObject(i)
                                .getString("passport_number")
                        )
                    )
                }
            }
        }
    }

    /**
     * Create mode: adds the parent report row first, then every stored child to both lists as
     * selected with no report. With no children the child details section hides and the heading
     * switches to the children-travelling text; then passports are flagged and the adapters built.
     */
    private fun getParentChildList() {

        // Both !! throw if the user id or name is not stored.
        var loginUserId = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!
        var loginUserName = prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)!!
        parentChildCovidResultList.add(
            UploadCovidReportModel(loginUserId, loginUserName, "", "", "", true)
        )
        val childArray = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY)

        if (!childArray.isNullOrEmpty()) {
            val childArray = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()
            childJSONArray = JSONArray(childArray)
            if (childJSONArray.length() != 0) {
                for (i in 0 until childJSONArray.length()) {
                    childList.add(
                        ChildArrivalFormModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"),
                            childJSONArray.getJSONObject(i).getString("passport_number"),
                            "", "", true, false, "", ""
                        )
                    )
                    parentChildCovidResultList.add(
                        UploadCovidReportModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"), "", "", "",
                            true
                        )
                    )
                }
            }
        }

        if (childList.size == 0) {
            findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.GONE
            findViewById<TextView>(R.id.tvSelectChildrenTravelling).text =
                getString(R.string.children_travelling)
        }
        checkChildPassportNumbersFilledOrnot()
        setChildAdapter()
        setCovidResultAdapter()
    }


    //Update child passport number is filled or not
    private fun checkChildPassportNumbersFilledOrnot() {
        // Only sets the flag to true; a row already marked filled keeps that mark.
        for (i in 0 until childList.size){
            if (!childList[i].child_passport_number.isNullOrEmpty()){
                childList[i].isPassportNumberFilled=true
            }
        }
    }

    /**
     * Rebuilds the child details list and then the child selection grid, which also syncs the
     * report rows.
     */
    private fun setChildAdapter() {
        childArrivalFormAdapter = ChildArrivalFormAdapter(childList, context!!)
        findViewById<RecyclerView>(R.id.rvChildDetails).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvChildDetails).adapter = childArrivalFormAdapter
        setSelectChildAdapter()
    }

    /**
     * Copies each child's selection onto the report row with the same user id; the parent row
     * matches no child and keeps its value. It then shows the child details heading if any child
     * is selected and binds the two-column selection grid.
     */
    private fun setSelectChildAdapter() {
        val count: Int = parentChildCovidResultList.size
        for (i in 0 until count) {
            val childListSize = childList.size
            for (j in 0 until childListSize) {
                if (!childList.get(j).isSelected) {
                    if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                        parentChildCovidResultList.get(i).isSelected = false;
                        break;
                    }

                } else {
                    if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                        parentChildCovidResultList.get(i).isSelected = true;
                        break;
                    }

                }
            }
        }

        var isAtLeastOneChildSelected = false
        for (i in 0 until childList.size) {
            if (childList.get(i).isSelected) {
                isAtLeastOneChildSelected = true
                break;
            }
            isAtLeastOneChildSelected = false
        }

        if (isAtLeastOneChildSelected) {
            findViewById<TextView>(R.id.tvChildDetails).visibility = View.VISIBLE;
        } else {
            findViewById<TextView>(R.id.tvChildDetails).visibility = View.GONE;
        }

        selectChildAdapter = SelectChildAdapter(context, childList)
        findViewById<RecyclerView>(R.id.rvChildTravelling).layoutManager =
            GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.rvChildTravelling).adapter = selectChildAdapter
        selectChildAdapter.setClickOnInterface(object : SelectChildAdapter.itemClickListener {
            // Toggles are ignored once payment succeeded. Otherwise the test checkbox is cleared
            // when payment is enabled, since the number of people to pay for changes, and the
            // heading and report rows are synced again.
            override fun onCheckUncheck(position: Int) {
                if (!paymentStatus.equals("Successful", ignoreCase = true)) {
                    if (isPaymentEnabled) {
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(getResources().getColor(R.color.colorWhite));
                        isSubjectedToCovidTestChecked = false;
                    }
                    childList.get(position).isSelected = !childList.get(position).isSelected;
                    selectChildAdapter.notifyDataSetChanged();
                    childArrivalFormAdapter.notifyDataSetChanged();

                    for (i in 0 until childList.size) {
                        if (childList.get(i).isSelected) {
                            isAtLeastOneChildSelected = true
                            break;
                        }
                        isAtLeastOneChildSelected = false
                    }
                    if (isAtLeastOneChildSelected) {
                        findViewById<TextView>(R.id.tvChildDetails).visibility = View.VISIBLE;
                    } else {
                        findViewById<TextView>(R.id.tvChildDetails).visibility = View.GONE;
                    }

                    val count: Int = parentChildCovidResultList.size
                    for (i in 0 until count) {
                        val childListSize: Int = childList.size
                        for (j in 0 until childListSize) {
                            if (!childList.get(j).isSelected) {
                                if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                                    parentChildCovidResultList.get(i).isSelected = false;
                                    break;
                                }

                            } else {
                                if (parentChildCovidResultList.get(i).user_id.equals(childList.get(j).child_user_id)) {
                                    parentChildCovidResultList.get(i).isSelected = true;
                                    break;
                                }

                            }
                        }
                    }
                    uploadCovidReportAdapter.notifyDataSetChanged();
                }
            }

        })
        // Refreshes the add child button after each rebuild.
        setAddChildButtonVisibility();
    }

    /**
     * Routes the form's rows and buttons to onClick, and the country, city and flight dropdowns to
     * onTouch.
     */
    private fun setClickListener() {
        findViewById<RelativeLayout>(R.id.rlTestedBeforeYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTestedBeforeNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCaseIdYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCaseIdNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDoNotRemember).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llTransitYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llTransitNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSymptomYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llSymptomsNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCovidPayment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAddcountry).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCovidReportYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCovidReportNo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAddcountry).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectCountry).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivDropDownSelectCountry).setOnTouchListener(this)
        findViewById<ImageView>(R.id.ivDropDownSelectCity).setOnTouchListener(this)
        findViewById<TextView>(R.id.tvSelectCity).setOnTouchListener(this)
        findViewById<Button>(R.id.btSubmitArrivalForm).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llExemptTravelerYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.llExemptTravelerNo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFlightNumberDropDown).setOnTouchListener(this)
        findViewById<AutoCompleteTextView>(R.id.autoNationality).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDoTravel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlVacinatedYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlVacinatedNo).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlConventionYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlConventionNo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlUploadVaccine).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlYvacinatedYes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlYvacinatedNo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVacinateDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvViewConventionDetail).setOnClickListener(this)
    }


    /**
     * Binds visited countries; removing a row deletes it from countryList and rebinds the rows
     * after it, so later close clicks use current positions.
     */
    private fun setCountryAdapter(isEditCountry: Boolean) {
        addCountryAdapter = AddCountryAdapter(context, countryList, isEditCountry)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).adapter = addCountryAdapter
        addCountryAdapter.setClickOnInterface(object : AddCountryAdapter.itemClickListener {
            override fun onCloseClick(position: Int) {
                countryList.removeAt(position)
                addCountryAdapter.notifyItemRemoved(position)
                addCountryAdapter.notifyItemRangeChanged(position, countryList.size)
            }

        })
    }

    /**
     * Shows symptoms in a two-column staggered grid and toggles an item on each click.
     */
    private fun setSymptomsAdapter() {
        findViewById<RecyclerView>(R.id.rvSymptomChecker).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        symptomAdapter = SymptomAdapter(context, arrivalSymptomModelList)
        findViewById<RecyclerView>(R.id.rvSymptomChecker).adapter = symptomAdapter
        symptomAdapter.setClickOnSymptomInterfaceItems(object : SymptomAdapter.symptomInterface {
            override fun selectSymptoms(position: Int) {
                // With Fever ticked, clicking "None of the Above" ticks it and unticks Fever;
                // clicking Fever afterwards unticks "None of the Above".
                if (arrivalSymptomModelList.get(position).isSelected) {
                    arrivalSymptomModelList.get(position).isSelected = false
                } else {
                    arrivalSymptomModelList.get(position).isSelected = true
                }

                // Clicking the last item deselects all other symptoms; clicking any other item deselects the last one
                if (position == arrivalSymptomModelList.size - 1) {
                    for (i in 0 until arrivalSymptomModelList.size - 1) {
                        arrivalSymptomModelList.get(i).isSelected = false
                    }

                } else {
                    arrivalSymptomModelList.get(arrivalSymptomModelList.size - 1).isSelected =
                        false
                }
                symptomAdapter.notifyDataSetChanged()
                Alert.hideKeyBoard(this@AddArrivalFormActivity)
            }

        })
    }

    /**
     * One handler for every registered view, chosen by view id; dialog views such as the
     * add-country buttons and the convention submit reach it too, because their dialogs register
     * this activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The test payment is unchecked before adding a child because the new child changes
            // the amount to pay.
            R.id.btnAddChild -> {
                //Uncheck "SubjectedToCovidTest" before opening add child screen
                if (isSubjectedToCovidTestChecked) {
                    findViewById<TextView>(R.id.tvPaymentStatus).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(resources.getColor(R.color.colorWhite))
                    isSubjectedToCovidTestChecked = false
                }
                val intent = Intent(this, AddChildActivity::class.java)
                resultLauncher.launch(intent)
            }

            R.id.llTransitYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivTransitYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivTransitNo).setImageResource(R.drawable.ic_uncheck)
                findViewById<EditText>(R.id.etTransitCityCountry).visibility = View.VISIBLE
                isTransitAnyCountrySelectedYes = true
            }

            // Choosing No also clears the transit text so no earlier value is sent.
            R.id.llTransitNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivTransitYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivTransitNo).setImageResource(R.drawable.ic_check)
                findViewById<EditText>(R.id.etTransitCityCountry).setText("")
                findViewById<EditText>(R.id.etTransitCityCountry).visibility = View.GONE
                isTransitAnyCountrySelectedYes = false
            }

            R.id.llSymptomYes -> {
                findViewById<ImageView>(R.id.ivSymptomsYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivSymptomsNo).setImageResource(R.drawable.ic_uncheck)
                //Show SymptomChecker dynamic list
                findViewById<RecyclerView>(R.id.rvSymptomChecker).visibility = View.VISIBLE
                isSymptomsYes = true
            }

            R.id.llSymptomsNo -> {
                findViewById<ImageView>(R.id.ivSymptomsYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivSymptomsNo).setImageResource(R.drawable.ic_check)
                //Hide SymptomChecker dynamic list
                findViewById<RecyclerView>(R.id.rvSymptomChecker).visibility = View.GONE
                isSymptomsYes = false
            }

            // No and Do not remember both clear the case id, so no id is sent or checked.
            R.id.rlCaseIdNo -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                    isHavingCaseId = false
                    findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.GONE
                    findViewById<EditText>(R.id.etCaseId).setText("")
                }
            }

            R.id.rlDoNotRemember -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_check)
                    isHavingCaseId = false
                    findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.GONE
                    findViewById<EditText>(R.id.etCaseId).setText("")
                }
            }

            R.id.rlCaseIdYes -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                    isHavingCaseId = true
                    findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.VISIBLE
                }
            }

            // Only the answer and the views change here; the payment dialog reads isExemptTraveler
            // after a save.
            R.id.llExemptTravelerYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_uncheck)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),true)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),true)
                Alert.setViewVisibility(findViewById<LinearLayout>(R.id.llMandatoryTesting),false)
                isExemptTraveler=Constants.EXEMPT_TRAVELER_YES
            }

            R.id.llExemptTravelerNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_check)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),false)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),false)
                Alert.setViewVisibility(findViewById<LinearLayout>(R.id.llMandatoryTesting),true)
                isExemptTraveler=Constants.EXEMPT_TRAVELER_NO
            }

            R.id.rlTestedBeforeYes -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_uncheck)
                    isLiberiaTravelledBefore = true
                    findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility = View.VISIBLE
                }
            }

            // No also resets the case id question to No and clears the id.
            R.id.rlTestedBeforeNo -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_check)
                    isLiberiaTravelledBefore = false
                    findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.GONE
                    findViewById<EditText>(R.id.etCaseId).setText("")
                    findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                    isHavingCaseId = false
                }
            }

            // Validates the popup's inputs; on success stores them as a yes answer and shows the
            // detail link. A popup field that is null turns into the text "null" through toString.
            R.id.btSubmitConvention -> {
                Alert.hideKeyBoard(this)
                if (checkHealthFormConventionValidations(
                        v,
                        context,
                        etConventionPhysicianName?.text.toString().trim(), //etConventionPhysicianName
                        etConventionEmailAddress?.text.toString().trim(), //etConventionEmailAddress
                        etConventionPhysicianContactNumber?.text.toString()
                            .trim(), //etConventionPhysicianContactNumber
                        etConventionMedicationsAllergies?.text.toString()
                            .trim(),//etConventionMedicationsAllergies
                        etConventionFoodAllerg?.text.toString().trim(), //etConventionFoodAllerg
                        etConventionOtherAllerg?.text.toString().trim(), //etConventionOtherAllerg
                        etConventionCurrentMedications?.text.toString()
                            .trim() //etConventionCurrentMedications
                    )
                ) {
                    conventionStatus = getString(R.string.yes)
                    findViewById<LinearLayout>(R.id.llViewConventionDetail).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivConventionYes).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivConventionNo).setImageResource(R.drawable.ic_uncheck)
                    //Assigning values
                    conventionaPhysicianName =
                        etConventionPhysicianName?.text.toString().trim() //etConventionPhysicianName
                    conventionaPhysicianEmailAddress =
                        etConventionEmailAddress?.text.toString().trim() //etConventionEmailAddress
                    conventionaPhysicianContactNumber =
                        etConventionPhysicianContactNumber?.text.toString()
                            .trim() //etConventionPhysicianContactNumber
                    conventionaMedicationAllergies =
                        etConventionMedicationsAllergies?.text.toString()
                            .trim() //etConventionMedicationsAllergies
                    conventionaFoodAllergies = etConventionFoodAllerg?.text.toString()
                        .trim() //etConventionFoodAllerg
                    conventionaOtherAllergies =
                        etConventionOtherAllerg?.text.toString()
                            .trim() //etConventionOtherAllerg
                    conventionaCurrentMedications =
                        etConventionCurrentMedications?.text.toString()
                            .trim() //etConventionCurrentMedications
                    addEditConventionPopup?.dismiss()
                }
            }

            // No hides the detail link and empties every convention value, so empty strings are
            // sent.
            R.id.rlConventionNo -> {
                Alert.hideKeyBoard(this)
                findViewById<TextView>(R.id.tvViewConventionDetail).visibility = View.GONE
                conventionStatus = getString(R.string.no)
                //Clearing values
                conventionaPhysicianName = ""
                conventionaPhysicianContactNumber = ""
                conventionaPhysicianEmailAddress = ""
                conventionaMedicationAllergies = ""
                conventionaFoodAllergies = ""
                conventionaOtherAllergies = ""
                conventionaCurrentMedications = ""
                findViewById<ImageView>(R.id.ivConventionYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivConventionNo).setImageResource(R.drawable.ic_check)
            }

            // Submission works out three derived flags, runs the form and vaccination checks, then
            // either verifies the case id or goes straight to the signature dialog, which calls
            // addForm.
            R.id.btSubmitArrivalForm -> {
                Alert.hideKeyBoard(this)
                //Condition for selected children to check if a passport number is missing.
                for (i in 0 until childList.size) {
                    if (childList[i].isSelected) {
                        if (childList[i].child_passport_number.isEmpty()) {
                            anyChildFieldEmpty = true;
                            break;
                        }else{
                            anyChildFieldEmpty = false;
                        }
                    }else{
                        anyChildFieldEmpty = false;
                    }
                }

                //Condition for transit answer
                if (isTransitAnyCountrySelectedYes) {//true:Yes is selected
                    isTransitAnyCountryDataRequired =
                        findViewById<EditText>(R.id.etTransitCityCountry).text.toString().trim().isEmpty()
                } else {//false: No is selected
                    isTransitAnyCountryDataRequired = false
                }

                //Condition for Symptoms
                isSymptomsDataRequired =
                    isSymptomsYes
                // Any ticked symptom satisfies the Yes answer.
                for (i in 0 until arrivalSymptomModelList.size) {
                    if (arrivalSymptomModelList[i].isSelected) {
                        isSymptomsDataRequired = false
                        break
                    }
                }

                // The vaccination check runs only if the form check passes, because of the &&.
                if (Alert.checkAddFormvalidations(
                        v,
                        context,
                        findViewById<EditText>(R.id.etPassportNbr).text.toString().trim(), //etPassportNbr
                        findViewById<AutoCompleteTextView>(R.id.autoNationality).text.toString().trim(), //autoNationality
                        findViewById<EditText>(R.id.etContactLiberiaNbr).text.toString().trim(), //etContactLiberiaNbr
                        findViewById<EditText>(R.id.etContactHmeCntry).text.toString().trim(), //etContactHmeCntry
                        findViewById<EditText>(R.id.etOccupation).text.toString().trim(), //etOccupation
                        findViewById<EditText>(R.id.etFullAddress).text.toString().trim(), //etFullAddress
                        findViewById<EditText>(R.id.etNextKinName).text.toString().trim(), //etNextKinName
                        findViewById<EditText>(R.id.etNextKinRelation).text.toString().trim(), //etNextKinRelation
                        findViewById<EditText>(R.id.etNextKinPhn).text.toString().trim(), //etNextKinPhn
                        countryId,//countryId
                        cityId,//cityId
                        findViewById<TextView>(R.id.etDateTravel).text.toString().trim(),//etDateTravel
                        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).text.toString().trim(),//actFlightVesselNbr
                        findViewById<EditText>(R.id.etSeatNbr).text.toString().trim(),//etSeatNbr
                        isTransitAnyCountryDataRequired,
                        isSymptomsDataRequired,
                        anyChildFieldEmpty,//a selected child has no passport number
                        isSubjectedToCovidTestChecked,
                        isExemptTraveler,
                        parentChildCovidResultList,
                        isLiberiaTravelledBefore,
                        isHavingCaseId,
                        findViewById<EditText>(R.id.etCaseId).text.toString().trim() //etCaseId
                    ) && checkVaccinateValidations(
                        v,
                        context,
                        covidVaccineInjcted,
                        findViewById<EditText>(R.id.etVaccinateKind).text.toString().trim(),
                        findViewById<EditText>(R.id.etVacinateCountryName).text.toString().trim(),
                        findViewById<TextView>(R.id.etVacinateDate).text.toString().trim(),
                        vaccineCertificatePath
                    )
                ) {
                    // The server checks a case id only when the Yes answer has text; the signature
                    // dialog follows a positive check.
                    if (isHavingCaseId && findViewById<EditText>(R.id.etCaseId).text.toString().isNotEmpty()) {
                        checkCaseId()
                    } else {
                        signaturePopUp()
                    }
                }
            }

            // These report answers only toggle views; no field records them.
            R.id.rlCovidReportYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivCovidReportYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivCovidReportNo).setImageResource(R.drawable.ic_uncheck)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvSubCovidTest),false)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),true)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),true)

            }

            R.id.rlCovidReportNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivCovidReportYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivCovidReportNo).setImageResource(R.drawable.ic_check)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvSubCovidTest),true)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),false)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),false)
            }


            // The close icon of the add-country dialog reaches here because that dialog registers
            // this activity.
            R.id.ivCloseAddCountryDialog -> addCountryDialog.dismiss()

            R.id.llAddcountry -> openAddCountryDialog()

            // 1 makes addForm send the vaccine details and pick a vaccinated request variant.
            R.id.rlVacinatedYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivVacinatedYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivVacinatedNo).setImageResource(R.drawable.ic_uncheck)
                findViewById<LinearLayout>(R.id.llVacinateDetail).visibility = View.VISIBLE
                covidVaccineInjcted = 1
            }

            R.id.rlVacinatedNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivVacinatedYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivVacinatedNo).setImageResource(R.drawable.ic_check)
                findViewById<LinearLayout>(R.id.llVacinateDetail).visibility = View.GONE
                covidVaccineInjcted = 0
            }

            R.id.rlYvacinatedYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivYvacinatedYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivYvacinatedNo).setImageResource(R.drawable.ic_uncheck)
                isYellowVaccineInjcted = true
            }

            R.id.rlYvacinatedNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivYvacinatedYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivYvacinatedNo).setImageResource(R.drawable.ic_check)
                isYellowVaccineInjcted = false
            }

            // A valid entry is appended with trimmed texts and the dialog closes; an invalid one
            // keeps the dialog open.
            R.id.tvAddCountryOk ->
                if (Alert.checkAddcountryValidations(
                        v,
                        context,
                        etCountryName.text.toString().trim(),
                        etArrivalDate.text.toString().trim(),
                        etDepartureDate.text.toString().trim()
                    )
                ) {
                    countryList.add(
                        AddCountryModel(
                            etCountryName.text.toString().trim(),
                            etArrivalDate.text.toString().trim(),
                            etDepartureDate.text.toString().trim()
                        )
                    )

                    addCountryAdapter.notifyDataSetChanged()
                    addCountryDialog.dismiss()
                }

            // The info icons only show a date format hint.
            R.id.ivDoTravel ->
                Alert.showInfoAlertDialog(context, getString(R.string.dotravel_date_format))

            R.id.ivArrivalDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.doarrival_date_format))

            R.id.ivDepartureDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.dodeparute_date_format))

            R.id.ivVacinateDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.date_of_vaccination_format))

            R.id.llBack -> onBackPressed()

            // Opens the nationality selection dialog.
            R.id.autoNationality -> {
                val showDialogType = getString(R.string.nationality)
                Alert.hideKeyBoard(this)
                showSelectCountryDialog(showDialogType)
            }

            // Marks the next picker result as a vaccine certificate before the permission check
            // opens the picker.
            R.id.rlUploadVaccine -> {
                Alert.hideKeyBoard(this)
                isUploadCovidVaccineCertificate = true
                Alert.strictMode()
                if (Alert.checkCameraStoragePermissions(context, this))
                    showImagePickerOption()
            }

            // Yes opens the convention popup; the answer becomes yes only after the popup's submit
            // validates.
            R.id.rlConventionYes -> {
                Alert.hideKeyBoard(this)
                addEditConventionHealthFormDetail()
            }

            R.id.tvViewConventionDetail -> addEditConventionHealthFormDetail()

            // The checkbox needs a nationality first, since it decides the test cost. Checking it
            // opens a preview payment dialog without pay buttons; unchecking hides the payment
            // status. Nothing happens while online payment is disabled.
            R.id.llCovidPayment->{
                if(!findViewById<AutoCompleteTextView>(R.id.autoNationality).text.toString().trim().isEmpty()) {
                    if(isPaymentEnabled){
                        //Manage when subjectedToCovidTest checkBox is checked or unchecked
                        if (isSubjectedToCovidTestChecked) {
                            //When subjectedToCovidTest is unchecked
                            findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(resources.getColor(R.color.colorWhite))
                            isSubjectedToCovidTestChecked = false
                            findViewById<TextView>(R.id.tvPaymentStatus).visibility = View.GONE
                        } else {
                            //When subjectedToCovidTest is checked
                            findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(
                                resources.getColor(R.color.colorTextlightgrey)
                            )
                            isSubjectedToCovidTestChecked = true
                            showPaymentDialog(true, "", "")
                        }
                    }
                }else{
                    Alert.showSnackBar(v,getString(R.string.please_enter_your_nationality))
                }
            }
        }
    }

    /**
     * Offers camera or gallery; either way ImagePicker builds a crop and compress intent that
     * startForProfileImageResult launches, and handleProfileImageResult receives the result.
     */
    private fun showImagePickerOption() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.select_image_source))

        builder.setItems(
            arrayOf(
                context.getString(R.string.lbl_take_camera_picture),
                context.getString(R.string.lbl_choose_from_gallery)
            )
        ) { _, index ->
            when (index) {
                0 -> {
                    // The progress dialog shown for the camera is closed at the end of
                    // handleProfileImageResult.
                    Alert.showProgressDialog(this)
                    ImagePicker.with(this)
                        .crop().compress(720)
                        .cameraOnly()
                        .createIntent(object : Function1<Intent, Unit> {
                            override fun invoke(intent: Intent) {
                                startForProfileImageResult.launch(intent)
                            }
                        })
                }
                1 -> {
                    ImagePicker.with(this).crop().compress(720)
                        .galleryOnly()
                        .createIntent(object : Function1<Intent, Unit> {
                            override fun invoke(intent: Intent) {
                                startForProfileImageResult.launch(intent)
                            }
                        })
                }
            }
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Builds a new full-screen convention popup each time and rebinds the input fields to it, so
     * onClick reads the popup that is open. Saved values are filled in only when a physician name
     * exists, and dark mode recolors the titles.
     */
    private fun addEditConventionHealthFormDetail() {
        addEditConventionPopup = Dialog(context)
        addEditConventionPopup?.setContentView(R.layout.dialog_add_edit_convention)
        etConventionPhysicianName =
            addEditConventionPopup?.findViewById(R.id.etConventionPhysicianName)
        etConventionEmailAddress = addEditConventionPopup?.findViewById(R.id.etConventionEmailAddress)
        etConventionPhysicianContactNumber =
            addEditConventionPopup?.findViewById(R.id.etConventionPhysicianContactNumber)
        etConventionMedicationsAllergies =
            addEditConventionPopup?.findViewById(R.id.etConventionMedicationsAllergies)
        etConventionFoodAllerg = addEditConventionPopup?.findViewById(R.id.etConventionFoodAllerg)
        etConventionOtherAllerg = addEditConventionPopup?.findViewById(R.id.etConventionOtherAllerg)
        etConventionCurrentMedications =
            addEditConventionPopup?.findViewById(R.id.etConventionCurrentMedications)
        btSubmitConvention = addEditConventionPopup?.findViewById(R.id.btSubmitConvention)
        llHealthFormBack = addEditConventionPopup?.findViewById(R.id.llHealthFormBack)
        tvHealthFormTitle = addEditConventionPopup?.findViewById(R.id.tvHealthFormTitle)

        val llAddEditHealthInfo =
            addEditConventionPopup?.findViewById<LinearLayout>(R.id.llAddEditHealthInfo)
        val tvPhysicianNameTitle = addEditConventionPopup?.findViewById<TextView>(R.id.tvPhysicianNameTitle)
        val tvConventionEmailTitle =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvConventionEmailTitle)
        val tvConventionContactTitle =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvConventionContactTitle)
        val tvMedicationAllergHead =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvMedicationAllergHead)
        val tvFoodAllergHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvFoodAllergHead)
        val tvOtherAllergHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvOtherAllergHead)
        val tvCurrentMedHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvCurrentMedHead)
        val tvHealthInfoTitle = addEditConventionPopup?.findViewById<TextView>(R.id.tvHealthInfoTitle)

        // The activity handles the submit button, which runs the convention branch of onClick.
        btSubmitConvention?.setOnClickListener(this)
        tvHealthFormTitle?.text = getString(R.string.health_form)

        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            llAddEditHealthInfo?.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvPhysicianNameTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvHealthInfoTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvConventionEmailTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvMedicationAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvFoodAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvConventionContactTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvOtherAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvCurrentMedHead?.setTextColor(resources.getColor(R.color.colorWhite))
        }

        if (!conventionaPhysicianName.isNullOrEmpty()) {
            etConventionPhysicianName?.setText(conventionaPhysicianName)
            etConventionEmailAddress?.setText(conventionaPhysicianEmailAddress)
            etConventionPhysicianContactNumber?.setText(conventionaPhysicianContactNumber)
            etConventionMedicationsAllergies?.setText(conventionaMedicationAllergies)
            etConventionFoodAllerg?.setText(conventionaFoodAllergies)
            etConventionOtherAllerg?.setText(conventionaOtherAllergies)
            etConventionCurrentMedications?.setText(conventionaCurrentMedications)
        }
        llHealthFormBack?.setOnClickListener { addEditConventionPopup?.dismiss() }
        addEditConventionPopup?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        addEditConventionPopup?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        addEditConventionPopup?.show()
    }

    /**
     * Builds a new add-country dialog each time, rebinding its fields, icons and OK button to
     * onClick, and colors it by the stored mode.
     */
    private fun openAddCountryDialog() {
        addCountryDialog = Dialog(context)
        addCountryDialog.setContentView(R.layout.add_country_dialog)
        addCountryDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        addCountryDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        addCountryDialog.window!!.attributes.gravity = Gravity.CENTER
        etCountryName = addCountryDialog.findViewById(R.id.etCountryName)
        llBaseAddCountry = addCountryDialog.findViewById(R.id.llBaseAddCountry)
        etArrivalDate = addCountryDialog.findViewById(R.id.etArrivalDate)
        ivArrivalDate = addCountryDialog.findViewById(R.id.ivArrivalDate)
        ivDepartureDate = addCountryDialog.findViewById(R.id.ivDepartureDate)
        ivCloseAddCountryDialog = addCountryDialog.findViewById(R.id.ivCloseAddCountryDialog)
        ivArrivalDate.setOnClickListener(this)
        ivCloseAddCountryDialog?.setOnClickListener(this)
        ivDepartureDate.setOnClickListener(this)
        tvAddCountryDialog = addCountryDialog.findViewById(R.id.tvAddCountryDialog)
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            tvAddCountryDialog.setBackgroundColor(resources.getColor(R.color.colorAccent))
            llBaseAddCountry.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        } else {
            llBaseAddCountry.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvAddCountryDialog.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        }

        etDepartureDate = addCountryDialog.findViewById(R.id.etDepartureDate)
        tvAddCountryOk = addCountryDialog.findViewById(R.id.tvAddCountryOk)

        etArrivalDate.isCursorVisible = true
        etDepartureDate.isCursorVisible = true
        etArrivalDate.setOnClickListener {
            Alert.showDatePicker(
                context,
                etArrivalDate, 0, false
            )
        }

        // The departure date can only be picked once an arrival date is set
        etDepartureDate.setOnClickListener {
            if (etArrivalDate.text.trim().isNotEmpty()) {
                Alert.showDatePicker(
                    context,
                    etDepartureDate, 0, false
                )
            }
        }

        tvAddCountryOk.setOnClickListener(this)
        addCountryDialog.show()
    }

    /**
     * Shows a full-screen signature pad. Submit needs a non-empty drawing, writes it to a file,
     * closes the dialog and calls addForm; clear empties the pad.
     */
    private fun signaturePopUp() {
        signatureDialog = Dialog(context)
        signatureDialog.setContentView(R.layout.signature_view)
        signatureDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        inkSignature = signatureDialog.findViewById(R.id.inkSignature)
        tvClearSignature = signatureDialog.findViewById(R.id.tvClearSignature)
        tvSubmitSignature = signatureDialog.findViewById(R.id.tvSubmitSignature)
        signatureDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        inkSignature!!.setColor(resources.getColor(android.R.color.black))

        inkSignature!!.setMinStrokeWidth(1.5f)
        inkSignature!!.setMaxStrokeWidth(6.0f)

        Alert.showLog("PaymentStatus,RefrenceId",paymentStatus+","+paymentReferenceID)
        tvSubmitSignature!!.setOnClickListener {
            // An empty pad shows a toast and keeps the dialog open.
            if (!inkSignature!!.isViewEmpty()) {
                bitmap = inkSignature!!.getBitmap()
                if (bitmap != null) {

                    // Store the drawn signature as a file before submitting the form
                    file = Alert.getFileFromBitmap(
                        context,
                        bitmap!!
                    )

                    signatureDialog.dismiss()
                    addForm()
                }
            } else {
                Alert.showToast(
                    context, getString(R.string.please_provide_your_signature)
                )
            }
        }


        tvClearSignature!!.setOnClickListener { inkSignature!!.clear() }
        signatureDialog.show()
    }

    /**
     * Adds the child returned by AddChildActivity as selected with no passport, plus a payment row
     * for it. A result without "name", or any exception, is ignored.
     */
    private fun onResultLauncherResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            try {
                val intent = result.data

                if(intent!!.hasExtra("name")){
                    childList.add(
                        ChildArrivalFormModel(
                            intent.getStringExtra("child_id")+"",
                            intent.getStringExtra("name")+"",
                            "",
                            "",
                            "",
                            true,
                            false,
                            intent.getStringExtra("dob")+"",
                            intent.getStringExtra("gender")+""
                        )
                    )

                    usersList.add(Covid19PaymentInfoModel(intent.getStringExtra("child_id")+"",intent.getStringExtra("name")+"",intent.getStringExtra("dob")+"",covidTestCost,false))

                    // The first child shows the child sections and creates the adapters; later
                    // children only refresh them.
                    if(childList.size == 1){
                        findViewById<LinearLayout>(R.id.llSelectChildren).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.VISIBLE
                        setChildAdapter()
                    }else{
                        selectChildAdapter.notifyDataSetChanged()
                    }
                    setAddChildButtonVisibility()
                    childArrivalFormAdapter.notifyDataSetChanged()
                }
            }catch (e:Exception){

            }
        }
    }

    /**
     * The button shows while fewer than four children exist and the payment has not succeeded:
     * with three children it shows, with four it hides.
     */
    private fun setAddChildButtonVisibility() {
        if(childList.size < 4 && !paymentStatus.equals("Successful",true)){
            btnAddChild.visibility = View.VISIBLE
        }else{
            btnAddChild.visibility = View.GONE
        }

    }

    /**
     * When no "hotelAddress" comes back (also when the protocol screen is left with Back), the
     * country and city selection is cleared and the protocol detail is hidden.
     */
    private fun onHotelQuarantineResult(result: ActivityResult) {
        run {

            val intent = result.data
            // A result with a hotel address means a quarantine package was chosen
            if (result.resultCode == RESULT_OK && intent?.hasExtra("hotelAddress") == true) {
                // The country label is restored from countryName, which was set before the
                // protocol screen opened.
                findViewById<TextView>(R.id.tvSelectCountry).text = countryName
                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.VISIBLE
                facilityPackageId = intent.getStringExtra("id")!!
                facilityId = intent.getStringExtra("facilityId")!!
                // Missing price extras default to 0; which one is 0 decides flat versus per-person
                // pricing in setAmountPaidForCovidTest.
                packagePerPersonPrice = intent.getIntExtra("packagePerPersonPrice",0)
                packagePrice = intent.getIntExtra("packagePrice",0)
                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).text = intent.getStringExtra("hotelName")!! +"\n"+
                        intent.getStringExtra("hotelAddress")!! +"\n"+ intent.getStringExtra("hotelBookingPrice")!!
            }else{
                // Clearing countryName also drops the package price from the payment total.
                countryName = ""
                countryId = ""
                cityId =""
                findViewById<TextView>(R.id.tvSelectCountry).text = ""
                findViewById<TextView>(R.id.tvSelectCity).text = ""
                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.GONE
            }

        }
    }

    /**
     * Drops the final character: "Fever,Cough," becomes "Fever,Cough"; null or empty input comes
     * back unchanged.
     */
    private fun removeLastChar(s: String?): String? {
        return if (s == null || s.length == 0) {
            s
        } else s.substring(0, s.length - 1)
    }

    // Collects the form values into multipart bodies and submits a new or an updated arrival screening.
    private fun addForm() {
        // The progress dialog is closed by whichever response or failure handler runs.
        Alert.showProgressDialog(context)
        symptoms = ""
        countryArrayString = ""
        val countryJsonArray = JSONArray()
        // Each visited country becomes an object with its name, arrival date and departure date.
        for (position in 0 until countryList.size) {
            val countryObject = JSONObject()
            countryObject.put("visited_country_name", countryList[position].countryName)
            countryObject.put("visited_country_arrival_date", countryList[position].arrivalDate)
            countryObject.put("visited_country_departure_date", countryList[position].departureDate)
            countryJsonArray.put(countryObject)
        }
        if (countryJsonArray.length() != 0) {
            countryArrayString = countryJsonArray.toString()
        }
        // Every child is sent, with isSelected set to the selected or unselected constant; both
        // kinds carry id, passport, gender, name and date of birth.
        val child_array = JSONArray()
        for (position in 0 until childList.size) {
            if (childList[position].isSelected) {
                val childObject = JSONObject()
                childObject.put("child_id", childList[position].child_user_id)
                childObject.put("child_passport_no", childList[position].child_passport_number)
                childObject.put("child_gender", childList[position].childGender)
                childObject.put("child_name", childList[position].child_name)
                childObject.put("child_dob", childList[position].childDob)
                childObject.put("isSelected", Constants.CHILD_SELECTED)
                child_array.put(childObject)
            } else {
                val childObject = JSONObject()
                childObject.put("child_id", childList[position].child_user_id)
                childObject.put("child_passport_no", childList[position].child_passport_number)
                childObject.put("isSelected", Constants.CHILD_UNSELECTED)
                childObject.put("child_gender", childList[position].childGender)
                childObject.put("child_name", childList[position].child_name)
                childObject.put("child_dob", childList[position].childDob)
                child_array.put(childObject)
            }
        }
        // Every text part uses the media type "multipart/form-data", and empty strings go out as
        // empty parts.
        val conventionIdRequestBody =
            conventionId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val conventionAnswerRequestBody =
            conventionStatus.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val physicianNameRequestBody =
            conventionaPhysicianName.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val physicianEmailRequestBody =
            conventionaPhysicianEmailAddress.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val physicianContactRequestBody =
            conventionaPhysicianContactNumber.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val medicationAllergiesRequestBody =
            conventionaMedicationAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val foodAllergiesRequestBody =
            conventionaFoodAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val otherAllergiesRequestBody =
            conventionaOtherAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val currentMedicationsRequestBody =
            conventionaCurrentMedications.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val facilityIdRequestBody =
            facilityId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val facilityPackageIdRequestBody =
            facilityPackageId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // Each child gets the report file name and date of the report row with the same id; a
        // child without a matching row gets neither key.
        for (i in 0 until child_array.length()) {
            for (j in 0 until parentChildCovidResultList.size) {
                if (child_array.getJSONObject(i).getString("child_id") == parentChildCovidResultList[j].user_id) {
                    child_array.getJSONObject(i)
                        .put("child_covid_image", parentChildCovidResultList[j].fileName)
                    child_array.getJSONObject(i).put("child_covid_date", parentChildCovidResultList[j].testDate)
                    break
                }
            }
        }
        // Ticked titles are joined with commas: Fever and Cough give "Fever,Cough"; nothing
        // ticked, or only "None of the Above", gives "No".
        for (index in 0 until arrivalSymptomModelList.size) {
            if (arrivalSymptomModelList[index].isSelected) {
                symptoms += arrivalSymptomModelList[index].title + ","
            }
        }
        if (symptoms.isEmpty()) {
            symptoms = "No"
        } else {
            symptoms = removeLastChar(symptoms)
                .toString()
        }
        if (symptoms.equals("None of the Above", ignoreCase = true)) {
            symptoms = "No"
        }
        // signaturePopUp, the only caller, sets the file before calling addForm, which the !!
        // below rely on.
        var file: File? = this.file
        var signatureFileRequestBody: RequestBody? = null
        if (file != null) {
            signatureFileRequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        }
        // MultipartBody.Part is used to send also the actual file name
            part =
                MultipartBody.Part.createFormData(
                    "signature",
                    file!!.name,
                    signatureFileRequestBody!!
                )
        // add another part within the multipart request
        val user_idRequestBody =
            prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)
                .toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val passport_noRequestBody =
            findViewById<EditText>(R.id.etPassportNbr).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The Liberian number is the code label text followed by the typed number, both trimmed.
        val contact1RequestBody = (
            findViewById<TextView>(R.id.tvLiberiaCountryCode).text.toString().trim() +
                findViewById<EditText>(R.id.etContactLiberiaNbr).text.toString()
                    .trim()
            ).toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val countrycodemobileRequestBody =
            findViewById<TextView>(R.id.tvHomeCountryCode).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The home number is sent with the code label prepended again, after the code was stripped
        // for display.
        val contact2RequestBody = (
            findViewById<TextView>(R.id.tvHomeCountryCode).text.toString().trim() +
                findViewById<EditText>(R.id.etContactHmeCntry).text.toString()
                    .trim()
            ).toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val nationalityRequestBody =
            findViewById<AutoCompleteTextView>(R.id.autoNationality).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val occupationRequestBody =
            findViewById<EditText>(R.id.etOccupation).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val kinNameRequestBody =
            findViewById<EditText>(R.id.etNextKinName).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val kinRelationRequestBody =
            findViewById<EditText>(R.id.etNextKinRelation).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val kinCountryCodePhnRequestBody =
            findViewById<CountryCodePicker>(R.id.ccpNextOfKin).selectedCountryCodeWithPlus
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The kin phone is the picker's code with its plus followed by the typed number: "+44" and
        // "7700" give "+447700".
        val kinPhoneRequestBody =
            (findViewById<CountryCodePicker>(R.id.ccpNextOfKin).selectedCountryCodeWithPlus +
                findViewById<EditText>(R.id.etNextKinPhn).text.toString().trim())
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val country_idRequestBody =
            countryId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        Alert.showLog("cityIdcityIdcityId","--->"+cityId)
        val city_idRequestBody =
            cityId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val arrival_dateRequestBody =
            findViewById<TextView>(R.id.etDateTravel).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val vesselNoRequestBody =
            findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val seatNoRequestBody =
            findViewById<EditText>(R.id.etSeatNbr).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val transitCountryRequestBody =
            findViewById<EditText>(R.id.etTransitCityCountry).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val arrivalCountryRequestBody =
            countryArrayString.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val symptomsRequestBody =
            symptoms.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val addressIdRequestBody =
            findViewById<EditText>(R.id.etFullAddress).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val childerInfoRequestBody =
            child_array.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val isExemptTravelerRequestBody =
            isExemptTraveler.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val trxRequestBody =
            paymentReferenceID.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val orderStatusRequestBody =
            paymentStatus.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        Alert.showLog("totalPaymentAmount.toString()","--->"+totalPaymentAmount)
        val amountRequestBody =
            totalPaymentAmount.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val parentcovidimageRequestBody =
            parent_covid_image.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val covidVaccineInjctedRequestBody =
            covidVaccineInjcted.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val parentCovidDateRequestBody =
            parent_covid_date.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val caseIdRequestBody =
            findViewById<EditText>(R.id.etCaseId).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())

        // Vaccine details are built only for a yes answer, and the certificate part only when a
        // file was picked on this screen.
        if (covidVaccineInjcted == 1) {
            vaccineNameRequestBody =
                findViewById<EditText>(R.id.etVaccinateKind).text.toString().trim()
                    .toRequestBody("multipart/form-data".toMediaTypeOrNull())
            vaccineCountryRequestBody =
                findViewById<EditText>(R.id.etVacinateCountryName).text.toString().trim()
                    .toRequestBody("multipart/form-data".toMediaTypeOrNull())
            vaccineDateRequestBody =
                findViewById<TextView>(R.id.etVacinateDate).text.toString().trim()
                    .toRequestBody("multipart/form-data".toMediaTypeOrNull())

            if (covidVaccineFile != null) {
                val vaccineCertificateFileRequestBody =
                    covidVaccineFile!!.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                // MultipartBody.Part is used to send also the actual file name
                covidVaccinePart =
                    MultipartBody.Part.createFormData(
                        "vaccine_certificate",
                        covidVaccineFile!!.name,
                        vaccineCertificateFileRequestBody
                    )
            }
        }

        // The yellow fever part is sent in every variant, as "1" or "0".
        if (isYellowVaccineInjcted) {
            yellowFeverRequestBody =
                "1".toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
        } else {
            yellowFeverRequestBody =
                "0".toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
        }

        // A null extra compares as not equal, so only "yes" in any case takes the update path.
        if (getIntent().getStringExtra("isUpdate").equals("yes", ignoreCase = true)) {
            val arrivalIDRequestBody =
                allArrivalFormModel.arrival_id.toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
            // Update variants: not vaccinated sends no vaccine parts; vaccinated with a saved
            // certificate and no new file sends the details without an image; otherwise the new
            // certificate part goes too.
            if (covidVaccineInjcted == 1) {
                if (vaccineCertificatePath.isNotEmpty() && covidVaccineFile == null) {
                    Alert.showLog("vaccineCertificatePath","covidVaccineFile==null")
                    call = apiServices?.updateArrivalScreeningWithoutVaccinationImage(
                        user_idRequestBody,
                        arrivalIDRequestBody,
                        passport_noRequestBody,
                        contact1RequestBody,
                        countrycodemobileRequestBody,
                        contact2RequestBody,
                        addressIdRequestBody,
                        nationalityRequestBody,
                        occupationRequestBody,
                        kinNameRequestBody,
                        kinRelationRequestBody,
                        kinCountryCodePhnRequestBody,
                        kinPhoneRequestBody,
                        country_idRequestBody,
                        city_idRequestBody,
                        arrival_dateRequestBody,
                        vesselNoRequestBody,
                        seatNoRequestBody,
                        transitCountryRequestBody,
                        arrivalCountryRequestBody,
                        symptomsRequestBody,
                        covidVaccineInjctedRequestBody,
                        vaccineNameRequestBody!!,
                        vaccineCountryRequestBody!!,
                        vaccineDateRequestBody!!,
                        yellowFeverRequestBody!!,
                        childerInfoRequestBody,
                        orderStatusRequestBody,
                        trxRequestBody,
                        isExemptTravelerRequestBody,
                        amountRequestBody,
                        parentcovidimageRequestBody,
                        parentCovidDateRequestBody,
                        conventionIdRequestBody,
                        conventionAnswerRequestBody,
                        physicianNameRequestBody,
                        physicianEmailRequestBody,
                        physicianContactRequestBody,
                        medicationAllergiesRequestBody,
                        foodAllergiesRequestBody,
                        otherAllergiesRequestBody,
                        currentMedicationsRequestBody,
                        facilityIdRequestBody,
                        facilityPackageIdRequestBody,
                        caseIdRequestBody,
                        part
                    )
                } else {
                    Alert.showLog("vaccineCertificatePath","covidVaccineFile!=null")
                    call = apiServices?.updateArrivalWithVaccinationDetail(
                        user_idRequestBody,
                        arrivalIDRequestBody,
                        passport_noRequestBody,
                        contact1RequestBody,
                        countrycodemobileRequestBody,
                        contact2RequestBody,
                        addressIdRequestBody,
                        nationalityRequestBody,
                        occupationRequestBody,
                        kinNameRequestBody,
                        kinRelationRequestBody,
                        kinCountryCodePhnRequestBody,
                        kinPhoneRequestBody,
                        country_idRequestBody,
                        city_idRequestBody,
                        arrival_dateRequestBody,
                        vesselNoRequestBody,
                        seatNoRequestBody,
                        transitCountryRequestBody,
                        arrivalCountryRequestBody,
                        symptomsRequestBody,
                        covidVaccineInjctedRequestBody,
                        vaccineNameRequestBody!!,
                        vaccineCountryRequestBody!!,
                        vaccineDateRequestBody!!,
                        yellowFeverRequestBody!!,
                        childerInfoRequestBody,
                        orderStatusRequestBody,
                        trxRequestBody,
                        isExemptTravelerRequestBody,
                        amountRequestBody,
                        parentcovidimageRequestBody,
                        parentCovidDateRequestBody,
                        conventionIdRequestBody,
                        conventionAnswerRequestBody,
                        physicianNameRequestBody,
                        physicianEmailRequestBody,
                        physicianContactRequestBody,
                        medicationAllergiesRequestBody,
                        foodAllergiesRequestBody,
                        otherAllergiesRequestBody,
                        currentMedicationsRequestBody,
                        facilityIdRequestBody,
                        facilityPackageIdRequestBody,
                        caseIdRequestBody,
                        part,
                        covidVaccinePart!!
                    )
                }
            }else {
                Alert.showLog("updateArrivalScreening","updateArrivalScreening")
                call = apiServices?.updateArrivalScreening(
                    user_idRequestBody,
                    arrivalIDRequestBody,
                    passport_noRequestBody,
                    contact1RequestBody,
                    countrycodemobileRequestBody,
                    contact2RequestBody,
                    addressIdRequestBody,
                    nationalityRequestBody,
                    occupationRequestBody,
                    kinNameRequestBody,
                    kinRelationRequestBody,
                    kinCountryCodePhnRequestBody,
                    kinPhoneRequestBody,
                    country_idRequestBody,
                    city_idRequestBody,
                    arrival_dateRequestBody,
                    vesselNoRequestBody,
                    seatNoRequestBody,
                    transitCountryRequestBody,
                    arrivalCountryRequestBody,
                    symptomsRequestBody,
                    covidVaccineInjctedRequestBody,
                    yellowFeverRequestBody!!,
                    childerInfoRequestBody,
                    orderStatusRequestBody,
                    trxRequestBody,
                    isExemptTravelerRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    parentCovidDateRequestBody,
                    conventionIdRequestBody,
                    conventionAnswerRequestBody,
                    physicianNameRequestBody,
                    physicianEmailRequestBody,
                    physicianContactRequestBody,
                    medicationAllergiesRequestBody,
                    foodAllergiesRequestBody,
                    otherAllergiesRequestBody,
                    currentMedicationsRequestBody,
                    facilityIdRequestBody,
                    facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    part
                )
            }

            // The update reply sits under "Update Arrival Screening". On success the case id and a
            // first passport are stored and child passports copied into childJSONArray; an exempt
            // traveller gets the finish dialog and anyone else the payment dialog for the existing
            // arrival id.
            if (call != null) {
                call!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        Alert.dismissDialog()
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        Alert.showLog("UpdateResponse", jsonObject.toString())
                        val screeningResult = JSONObject(jsonObject.getJSONObject("Update Arrival Screening").toString())
                        Alert.showLog("JsonObject", screeningResult.toString())
                        if (screeningResult.getString("error") == "false") {
                            if (screeningResult.has("case_id")) {
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_CASE_ID, screeningResult.getString("case_id"))
                            }
                            val oldTravelerPassportNo = prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER)
                            if (oldTravelerPassportNo.isNullOrEmpty()) {
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER, findViewById<EditText>(R.id.etPassportNbr).text.toString().trim())
                            }
                            // Children are matched by name, not id, and the first match per stored
                            // child is used.
                            for (i in 0 until childJSONArray.length()) {
                                for (j in 0 until childList.size) {
                                    if (childJSONArray.getJSONObject(i).getString("name") == childList[j].child_name) {
                                        childJSONArray.getJSONObject(i)
                                            .put("passport_number", childList[j].child_passport_number)
                                        break
                                    }
                                }
                            }
                            if (isExemptTraveler == Constants.EXEMPT_TRAVELER_YES) {
                                showFinishFormDialog(screeningResult.getString("message"))
                            } else {
                                showPaymentDialog(false, allArrivalFormModel.arrival_id, screeningResult.getString("message"))
                            }
                        } else {
                            Alert.showErrorAlertDialog(
                                context,
                                screeningResult.getString("message")
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        Alert.dismissDialog()
                        Alert.showLog("onFailure", "---->" + t!!.localizedMessage)
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                })
            }
        } else {
            // The create variants differ only in whether the vaccine details and certificate part
            // are sent.
            if (covidVaccineInjcted == 1) {
                call = apiServices?.arrival_screening(
                    user_idRequestBody,
                    passport_noRequestBody,
                    contact1RequestBody,
                    countrycodemobileRequestBody,
                    contact2RequestBody,
                    addressIdRequestBody,
                    nationalityRequestBody,
                    occupationRequestBody,
                    kinNameRequestBody,
                    kinRelationRequestBody,
                    kinCountryCodePhnRequestBody,
                    kinPhoneRequestBody,
                    country_idRequestBody,
                    city_idRequestBody,
                    arrival_dateRequestBody,
                    vesselNoRequestBody,
                    seatNoRequestBody,
                    transitCountryRequestBody,
                    arrivalCountryRequestBody,
                    symptomsRequestBody,
                    covidVaccineInjctedRequestBody,
                    vaccineNameRequestBody!!,
                    vaccineCountryRequestBody!!,
                    vaccineDateRequestBody!!,
                    yellowFeverRequestBody!!,
                    childerInfoRequestBody,
                    orderStatusRequestBody,
                    trxRequestBody,
                    isExemptTravelerRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    parentCovidDateRequestBody,
                    conventionIdRequestBody,
                    conventionAnswerRequestBody,
                    physicianNameRequestBody,
                    physicianEmailRequestBody,
                    physicianContactRequestBody,
                    medicationAllergiesRequestBody,
                    foodAllergiesRequestBody,
                    otherAllergiesRequestBody,
                    currentMedicationsRequestBody,
                    facilityIdRequestBody,
                    facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    part,
                    covidVaccinePart!!
                )
            } else {
                call = apiServices?.arrival_screening(
                    user_idRequestBody,
                    passport_noRequestBody,
                    contact1RequestBody,
                    countrycodemobileRequestBody,
                    contact2RequestBody,
                    addressIdRequestBody,
                    nationalityRequestBody,
                    occupationRequestBody,
                    kinNameRequestBody,
                    kinRelationRequestBody,
                    kinCountryCodePhnRequestBody,
                    kinPhoneRequestBody,
                    country_idRequestBody,
                    city_idRequestBody,
                    arrival_dateRequestBody,
                    vesselNoRequestBody,
                    seatNoRequestBody,
                    transitCountryRequestBody,
                    arrivalCountryRequestBody,
                    symptomsRequestBody,
                    covidVaccineInjctedRequestBody,
                    yellowFeverRequestBody!!,
                    childerInfoRequestBody,
                    orderStatusRequestBody,
                    trxRequestBody,
                    isExemptTravelerRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    parentCovidDateRequestBody,
                    conventionIdRequestBody,
                    conventionAnswerRequestBody,
                    physicianNameRequestBody,
                    physicianEmailRequestBody,
                    physicianContactRequestBody,
                    medicationAllergiesRequestBody,
                    foodAllergiesRequestBody,
                    otherAllergiesRequestBody,
                    currentMedicationsRequestBody,
                    facilityIdRequestBody,
                    facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    part
                )
            }

            // The create reply sits under "arrival_screening"; on success the payment dialog
            // receives the new arrival_id, which a later payment status update uses.
            if (call != null) {
                call!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        Alert.dismissDialog()
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        Alert.showLog("JsonObject", jsonObject.toString())
                        val screeningResult = JSONObject(jsonObject.getJSONObject("arrival_screening").toString())
                        if (screeningResult.getString("error") == "false") {
                            if (screeningResult.has("case_id")) {
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_CASE_ID, screeningResult.getString("case_id"))
                            }
                            val oldTravelerPassportNo = prefManager.getPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER)
                            if (oldTravelerPassportNo.isNullOrEmpty()) {
                                prefManager.setPreferenceData(SharedPreferencesKey.USER_PASSPORT_NUMBER, findViewById<EditText>(R.id.etPassportNbr).text.toString().trim())
                            }
                            for (i in 0 until childJSONArray.length()) {
                                for (j in 0 until childList.size) {
                                    if (childJSONArray.getJSONObject(i).getString("name") == childList[j].child_name) {
                                        childJSONArray.getJSONObject(i)
                                            .put("passport_number", childList[j].child_passport_number)
                                        break
                                    }
                                }
                            }
                            // Only the create path writes the updated child array back to
                            // preferences.
                            prefManager.setPreferenceData(SharedPreferencesKey.CHILD_ARRAY, childJSONArray.toString())
                            showPaymentDialog(
                                false,
                                screeningResult.getString("arrival_id"),
                                screeningResult.getString("message")
                            )
                        } else {
                            Alert.showErrorAlertDialog(
                                context,
                                screeningResult.getString("message")
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        Alert.dismissDialog()
                        Alert.showLog("onFailure", "---->" + t!!.localizedMessage)
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                })
            }
        }
    }

    /**
     * Shows the server message in a dialog that cannot be cancelled; OK closes it and leaves the
     * screen through onBackPressed. Colors follow the stored mode.
     */
    fun showFinishFormDialog(message: String) {
        formFinishDialog = Dialog(context)
        formFinishDialog.setContentView(R.layout.finish_form_dialog)
        formFinishDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        formFinishDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        formFinishDialog.window!!.attributes.gravity = Gravity.CENTER
        modePrefManager = ModePrefManager(context)
        formFinishDialog.setCancelable(false)
        formFinishDialog.setCanceledOnTouchOutside(false)
        val llFormSubmitted: LinearLayout =
            formFinishDialog.findViewById<LinearLayout>(R.id.llFormSubmitted)
        val tvFormSubmittedDialog: TextView =
            formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedDialog)
        val tvFormSubmittedMessage: TextView =
            formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedMessage)
        val tvFormSubmittedOk: TextView =
            formFinishDialog.findViewById<TextView>(R.id.tvFormSubmittedOk)
        Alert.setTextViewFonts(context, tvFormSubmittedDialog)
        Alert.setTextViewFonts(context, tvFormSubmittedOk)

        tvFormSubmittedMessage.text = message
        tvFormSubmittedOk.setOnClickListener {
            formFinishDialog.dismiss()
            onBackPressed()
        }
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            tvFormSubmittedDialog.setBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            llFormSubmitted.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvFormSubmittedMessage.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
        formFinishDialog.show()
    }

    /**
     * One dialog for three lists, picked by comparing typeDialog with the nationality and country
     * string resources; any other value shows cities of the chosen country. Each mode has its own
     * adapter, click handling and search filter.
     */
    private fun showSelectCountryDialog(typeDialog: String) {
        val countryDialog = Dialog(context)
        countryDialog.setContentView(R.layout.country_dialog)
        countryDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        countryDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val rvCountry: RecyclerView = countryDialog.findViewById(R.id.rvCountry)
        val etSearch: EditText = countryDialog.findViewById(R.id.etSearch)
        val tvSelectCityCountry: TextView = countryDialog.findViewById(R.id.tvSelectCityCountry)
        rvCountry.setNestedScrollingEnabled(false);
        rvCountry.layoutManager = LinearLayoutManager(context)
        if (typeDialog.equals(getString(R.string.nationality))) {
            // The working list is reset to the full list so an earlier search does not hide
            // entries.
            nationalityModelList.clear()
            nationalityModelList.addAll(nationalityModelListFull)
            tvSelectCityCountry.text = getString(R.string.select_nationality)
            nationalityAdapter = NationalityAdapter(context, nationalityModelList,
                nationalityModelListFull)
            rvCountry.adapter = nationalityAdapter
            nationalityAdapter.setClickOnInterface(object : NationalityAdapter.itemClickListener {
                override fun onClick(view: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    findViewById<AutoCompleteTextView>(R.id.autoNationality).setText(
                        nationalityModelList.get(pos).nationality)
                    // A new nationality can change the test cost, so a checked test payment is
                    // cleared.
                    if (isSubjectedToCovidTestChecked) {
                        findViewById<TextView>(R.id.tvPaymentStatus).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(
                            resources.getColor(R.color.colorWhite))
                        isSubjectedToCovidTestChecked = false
                    }
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    nationalityAdapter.getFilter().filter(s);
                }
            })
        } else if (typeDialog.equals(getString(R.string.country))) {
            localCountryList.clear()
            localCountryList.addAll(localCountryFullList)
            selectCountryAdapterModelType = SelectCountryAdapterModelType(context,
                localCountryList,
                localCountryFullList)
            rvCountry.adapter = selectCountryAdapterModelType
            selectCountryAdapterModelType.setClickOnInterface(object : SelectCountryAdapterModelType.itemClickListener {
                override fun onClick(v: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    // Any pick first clears the city, countryName and city lists, then loads the
                    // new country's cities.
                    cityId = ""
                    countryName = ""
                    findViewById<TextView>(R.id.tvSelectCity).text = ""
                    localCityDialogList.clear()
                    localCityDialogFullList.clear()
                    localCityDialogList.addAll(localCountryList.get(pos).localCityModelList)
                    localCityDialogFullList.addAll(localCountryList.get(pos).localCityModelList)
                    if (highRiskAllertStringArrayList.size > 0) {
                        // A name equal to a high-risk country clears the label and opens the
                        // protocol screen, whose result sets the label again only if a hotel was
                        // chosen. Otherwise the label shows the country and the protocol detail
                        // hides.
                        for (i in 0 until highRiskAllertStringArrayList.size) {
                            if (localCountryList.get(pos).countryName.equals(
                                    highRiskAllertStringArrayList.get(i))) {
                                findViewById<TextView>(R.id.tvSelectCountry).text = ""
                                countryName = ""
                                countryName = localCountryList.get(pos).countryName
                                val intent = Intent(context, HighRiskProtocolActivity::class.java)
                                    .putExtra("highRiskProtocolPriceTitle",
                                        highRiskProtocolPriceTitle)
                                    .putExtra("highRiskProtocolPriceDesc",
                                        highRiskProtocolPriceDesc)
                                    .putExtra("protocolDesc", highRiskProtocolDesc)
                                    .putExtra("protocolList",
                                        highRiskProtocolFacilityMainModelList as Serializable)

                                hotelQuarantineIntentReceiver.launch(intent)
                                break
                            } else {
                                findViewById<TextView>(R.id.tvSelectCountry).text = localCountryList.get(
                                    pos).countryName
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        findViewById<TextView>(R.id.tvSelectCountry).text = localCountryList.get(
                            pos).countryName
                        findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility =
                            View.GONE
                    }
                    // The id is set even for a high-risk pick; onHotelQuarantineResult clears it
                    // if no hotel is chosen. The test payment is cleared since a package changes
                    // the total.
                    countryId = localCountryList.get(pos).countryId
                    findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(
                        resources.getColor(R.color.colorWhite))
                    isSubjectedToCovidTestChecked = false
                    findViewById<TextView>(R.id.tvPaymentStatus).setVisibility(View.GONE)
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    selectCountryAdapterModelType.getFilter().filter(s);
                }
            })

        } else {
            tvSelectCityCountry.text = getString(R.string.select_city)
            val selectCityAdapter = SelectCityAdapter(context,
                localCityDialogList,
                localCityDialogFullList)
            rvCountry.adapter = selectCityAdapter
            selectCityAdapter.setClickOnInterface(object : SelectCityAdapter.itemClickListener {
                override fun onClick(v: View, pos: Int) {
                    Alert.hideKeyBoard(this@AddArrivalFormActivity)
                    // The city id comes from the filtered list at the tapped position.
                    cityId = localCityDialogList.get(pos).cityId
                    findViewById<TextView>(R.id.tvSelectCity).text = localCityDialogList.get(
                        pos).cityName
                    countryDialog.dismiss()
                }
            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    selectCityAdapter.getFilter().filter(s)
                }
            })

        }
        countryDialog.show()
    }

    /**
     * Builds the payment dialog. With isFirstTimeOpened it is a preview from the test checkbox
     * with only Dismiss. After a save it greets the user, shows the note and offers Pay now, pay
     * on arrival or close; the last two show the finish dialog with the server message.
     */
    private fun showPaymentDialog(
        isFirstTimeOpened: Boolean,
        arrivalFormId: String,
        message: String
    ) {

        paymentDialog = Dialog(context)
        paymentDialog.setContentView(R.layout.payment_info_dialog)
        val tvPayUponArrival: TextView = paymentDialog.findViewById(R.id.tvPayUponArrival)
        val tvPayNow: TextView = paymentDialog.findViewById(R.id.tvPayNow)
        val tvNote: TextView = paymentDialog.findViewById(R.id.tvNote)
        val tvDismiss: TextView = paymentDialog.findViewById(R.id.tvDismiss)
        val tvUserName: TextView = paymentDialog.findViewById(R.id.tvUserName)
        val tvCovidTestCharges: TextView = paymentDialog.findViewById(R.id.tvCovidTestCharges)

        paymentDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        paymentDialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val llPaymentDialog: LinearLayout = paymentDialog.findViewById(R.id.llPaymentDialog)
        val tvDialogTitle: TextView = paymentDialog.findViewById(R.id.tvDialogTitle)
        val ivClosePaymentDialog: ImageView = paymentDialog.findViewById(R.id.ivClosePaymentDialog)
        tvPlanDescription = paymentDialog.findViewById(R.id.tvPlanDescription)
        tvPlanDescriptionAmount = paymentDialog.findViewById(R.id.tvPlanDescriptionAmount)
        llObservationProtocol = paymentDialog.findViewById(R.id.llObservationProtocol)
        tvObservationProtocol = paymentDialog.findViewById(R.id.tvObservationProtocol)
        rvUsers = paymentDialog.findViewById(R.id.rvUsers)
        llPaymentDetailsDailog = paymentDialog.findViewById(R.id.llPaymentDetailsDailog)
        tvTransactionIdDialog = paymentDialog.findViewById(R.id.tvTransactionIdDialog)
        tvPaymentInfoDialog = paymentDialog.findViewById(R.id.tvPaymentInfoDialog)

        if (isFirstTimeOpened) {
            tvPayNow.visibility = View.GONE
            ivClosePaymentDialog.visibility = View.GONE
            tvPayUponArrival.visibility = View.GONE
            tvDismiss.visibility = View.VISIBLE
        }

        // West African (ECOWAS) nationalities pay the reduced test cost
        covidTestCostNeedToPay = covidTestCost
        for (i in ecowasStringArrayList.indices) {
            val nationality: String =
                findViewById<AutoCompleteTextView>(R.id.autoNationality).text.toString().trim()
            // The match ignores case and stops at the first hit; with an empty list,
            // everyone pays the full test cost.
            if (nationality.equals(ecowasStringArrayList[i], true)) {
                covidTestCostNeedToPay = covidTestForWestAfricanStatesCost
                break
            } else {
                covidTestCostNeedToPay = covidTestCost
            }
        }

        val paymentNote =
            getString(R.string.please_note_that_by_paying_now_will_help_you_avoid_long_queue_upon_arrival)

        if (!isFirstTimeOpened) {
            tvUserName.text = (prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME) + ",")
            tvNote.text = Html.fromHtml(paymentNote)
        }

        // A high-risk package shows the observation protocol row; its text is replaced further
        // down.
        if (countryName.isNotEmpty()) {
            llObservationProtocol.visibility = View.VISIBLE
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " " + totalPackagePerPersonPrice
        }
        // Shows the per-person test cost chosen for the nationality.
        tvCovidTestCharges.text = "$" + covidTestCostNeedToPay

        tvPayUponArrival.setOnClickListener {
            paymentDialog.dismiss()
            Alert.showFinishFormDialog(context, message)
        }

        ivClosePaymentDialog.setOnClickListener {
            paymentDialog.dismiss()
            Alert.showFinishFormDialog(context, message)
        }
        // The dialog closes only through its buttons.
        paymentDialog.setCanceledOnTouchOutside(false)
        paymentDialog.setCancelable(false)

        // Totals are worked out before Pay now can be used, so startPayment charges the current
        // totalPaymentAmount.
        setAmountPaidForCovidTest()

        // Nothing happens while the total is 0.
        tvPayNow.setOnClickListener {
            if (totalPaymentAmount > 0) {
                startPayment(arrivalFormId)
            }
        }

        tvDismiss.setOnClickListener {
            paymentDialog.dismiss()
        }

        tvDialogTitle.text = getString(R.string.covid_test_payment)

        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            llPaymentDialog.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            tvDialogTitle.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            tvPlanDescription.setTextColor(resources.getColor(R.color.colorWhite))
            tvPlanDescriptionAmount.setTextColor(resources.getColor(R.color.colorWhite))
            tvCovidTestCharges.setTextColor(resources.getColor(R.color.colorWhite))
            tvNote.setTextColor(resources.getColor(R.color.colorWhite))
            tvUserName.setTextColor(resources.getColor(R.color.colorWhite))
            tvObservationProtocol.setTextColor(resources.getColor(R.color.colorWhite))
        }

        // Per-person pricing shows the average: three checked people at 50 each sum to 150, and
        // 150 / 3 gives 50 per person. Otherwise the flat packagePrice is shown.
        if (packagePerPersonPrice > 0) {
            val perPersonPrice =
                totalPackagePerPersonPrice / totalPersonObservationCount
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " $" + perPersonPrice + " per person"
        } else {
            tvObservationProtocol.text =
                getString(R.string.amount_to_be_paid_for_observatio_protocol) + " $" + packagePrice
        }

        paymentDialog.show()

    }

    /**
     * Works out each row's test charge and the total. Every row starts checked at
     * covidTestCostNeedToPay, or 0 when isAgeLessThan5Years is true for its date of birth, and
     * unselected children are set to 0 and unchecked. With cost "30", an adult parent, a selected
     * child under five and an unselected child, the rows are 30, 0 and 0, so the test total is 30.
     */
    private fun setAmountPaidForCovidTest() {
        totalPersonObservationCount = 0
        totalPackagePerPersonPrice = 0
        for (i in usersList.indices) {
            usersList[i].isChecked = true
            if (isAgeLessThan5Years(usersList[i].dob)) {
                usersList[i].amount = "0"
            } else {
                usersList[i].amount = covidTestCostNeedToPay
            }
        }

        // Children that were not selected pay nothing
        for (i in usersList.indices) {
            for (j in childList.indices) {
                if (!childList[j].isSelected && usersList[i].userId.equals(childList[j].child_user_id)
                ) {
                    usersList[i].amount = "0"
                    usersList[i].isChecked = false
                    break
                }
            }
        }

        // Per-person package prices count only when there is no flat price: two checked people at
        // 100 each add 200.
        for (i in usersList.indices) {
            if (usersList[i].isChecked) {
                if (packagePrice == 0) {
                    totalPackagePerPersonPrice =
                        totalPackagePerPersonPrice + packagePerPersonPrice
                    totalPersonObservationCount++
                }
            }
        }

        totalPaymentAmount = 0
        for (i in 0 until usersList.size) {
            // Each amount is parsed as an Int, so a value such as "30.5" throws here.
            totalPaymentAmount += Integer.parseInt(usersList[i].amount)
        }

        // The package is added only for a high-risk origin: the per-person sum when the flat price
        // is 0, otherwise the flat price once.
        if (countryName.isNotEmpty() && packagePrice == 0) {
            totalPaymentAmount += totalPackagePerPersonPrice
        } else if (countryName.isNotEmpty() && packagePrice > 0) {
            totalPaymentAmount += packagePrice
        }

        tvPlanDescriptionAmount.text = "$$totalPaymentAmount"

        setCovid19TestPaymentAdapter()
    }

    /**
     * Shows the payment rows in the dialog's list.
     */
    private fun setCovid19TestPaymentAdapter() {
        covid19TestPaymentAdapter = Covid19TestPaymentAdapter(
            context,
            usersList
        )
        rvUsers.layoutManager = LinearLayoutManager(context)
        rvUsers.adapter = covid19TestPaymentAdapter
    }

    /**
     * Colors are applied on every resume, so a mode changed elsewhere shows on return; the
     * connectivity receiver registered here is removed in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Only the toolbar, background, logo and status bar change; text colors set by setDarkMode are
     * not reset here.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        findViewById<ImageView>(R.id.ivFormLogo).setImageResource(R.drawable.light_mode_form_logo)
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Switches backgrounds, many labels to white, icons and logo to dark variants, and rewrites
     * the vaccination note with white text.
     */
    private fun setDarkMode() {
        findViewById<View>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<View>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvembarkationport).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetQues).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvViewConventionDetail).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitionDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYourDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvKinDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvViewConventionDetail).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTravelDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvListCountriesVisitedLast).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHaveYouGotCovidRepot).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvUploadCovidResultHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReportYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReportNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCountryvisited).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSymptomYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSymptomNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCheckingSymptoms).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvChildDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSubCovidTest).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCertify).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvRe_enterPassport).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvReferenceID).setTextColor(resources.getColor(R.color.colorWhite))
        btnAddChild.setTextColor(resources.getColor(R.color.colorWhite))

        findViewById<TextView>(R.id.tvReferenceIDTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvReferenceNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvReferenceNumberTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransactionId).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransactionIdTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvExemptTravelerTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvExemptTravelerQuestion).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvExemptTravelerYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvExemptTravelerNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPaymentStatusTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateCountryName).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateDate).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidVacinatedTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVacinatedYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVacinatedNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateKindTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvUploadVaccinateCertiTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYellowFeverTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYvacinatedYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYvacinatedNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetQues).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHighRiskProtocolDetail).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHaveTestedinLiberiaBeforeQuestion).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTestedbeforeYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTestedBeforeNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHaveCaseIdQuestion).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCaseIdYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCaseIdNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEnterCaseId).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDoNotRemember).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<LinearLayout>(R.id.llCaseIdModule).setBackground(getDrawable(R.drawable.cornered_10_dp_stroked_white))
        findViewById<TextView>(R.id.tvSelectChildrenTravelling).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivAddCountry)).setColorFilter(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivAcceptConditions)).setColorFilter(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivFormLogo)).setImageResource(R.drawable.dark_mode_logo)
        Alert.setStatusBarColorDarkMode(this)
        val noteLabel = Alert.getColoredSpanned("<b>Note:</b>", "#FF0000")
        val noteText = Alert.getColoredSpanned(
            " It will take one or two days for vaccination certificate authentication",
            "#ffffff"
        )
        findViewById<TextView>(R.id.tvVaccinationNotes)
            .setText(Html.fromHtml(noteLabel + " " + noteText))


    }


    /**
     * Opens the city or country dialog, or the flight suggestions, for the touched view, then
     * returns the activity's onTouchEvent result for the event.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if ((v != null)) {
            if (v!!.id == R.id.tvSelectCity) {
                showSelectCountryDialog(getString(R.string.city))
            } else if (v!!.id == R.id.ivDropDownSelectCity) {
                showSelectCountryDialog(getString(R.string.city))
            } else if (v!!.id == R.id.tvSelectCountry) {
                showSelectCountryDialog(getString(R.string.country))
            } else if (v!!.id == R.id.ivDropDownSelectCountry) {
                showSelectCountryDialog(getString(R.string.country))
            } else if (v!!.id == R.id.ivFlightNumberDropDown) {
              findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).showDropDown()
            }

        }
        return super.onTouchEvent(event)
    }

    /*********************************************************************************************
     * Method to upload the covid result of the traveller at the selected position
     */

    private fun callUploadCovidResult(resultUri: Uri) {
        Alert.showProgressDialog(context)
        // The Uri's path is used directly as a file path.
        compressedImage = File(resultUri.path)
        val requestUserId = uploadCovidReportUserId.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val requestReportDate = uploadCovidReportDate.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val requestBody: RequestBody = compressedImage!!.asRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        // The shared part field is reused here; addForm rebuilds it for the signature before
        // submitting.
        part = MultipartBody.Part.createFormData("user_report_image", compressedImage!!.getName(), requestBody)
        val call = APIClient.getClient().create(ApiInterface::class.java).uploadCovid19Report(requestUserId, requestReportDate, part)


        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                // The reply sits under "Upload Covid Report"; an error reply changes nothing and
                // shows nothing.
                val uploadCovid19Report = JSONObject(response.body()?.string().toString())
                val uploadCovidResult =
                    JSONObject(uploadCovid19Report.getJSONObject("Upload Covid Report").toString())

                if (uploadCovidResult.getString("error") == "false") {
                    // Only the row at uploadCovidReportPosition is updated. Its server image path and file name
                    // replace the local values.
                    parentChildCovidResultList[uploadCovidReportPosition].imagePath = uploadCovidResult.getString("covid_report_image")
                    parentChildCovidResultList[uploadCovidReportPosition].fileName = uploadCovidResult.getString("covid_report_image_name")
                    // Row 0 is the parent, whose report file and date are also kept for the form's
                    // parent parts.
                    if (uploadCovidReportPosition == 0) {
                        parent_covid_image = uploadCovidResult.getString("covid_report_image_name")
                        parent_covid_date = parentChildCovidResultList[uploadCovidReportPosition].testDate
                    }
                    uploadCovidReportAdapter.notifyItemChanged(uploadCovidReportPosition)
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
                Alert.showLog("onFailure", "---->" + t!!.localizedMessage)
            }
        })
    }

    /**
     * Results of the image picker launched through startForProfileImageResult.
     */
    private fun onProfileImageResult(result: ActivityResult) = handleProfileImageResult(this, result)

    /**
     * handleProfileImageResult takes the activity as a parameter and, being declared inside the
     * class, can read and set its private fields.
     */
    companion object {
        private fun onFlightListItemSelected(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {

        }

        // Sends a picked image to the vaccine certificate or to the report upload, depending on
        // isUploadCovidVaccineCertificate. A picker error shows the library's message and any
        // other result a "Task Cancelled" toast.
        private fun handleProfileImageResult(
            addArrivalFormActivity: AddArrivalFormActivity,
            it: ActivityResult
        ) {
            val resultCode = it.resultCode
            val data = it.data
            if (resultCode == Activity.RESULT_OK) {
                //Image Uri will not be null for RESULT_OK
                val fileUri = data?.data!!
                // The certificate is only kept locally here and goes out with the form; a report
                // is uploaded at once.
                if (addArrivalFormActivity.isUploadCovidVaccineCertificate) {
                    addArrivalFormActivity.findViewById<RoundedImageView>(R.id.rivVaccine)
                        .setImageURI(fileUri)
                    addArrivalFormActivity.vaccineCertificatePath = fileUri.path!!
                    addArrivalFormActivity.covidVaccineFile =
                        File(addArrivalFormActivity.vaccineCertificatePath)
                } else {
                    addArrivalFormActivity.callUploadCovidResult(fileUri)
                }
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                Toast.makeText(
                    addArrivalFormActivity, ImagePicker.getError(
                        data
                    ), Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(addArrivalFormActivity, "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
            // Runs on every outcome, closing the progress dialog opened for the camera option.
            Alert.dismissDialog()
        }
    }
}
