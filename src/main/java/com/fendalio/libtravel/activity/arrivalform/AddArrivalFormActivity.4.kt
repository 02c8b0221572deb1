package com.fendalio.libtravel.activity.arrivalform

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hbb20.CountryCodePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.activity.arrivalform.model.PassportNumberModel
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.model.HighRiskProtocolMainModel
import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.callGetNationalityListApi
import com.fendalio.libtravel.utils.getLocalCountryList
import com.fendalio.libtravel.utils.setCountryJSON
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {

    private var apiServices: ApiInterface? = null

    private var isLiberiaTravelledBefore = false

    private var arrivalSymptomModelList = ArrayList<ArrivalSymptomModel>()

    private var context: AddArrivalFormActivity = this

    private var jsonArray = JSONArray()

    var localCityDialogFullList = ArrayList<LocalCityJsonModel>()

    var splitYearsAgoDate = arrayOfNulls<String>(3)

    var isCaseIdEditable = true

    val REQUEST_IMAGE = 0

    private var isPassportEditable = true

    private var childPassportNumbersList = ArrayList<PassportNumberModel>()

    private var highRiskProtocolFacilityMainModelList = ArrayList<FacilityModel>()

    var isDidOnlinePayment = false

    lateinit var btnAddChild: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.arrival_form)
        initView()
        setClickListener()
        setSymptomsAdapter()
        setCountryAdapter(true)
        getChildPassportNumberList()

        callGetNationalityListApi(this.context)

        findViewById<ProgressBar>(R.id.progressBarCountry).visibility = View.VISIBLE

        // The prefill below runs only when an "isUpdate" extra is present. With no extra, neither
        // the edit branch nor the stored passport and case-id branch runs, and getParentChildList
        // is not called.
        if (intent.hasExtra("isUpdate")) {
            if (intent.getStringExtra("isUpdate").equals("yes", true)) {
                findViewById<TextView>(R.id.tvTitle).text = getString(R.string.edit_arrival_form)

                val serializable: AllArrivalFormModel =
                    intent.getSerializableExtra("allArrivalFormModel") as AllArrivalFormModel
                setAllArrivalFormModel(serializable)

                // This clears the home contact and country code that initView filled from
                // preferences. initView runs first, so these blanks are what remain in edit mode.
                findViewById<EditText>(R.id.etContactHmeCntry).setText("")
                findViewById<TextView>(R.id.tvHomeCountryCode).text = ""

                // In edit mode the passport number is locked, and isPassportEditable records that.
                findViewById<EditText>(R.id.etPassportNbr).isEnabled = false
                isPassportEditable = false
                getFormDetails()
            } else {
                getPrefManager().getPreferenceData("user_passportno").run {
                    if (!isNullOrEmpty()) {
                        val string = "${getPrefManager().getPreferenceData("user_passportno")}"
                        findViewById<EditText>(R.id.etPassportNbr).setText(string)
                        findViewById<EditText>(R.id.etPassportNbr).isEnabled = false
                        isPassportEditable = false
                    }
                }
                // A stored case id also pre-answers "tested before" and "have case id" as yes and
                // shows the case-id input, so these flags match the checkmarks.
                getPrefManager().getPreferenceData("user_case_id").run {
                    if (!isNullOrEmpty()) {
                        findViewById<EditText>(R.id.etCaseId).setText(
                            getPrefManager().getPreferenceData(
                                "user_case_id"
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

                getParentChildList()
            }
        }

        setTextWatcher()

        getOnlinePaymentSettings()

        getUsersList_2()

        // The spinner shown above is hidden here only when countries are already cached. Otherwise
        // setCountryJSON receives the spinner to manage while it loads.
        if (getLocalCountryList().size == 0) {
            setCountryJSON(this.context,
                findViewById<ProgressBar>(R.id.progressBarCountry))
        } else {
            findViewById<ProgressBar>(R.id.progressBarCountry).visibility = View.GONE
        }

    }

    private var isHavingCaseId = false

    private var call: Call<ResponseBody>? = null

    private fun checkCaseId() {
        Alert.showProgressDialog(context)
        val apiServices = APIClient.getClient().create(ApiInterface::class.java)

        val etCaseId = findViewById<EditText>(R.id.etCaseId).text.toString().trim()
        val userId = getPrefManager().getPreferenceData("user_id")

        // This requires a stored "user_id"; the !! throws if it is absent. A network failure only
        // dismisses the progress dialog and shows no message.
        apiServices.checkCaseId(etCaseId, userId!!).enqueue(object : Callback<ResponseBody> {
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
                        // "error" is compared as the string "false". Any other value shows the
                        // server message instead of the signature pop-up.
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

    private fun initView() {
        apiServices = APIClient.getClient().create(ApiInterface::class.java)
        setInternetConnectionReceiver(InternetConnectionReceiver())
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.arrival_form)
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvTitle))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvRe_enterPassport))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvPaymentStatus))
        Alert.setTextViewFonts(context, findViewById<TextView>(R.id.tvSelectChildrenTravelling))
        setChildList(ArrayList())
        setParentChildCovidResultList(ArrayList())
        // The pref manager is created here, before getPrefManager is read further down in this
        // method and in onCreate.
        setPrefManager(PrefManager(context))

        btnAddChild = findViewById(R.id.btnAddChild)
        btnAddChild.setOnClickListener(this)

        setModePrefManager(ModePrefManager(context))

        // The list is cleared first so the symptoms appear once, in this fixed order, even if this
        // method runs again.
        arrivalSymptomModelList.clear()
        arrivalSymptomModelList.add(ArrivalSymptomModel("Fever", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Cough", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Sore throat", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Headache", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Difficulty with breathing", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("Weakness", false))
        arrivalSymptomModelList.add(ArrivalSymptomModel("None of the Above", false))

        setCountryList(ArrayList())

        Alert.setTextViewFonts(this.context, findViewById<TextView>(R.id.tvViewConventionDetail))

        val strNote = Alert.getColoredSpanned("<b>Note:</b>", "#FF0000")
        val strNoteDesc = Alert.getColoredSpanned(" It will take one to two days for the verification of vaccine certificate.", "#121212")!!
        findViewById<TextView>(R.id.tvVaccinationNotes).text = Html.fromHtml("$strNote $strNoteDesc")

        findViewById<TextView>(R.id.etVacinateDate).setOnClickListener {
            try {
                Alert.showDatePickerDatePicker(this.context, findViewById<TextView>(R.id.etVacinateDate), 0, true)
            } catch (e: Exception) {
            }
        }

        findViewById<TextView>(R.id.etDateTravel).setOnClickListener {
            try {
                Alert.showDatePickerArrivalDate(this.context, findViewById<TextView>(R.id.etDateTravel), 10, false)
            } catch (e: Exception) {
            }
        }

        // The next-of-kin code comes from the SIM country, and the picker is disabled so the user
        // cannot change it.
        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).detectSIMCountry(true)
        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).isEnabled = false

        getPrefManager().getPreferenceData("user_country_code").run {
            if (!isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvHomeCountryCode).text =
                    getPrefManager().getPreferenceData(
                        "user_country_code"
                    )
            }
        }

        // This removes every occurrence of the displayed country code from the stored phone, not
        // only a leading one. For example, "+231" with "+231770000000" gives "770000000". It must
        // run after the code view is set above. The !! throws if no "user_phone" is stored.
        findViewById<EditText>(R.id.etContactHmeCntry).setText(getPrefManager().getPreferenceData("user_phone")!!
            .replace(findViewById<TextView>(R.id.tvHomeCountryCode).text.toString(), "", false))


        setUsersList(ArrayList())
    }

    // Fills empty child passport numbers from the fetched child passport list.
    private fun checkEmptyPassportForChild() {

        val sizeAllTime = getChildList().size

        for (i in 0 until sizeAllTime) {
            if (getChildList()[i].child_passport_number.trim().isEmpty()) {
                val childPassportListSize: Int = childPassportNumbersList.size
                for (j in 0 until childPassportListSize) {
                    if (getChildList()[i].child_user_id.equals(childPassportNumbersList[j].user_id)) {
                        if (!childPassportNumbersList[j].passport_number.isNullOrEmpty()) {
                            getChildList()[i].child_passport_number =
                                childPassportNumbersList[j].passport_number
                            break
                        }
                    }
                }
            }
        }
    }


    private fun getFlightsList() {

        val apiServices = apiServices

        val callGetFlightsResp = apiServices?.getFlightsData()

        callGetFlightsResp?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val data = response.body()!!.string()
                    val root = JSONObject(data)

                    val jsonArr: JSONArray = root.getJSONArray("Flights")

                    // Each flight is appended as "airline_name, flight_name", for example "A, B".
                    // The list is not cleared first, so a second call would add duplicates.
                    for (i in 0 until jsonArr.length()) {
                        getFlightList()
                            .add(jsonArr.getJSONObject(i).getString("airline_name") + ", " + jsonArr.getJSONObject(i).getString("flight_name"))
                    }
                    setFlightListAdapter()
                    // The high-risk protocol request is chained here, so it runs only after the
                    // flights parsed without an exception.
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

    private fun callGetHighRiskProtocolDescriptionAPI() {

        val apiServices = apiServices

        val callGetHighRiskProtocolDescription = apiServices?.getHighRiskProtocolsApi()

        callGetHighRiskProtocolDescription?.enqueue(object : Callback<HighRiskProtocolMainModel?> {
            override fun onResponse(
                call: Call<HighRiskProtocolMainModel?>,
                response: Response<HighRiskProtocolMainModel?>,
            ) {
                if (response.isSuccessful) {
                    // Facilities are appended only on a successful response. A null body,
                    // observation facility or facility list throws at the !! inside this callback.
                    getHighRiskProtocolFacilityMainModelList().addAll(response.body()!!.observationFacility!!.facilities!!)
                }
            }

            override fun onFailure(call: Call<HighRiskProtocolMainModel?>, t: Throwable) {
            }
        })
    }

}
