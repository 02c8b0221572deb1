package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectChildAdapter
import com.fendalio.libtravel.activity.arrivalform.model.PassportNumberModel
import com.fendalio.libtravel.adapter.NationalityAdapter
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File

// State of the arrival form activity: its form fields, vaccine and convention data,
// high-risk protocol details, and the lists and adapters it keeps while the form is open.
class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivArrivalDate: ImageView
    lateinit var ivDepartureDate: ImageView

    lateinit var nationalityAdapter: NationalityAdapter

    /**
     * These views and dialog fields start null and need null checks until they are bound.
     */
    var tvHealthFormTitle: TextView? = null
    var llHealthFormBack: LinearLayout? = null

    var addEditConventionPopup: Dialog? = null
    var ivCloseAddCountryDialog: ImageView? = null
    var etConventionPhysicianName: EditText? = null
    var etConventionEmailAddress: EditText? = null
    var etConventionPhysicianContactNumber: EditText? = null
    var etConventionMedicationsAllergies: EditText? = null
    var etConventionFoodAllerg: EditText? = null
    var etConventionOtherAllerg: EditText? = null
    var etConventionCurrentMedications: EditText? = null
    var btSubmitConvention: Button? = null


    var apiServices: ApiInterface? = null
    /**
     * Only one call reference is held, so storing a new call drops the reference to the previous
     * one.
     */
    var call: Call<ResponseBody>? = null

    var vaccineCountryRequestBody: RequestBody? = null
    var vaccineDateRequestBody: RequestBody? = null
    var vaccineNameRequestBody: RequestBody? = null
    var yellowFeverRequestBody: RequestBody? = null
    var covidVaccineFile: File? = null

    /**
     * Like the other lateinit fields, this must be assigned before first use.
     */
    lateinit var selectChildAdapter: SelectChildAdapter


    /**
     * These lists start empty rather than null.
     */
    var flightList: ArrayList<String> = ArrayList()
    var amount = ""
    var isUploadCovidVaccineCertificate = false
    var isYellowVaccineInjcted = false
    var covidVaccineInjcted = 0

    /**
     * Costs are kept as text and start at "0", so they must be parsed before any arithmetic, and a
     * parse before a real price arrives yields zero.
     */
    var covidTestCost = "0"
    var covidTestForWestAfricanStatesCost = "0"
    var covidTestCostNeedToPay = "0"

    var parent_covid_date = ""
    var parent_covid_image = ""

    var childPassportNumbersList: ArrayList<PassportNumberModel> = ArrayList()

    var ecowasStringArrayList: ArrayList<String> = ArrayList()

    var highRiskAllertStringArrayList: ArrayList<String> = ArrayList()

    var covidVaccinePart: MultipartBody.Part? = null

    var vaccineCertificatePath = ""

    var conventionId = ""
    var conventionStatus = ""

    var conventionaPhysicianName = ""
    var conventionaPhysicianEmailAddress = ""
    var conventionaPhysicianContactNumber = ""
    var conventionaMedicationAllergies = ""
    var conventionaFoodAllergies = ""
    var conventionaOtherAllergies = ""
    var conventionaCurrentMedications = ""

    var highRiskProtocolDesc = ""
    var highRiskProtocolPriceTitle = ""
    var highRiskProtocolPriceDesc = ""
    var highRiskProtocolFacilityMainModelList: ArrayList<FacilityModel> = ArrayList()

    /**
     * Declared var, not val, so it can be reassigned at runtime.
     */
    var REQ_CODE_HIGH_RISK = 111

    var localCityDialogList: ArrayList<LocalCityJsonModel> = ArrayList()
}
