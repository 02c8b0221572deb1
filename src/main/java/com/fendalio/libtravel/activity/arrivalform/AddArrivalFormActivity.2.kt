package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.activity.arrivalform.adapter.SelectCountryAdapterModelType
import com.fendalio.libtravel.activity.arrivalform.adapter.UploadCovidReportAdapter
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.adapter.ChildArrivalFormAdapter
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.payment.adapter.Covid19TestPaymentAdapter
import com.fendalio.libtravel.utils.InternetConnectionReceiver

import java.io.File
import java.util.ArrayList
import okhttp3.MultipartBody

import org.json.JSONArray

/**
 * The activity itself is the click and touch listener, so views can pass this when registering.
 */
class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener  {

    var countryId = ""
    var countryName = ""
    var cityId = ""

    lateinit var parentChildCovidResultList: ArrayList<UploadCovidReportModel>
    lateinit var uploadCovidReportAdapter : UploadCovidReportAdapter
    lateinit var formFinishDialog: Dialog

    var jsonArray = JSONArray()

    lateinit var childList: ArrayList<ChildArrivalFormModel>

    // Child arrival form
    lateinit var rvUsers: RecyclerView
    lateinit var llObservationProtocol: LinearLayout
    lateinit var tvObservationProtocol: TextView
    lateinit var childArrivalFormAdapter: ChildArrivalFormAdapter
    var isTransitAnyCountryDataRequired = false
    var isSymptomsDataRequired = false
    var isSymptomsYes = false
    var isHavingCaseId = false
    var anyChildFieldEmpty = false
    /**
     * Unlike jsonArray, this starts unassigned, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var childJSONArray: JSONArray

    lateinit var allArrivalFormModel : AllArrivalFormModel

    lateinit var compressedImage: File
    /**
     * Starts empty and is never null, so parts can be appended without a check.
     */
    var list: ArrayList<MultipartBody.Part> = ArrayList()

    lateinit var selectCountryAdapterModelType: SelectCountryAdapterModelType

    // Main User data
    var firstName: String = ""
    var lastName: String = "."
    var paymentStatus = "Pending"
    var paymentReferenceID: String = ""
    var uploadCovidReportUserId: String = ""
    var uploadCovidReportDate: String = ""
    /**
     * The reference is fixed, but the list contents can still be added to or cleared.
     */
    val flightList = arrayListOf<String>()
    var isPaymentEnabled = false
    var isPassportEditable = true

    // Payment Dialog
    lateinit var paymentDialog : Dialog
    lateinit var llPaymentDetailsDailog : LinearLayout
    lateinit var usersList : ArrayList<Covid19PaymentInfoModel>
    lateinit var covid19TestPaymentAdapter : Covid19TestPaymentAdapter
    lateinit var tvPlanDescription : TextView
    lateinit var tvPlanDescriptionAmount : TextView
    var totalPaymentAmount: Int = 0

    // Payment Done Dialog
    lateinit var tvPaymentInfoDialog : TextView
    lateinit var tvTransactionIdDialog : TextView
    /**
     * Kept as the string "0" rather than a Boolean, so any check against it must compare strings.
     */
    var isExemptTraveler = "0"

    var postions: Int = 0

    lateinit var internetConnectionReceiver : InternetConnectionReceiver

}
