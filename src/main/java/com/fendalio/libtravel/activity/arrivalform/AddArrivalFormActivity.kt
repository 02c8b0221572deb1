package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.simplify.ink.InkView
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectChildAdapter
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectCountryAdapterModelType
import com.fendalio.libtravel.activity.arrivalform.adapter.UploadCovidReportAdapter
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.activity.arrivalform.model.PassportNumberModel
import com.fendalio.libtravel.adapter.AddCountryAdapter
import com.fendalio.libtravel.adapter.ChildArrivalFormAdapter
import com.fendalio.libtravel.adapter.NationalityAdapter
import com.fendalio.libtravel.adapter.SymptomAdapter
import com.fendalio.libtravel.model.AddCountryModel
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.payment.adapter.Covid19TestPaymentAdapter
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Call

/**
 * The activity itself serves as the touch and click listener, so a single onTouch and onClick must
 * tell its views apart.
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
     */
    var context: AddArrivalFormActivity = this@AddArrivalFormActivity

    var symptoms: String = ""
    var arrivalSymptomModelList = ArrayList<ArrivalSymptomModel>()
    var countryArrayString = ""
    private var isSymptomsYes: Boolean = false
    /**
     * Unlike the other yes/no flags, this one starts as true.
     */
    var isTransitAnyCountrySelectedYes: Boolean = true
    private var isSymptomsDataRequired: Boolean = false
    private var isHavingCaseId: Boolean = false
    private var isTransitAnyCountryDataRequired: Boolean = false

    private var countryId: String = ""
    private var countryName: String = ""
    private var cityId: String = ""
    private var jsonArray = JSONArray()
    /**
     * Multipart parts gathered here are kept across calls and are never cleared in the lines
     * shown.
     */
    private var list: ArrayList<MultipartBody.Part> = ArrayList()
    var file: File? = null
    lateinit var compressedImage: File
    private var firstName: String = ""
    /**
     * Starts as "." rather than empty, so it is never blank before it is assigned.
     */
    private var lastName: String = "."
    /**
     * Payment status starts as "Pending" until it is changed.
     */
    private var paymentStatus: String = "Pending"
    private var paymentReferenceID: String = ""
    private var uploadCovidReportUserId: String = ""
    private var uploadCovidReportDate: String = ""
    private var isPassportEditable: Boolean = true
    /**
     * This flag is kept as text ("0" by default), not as a Boolean, so compare it as a string.
     */
    private var isExemptTraveler: String = "0"
    private var flightList = ArrayList<String>()
    private var amount: String = ""
    private var isYellowVaccineInjcted: Boolean = false
    private var covidVaccineInjcted = 0
    var isSubjectedToCovidTestChecked: Boolean = false
    private var isUploadCovidVaccineCertificate: Boolean = false
    /**
     * The cost fields hold numbers as text, starting at "0". They must be parsed before any
     * arithmetic, and a non-numeric value fails at parse time.
     */
    private var covidTestCost: String = "0"
    private var covidTestForWestAfricanStatesCost: String = "0"
    private var covidTestCostNeedToPay: String = "0"
    private var parent_covid_date: String = ""
    private var parent_covid_image: String = ""
    lateinit var part: MultipartBody.Part
    var isLiberiaTravelledBefore: Boolean = false
    private var yellowFeverRequestBody: RequestBody? = null
    private var vaccineCountryRequestBody: RequestBody? = null
    private var vaccineDateRequestBody: RequestBody? = null
    private var vaccineNameRequestBody: RequestBody? = null
    private var covidVaccinePart: MultipartBody.Part? = null
    private var covidVaccineFile: File? = null
    private var childPassportNumbersList = ArrayList<PassportNumberModel>()
    private var isPaymentEnabled: Boolean = false
    private var isDidOnlinePayment: Boolean = false
    private var ecowasStringArrayList = ArrayList<String>()
    private var highRiskAllertStringArrayList = ArrayList<String>()
    private var totalPaymentAmount: Int = 0
    private var totalPersonObservationCount: Int = 0
    private var totalPackagePerPersonPrice: Int = 0
    private var packagePrice: Int = 0
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    private var vaccineCertificatePath: String = ""
    private var conventionId: String = ""
    private var conventionStatus: String = ""
    private var anyChildFieldEmpty: Boolean = false

    private var conventionaPhysicianName: String = ""
    private var conventionaPhysicianEmailAddress: String = ""
    private var conventionaPhysicianContactNumber: String = ""
    private var conventionaMedicationAllergies: String = ""
    private var conventionaFoodAllergies: String = ""
    private var conventionaOtherAllergies: String = ""
    private var conventionaCurrentMedications: String = ""
    private var facilityPackageId: String = ""
    private var facilityId: String = ""
    private var packagePerPersonPrice = 0

    private var highRiskProtocolDesc: String = ""
    private var highRiskProtocolPriceTitle: String = ""
    private var highRiskProtocolPriceDesc: String = ""
    private var highRiskProtocolFacilityMainModelList = ArrayList<FacilityModel>()
    private var REQ_CODE_HIGH_RISK = 111

    private var localCityDialogList = ArrayList<LocalCityJsonModel>()
    private var localCityDialogFullList = ArrayList<LocalCityJsonModel>()
    /**
     * Holds three slots that stay null until they are filled, so readers must handle a null entry
     * in any position.
     */
    private var splitYearsAgoDate = arrayOfNulls<String>(3)
    private var isCaseIdEditable: Boolean = true


    // recyclerview
    lateinit var rvUsers: RecyclerView
    /**
     * The lateinit properties from here on throw UninitializedPropertyAccessException if read
     * before they are assigned.
     */
    lateinit var usersList: ArrayList<Covid19PaymentInfoModel>
    lateinit var childArrivalFormAdapter: ChildArrivalFormAdapter
    private lateinit var apiServices: ApiInterface
    private lateinit var call: Call<ResponseBody>
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    /**
     * The nullable views and signature state stay null until set, so each use must check for null.
     */
    var inkSignature: InkView? = null
    lateinit var childJSONArray: JSONArray
    lateinit var childList: ArrayList<ChildArrivalFormModel>
    lateinit var nationalityAdapter: NationalityAdapter
    lateinit var parentChildCovidResultList: ArrayList<UploadCovidReportModel>
    lateinit var signatureDialog: Dialog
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
    lateinit var paymentDialog: Dialog

    //Add counties Dialog
    lateinit var addCountryDialog: Dialog
    private lateinit var ivCloseAddCountryDialog: ImageView
    lateinit var llBaseAddCountry: LinearLayout
    lateinit var tvAddCountryOk: TextView
    lateinit var addCountryAdapter: AddCountryAdapter
    lateinit var tvAddCountryDialog: TextView
    lateinit var etCountryName: EditText
    lateinit var countryList: ArrayList<AddCountryModel>
    private var postions: Int = 0
    lateinit var ivArrivalDate: ImageView
    lateinit var etArrivalDate: TextView
    lateinit var ivDepartureDate: ImageView
    lateinit var etDepartureDate: TextView
    lateinit var tvTransactionIdDialog: TextView
    lateinit var formFinishDialog: Dialog
    private lateinit var btSubmitConvention: Button
    private lateinit var addEditConventionPopup: Dialog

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
    var bitmap: Bitmap? = null

    /**
     * Registered in a property initializer, so this runs while the activity is being constructed.
     * AndroidX requires launchers to be registered before the activity reaches STARTED;
     * registering them later, for example inside a click handler, throws IllegalStateException.
     * The result is delivered to onResultLauncherResult.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onResultLauncherResult(result)
        }

    /**
     * Kept as a separate launcher so that results from this flow reach onHotelQuarantineResult and
     * never the general handler. It follows the same registration-before-STARTED rule.
     */
    private var hotelQuarantineIntentReceiver: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onHotelQuarantineResult(result)
        }

    /**
     * Registered during construction like the other launchers. Being a public val, it can be
     * launched from outside this class, and its results always go to onProfileImageResult.
     */
    val startForProfileImageResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onProfileImageResult(result)
    }
}
