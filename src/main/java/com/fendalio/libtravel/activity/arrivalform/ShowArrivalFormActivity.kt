/*
 * Loads one saved arrival form from the server and shows it read-only, with an edit action that
 * reopens the form and reloads this screen when that screen returns. onCreate sets up services and
 * lists in initViews, wires the clicks and takes the form model from the launching intent. It then
 * calls getFormDetails, which clears all shared lists and fields, fetches the form, fills the
 * views and builds the recycler adapters from those lists. When the form carries a payment
 * reference, a second request in checkPaymentStatus can reveal the receipt button, and the receipt
 * dialog reads the referenceID and paymentStatus fields set by the load. onResume applies the
 * light or dark theme and registers the connectivity receiver, and onPause removes it.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.CovidResultAdapter
import com.fendalio.libtravel.activity.arrivalform.adapter.UserScreeningAdapter
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.activity.arrivalform.model.HealthFormScreeningModel
import com.fendalio.libtravel.activity.arrivalform.model.MedicationsAdministeredModel
import com.fendalio.libtravel.activity.arrivalform.model.ParentChildCovidModel
import com.fendalio.libtravel.activity.arrivalform.model.ScreenedUserModel
import com.fendalio.libtravel.adapter.AddCountryAdapter
import com.fendalio.libtravel.model.AddCountryModel
import com.fendalio.libtravel.payment.PaymentAPIClient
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

class ShowArrivalFormActivity : AppCompatActivity(), View.OnClickListener {

    // variable declaration
    var context: Context = this@ShowArrivalFormActivity
    /**
     * Created in initViews, registered for connectivity broadcasts in onResume and unregistered in
     * onPause, so each resume and pause stay paired.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var prefManager: PrefManager
    /**
     * Retrofit service for the form endpoints, set in initViews before getFormDetails first uses
     * it. checkPaymentStatus builds its own service from a different client instead of using this
     * one.
     */
    var apiServices: ApiInterface? = null
    /**
     * Visited countries parsed from the form. The same list is cleared on each reload, refilled
     * and handed to a new AddCountryAdapter, whose close callback removes entries from it.
     */
    lateinit var countryList: ArrayList<AddCountryModel>
    lateinit var addCountryAdapter: AddCountryAdapter
    lateinit var modePrefManager: ModePrefManager
    /**
     * Rows for the screening recycler: the traveller's own row when the screening data has a
     * temperature, then one row per child with an id. Created in initViews and cleared at the
     * start of each load.
     */
    lateinit var screenedUsersList: ArrayList<ScreenedUserModel>
    /**
     * Child names and passport numbers built as one text block, one "name : passport" line per
     * child that has a passport. Reset to empty on each load.
     */
    var child_passport_numbers: String = ""

    /**
     * Rows for the COVID report table: the traveller first, then each child with an id, in the
     * order of the children array. Adapter positions index straight into this list.
     */
    var parentChildCovidResultList: ArrayList<ParentChildCovidModel> = arrayListOf()

    /**
     * Form summary from the launching intent. Its arrival_id picks the form to load, and the whole
     * object is passed back to the edit screen.
     */
    lateinit var allArrivalFormModel: AllArrivalFormModel

    /**
     * Raw is_exempt_traveler value. The string "1" hides the payment block, and a match with
     * Constants.EXEMPT_TRAVELER_YES shows the COVID report table.
     */
    var isExemptTraveler: String = ""

    /**
     * Payment reference from the last load. An empty value means the receipt cannot be opened,
     * because the receipt click checks it first.
     */
    var referenceID: String = ""
    /**
     * Raw payment_status text from the last load. The receipt dialog shows it untrimmed, while the
     * on-screen label is chosen from its trimmed form.
     */
    var paymentStatus: String = ""

    /**
     * Vaccine certificate image reference opened in the zoom view when the certificate value is
     * tapped. Set only when is_vaccinate is "1".
     */
    var certificateImage: String = ""

    /**
     * Health screening entries parsed from health_form, each with its own medications list, passed
     * to HealthFormListActivity as an extra.
     */
    var healthFormScreenList: ArrayList<HealthFormScreeningModel> = arrayListOf()

    /**
     * Registered in a field initializer, so the registration happens during construction, before
     * the activity reaches STARTED, as the result API requires. The callback ignores the result
     * code and data, so returning from the edit screen in any way, including back, triggers a full
     * reload.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { getFormDetails() }

    /**
     * Replaced with a new Dialog on every showReceiptDialog call, and used only inside that method
     * and its click handlers.
     */
    lateinit var receiptDialog: Dialog

    var perPersonHotelPrice = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_form)
        // initViews must run first: it creates apiServices, prefManager, screenedUsersList and
        // countryList, which getFormDetails reads and clears. Calling it later would hit
        // uninitialized lateinit fields.
        initViews()
        setClickListener()
        // getIntentData must also run before the load, since getFormDetails reads
        // allArrivalFormModel.arrival_id. If the "arrivalForm" extra is absent, the lateinit field
        // stays unset and that read throws.
        getIntentData()
        getFormDetails()

        // Set after the request has only been enqueued, so the edit button shows while loading.
        // The response may hide it again when screening data with a temperature exists.
        findViewById<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
    }

    private fun getIntentData() {
        // Reads the model through the Serializable extra and casts it. A value of another type
        // under this key makes the cast throw.
        if (intent.hasExtra("arrivalForm")) {
            allArrivalFormModel = intent.getSerializableExtra("arrivalForm") as AllArrivalFormModel
        }
    }

    /**
     * Builds a fresh AddCountryAdapter over the shared countryList with a new layout manager each
     * time it is called. getFormDetails calls it with false as showClose after the list is filled.
     */
    private fun setAddCountryAdapter(showClose: Boolean) {
        addCountryAdapter = AddCountryAdapter(context, countryList, showClose)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvCityCountryVisited).adapter = addCountryAdapter

        addCountryAdapter.setClickOnInterface(object : AddCountryAdapter.itemClickListener {
            override fun onCloseClick(position: Int) {
                // Removes from the shared list first, then notifies. notifyItemRemoved animates
                // the gap, and notifyItemRangeChanged rebinds the following rows so their
                // positions shift down. Example: removing index 1 from 4 items leaves size 3 and
                // calls notifyItemRangeChanged(1, 3).
                countryList.removeAt(position)
                addCountryAdapter.notifyItemRemoved(position)
                addCountryAdapter.notifyItemRangeChanged(position, countryList.size)
            }
        })
    }

    /*
   check current payment status
     */
    private fun checkPaymentStatus(ref: String) {

        // Uses a service from PaymentAPIClient, not the form client, and this local val shadows
        // the apiServices field inside the method. The call runs alongside the load that started
        // it, and it can only show the receipt button. getFormDetails hides that button before
        // every reload.
        val apiServices =
            PaymentAPIClient.getClient().create(ApiInterface::class.java)

        apiServices.checkPaymentStatus(ref).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The body is parsed as an object with a "Response" object holding "status".
                    // Any failure here, whether a null body, non-JSON text or an absent key, is
                    // caught and leaves the button hidden with no message.
                    val jsonObject = JSONObject(response.body()!!.string())
                    val mainJSONObject = jsonObject.getJSONObject("Response")

                    // Only the exact, case-sensitive status "SUCCESSFUL" shows the button.
                    // "successful" or any other value keeps it hidden.
                    if (mainJSONObject.getString("status") != "CANCELED"
                        && mainJSONObject.getString("status") == "SUCCESSFUL"
                    ) {
                        findViewById<Button>(R.id.btViewReceipt).visibility = View.VISIBLE
                    }
                } catch (error: Exception) {}
            }

            // Only transport failures reach this callback. They show a toast and leave the receipt
            // button hidden.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /*
    get arrival form data
     */
    private fun getFormDetails() {
        // Resets everything a previous load filled, because this method runs again whenever the
        // edit screen returns. Without the clears, each list would hold every entry twice after a
        // reload. The receipt button is hidden so that only a fresh status check can show it
        // again.
        findViewById<Button>(R.id.btViewReceipt).visibility = View.GONE
        referenceID = ""
        paymentStatus = ""
        child_passport_numbers = ""
        screenedUsersList.clear()
        parentChildCovidResultList.clear()
        countryList.clear()
        healthFormScreenList.clear()
        // The progress dialog is dismissed in both callbacks below, whether the parse succeeds, an
        // error is caught or the transport fails.
        Alert.showProgressDialog(context)

        // The stored user id is read with !!, so an absent id throws here, on the calling thread,
        // before any request is sent.
        apiServices?.getFormDetails(
            prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!,
            allArrivalFormModel.arrival_id
        )?.enqueue(object : Callback<ResponseBody> {
            // Retrofit on Android delivers this callback on the main thread, which is why the
            // views can be set directly inside it.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    // A non-2xx response has a null body, so the !! throws into the catch below.
                    // That catch also takes any missing key, because getString and getJSONObject
                    // throw on absent names, and shows the error toast. Views filled before the
                    // failing key keep their values, and the progress dialog is still dismissed at
                    // the end.
                    val jsonResponse = JSONObject(response.body()!!.string())
                    // Turns the parsed object back into text only to log it under the "FormInfo"
                    // tag.
                    val formJson = jsonResponse.toString()
                    Alert.showLog("FormInfo", formJson)
                    // All form fields sit under "Get Arrival Screening". Only an "error" value
                    // equal to "false", ignoring case, fills the screen. Any other value fills
                    // nothing and shows no toast, and the dialog is still dismissed.
                    val jsonObject = jsonResponse.getJSONObject("Get Arrival Screening")
                    if (jsonObject.getString("error").equals("false", true)) {
                        // Plain fields are copied as text. getString throws on an absent key, so
                        // every one of these keys must be present for the later sections to run.
                        findViewById<TextView>(R.id.tvPassportNumber).text =
                            jsonObject.getString("passport_no")
                        findViewById<TextView>(R.id.tvLiberiaContactNumber).text =
                            jsonObject.getString("contact_num_LIB")
                        findViewById<TextView>(R.id.tvHomeContactNumber).text =
                            jsonObject.getString("contact_num_home_country")
                        findViewById<TextView>(R.id.tvFullAddress).text =
                            jsonObject.getString("full_address")
                        findViewById<TextView>(R.id.tvNationality).text =
                            jsonObject.getString("nationality")
                        findViewById<TextView>(R.id.tvOccupation).text =
                            jsonObject.getString("occupation")
                        findViewById<TextView>(R.id.tvNextOfKinName).text =
                            jsonObject.getString("next_of_kin_name")
                        findViewById<TextView>(R.id.tvNextOfKinRelation).text =
                            jsonObject.getString("relation_with_kin")
                        findViewById<TextView>(R.id.tvNextOfKinPhoneNumber).text =
                            jsonObject.getString("next_of_kin_phone")
                        findViewById<TextView>(R.id.tvEmbarkationCountry).text =
                            jsonObject.getString("origin_country_name")
                        findViewById<TextView>(R.id.tvEmbarkationCity).text =
                            jsonObject.getString("origin_city_name")
                        findViewById<TextView>(R.id.tvDateOfTravel).text =
                            jsonObject.getString("origin_date_of_travel")
                        findViewById<TextView>(R.id.tvFlightVesselNumber).text =
                            jsonObject.getString("origin_flight_vessel_vehicle_number")
                        findViewById<TextView>(R.id.tvSeatNbr).text = jsonObject.getString("seat_no")

                        // The case id row shows only when the key exists and its value is
                        // non-empty. Both an absent key and an empty value hide it, so a reload
                        // after the value is cleared hides the row again.
                        if (jsonObject.has("case_id")) {
                            if (!jsonObject.getString("case_id").isNullOrEmpty()) {
                                findViewById<TextView>(R.id.tvCaseId).text =
                                    jsonObject.getString("case_id")
                                findViewById<LinearLayout>(R.id.llCaseId).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.llCaseId).visibility = View.GONE
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.llCaseId).visibility = View.GONE
                        }

                        // Kept in a field because both the payment-block check and the COVID table
                        // choice further down depend on it.
                        isExemptTraveler = jsonObject.getString("is_exempt_traveler")



                        // A non-empty payment reference shows the payment success block and its
                        // number, stores the reference for the receipt dialog and starts the
                        // separate status request. An empty reference leaves that block's
                        // visibility as the layout or a previous load left it.
                        if (!jsonObject.getString("payment_reference_id").isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.llPaymentSuccessDetails).visibility = View.VISIBLE

                            findViewById<TextView>(R.id.tvPaymentRefrenceNumber).text =
                                jsonObject.getString("payment_reference_id")


                            referenceID = jsonObject.getString("payment_reference_id")

                            // The status check is asynchronous, so the receipt button may appear
                            // after this method has finished filling the screen.
                            checkPaymentStatus(referenceID)


                        }



                        // An empty transit country shows the "no" answer and hides the
                        // city/country row. Otherwise only the city/country text is set, and the
                        // row keeps its current visibility.
                        if (jsonObject.getString("transit_country").isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tvTransitDetailsAnswer).text =
                                getString(R.string.no)
                            findViewById<LinearLayout>(R.id.llTransitCityCountry).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvTransitCityCountry).text =
                                jsonObject.getString("transit_country")
                        }

                        // Stored raw for the receipt dialog before the on-screen label is chosen.
                        paymentStatus = jsonObject.getString("payment_status")

                        if (jsonObject.has("payment_status")) {
                            // The label is picked from the trimmed value, ignoring case. For
                            // example, " successful " gives the success text in green, "SEIZE"
                            // gives the passport-seized text in red, and anything else, including
                            // an empty value, gives pending in red.
                            if (jsonObject.getString("payment_status").trim()
                                    .equals("Successful", ignoreCase = true)
                            ) {
                                findViewById<TextView>(R.id.tvPaymentStatus).text =
                                    getString(R.string.your_payment_is_successful)
                                findViewById<TextView>(R.id.tvPaymentStatus).setTextColor(
                                    resources.getColor(R.color.colorgreen)
                                )
                            } else if (jsonObject.getString("payment_status").trim()
                                    .equals("Seize", ignoreCase = true)
                            ) {
                                findViewById<TextView>(R.id.tvPaymentStatus).text =
                                    getString(R.string.passport_seized)
                                findViewById<TextView>(R.id.tvPaymentStatus).setTextColor(
                                    resources.getColor(R.color.colorRed)
                                )
                            } else {
                                findViewById<TextView>(R.id.tvPaymentStatus).text =
                                    getString(R.string.pending)
                                findViewById<TextView>(R.id.tvPaymentStatus).setTextColor(
                                    resources.getColor(R.color.colorRed)
                                )
                            }
                        }

                        // The convention block needs both the question and the answer to be
                        // non-null. The answer must equal the app's yes string for the current
                        // locale to show the block. A null answer with a non-null question leaves
                        // the block's visibility unchanged.
                        if (!jsonObject.isNull("convention_question")) {
                            if (!jsonObject.isNull("convention_answer")) {
                                if (jsonObject.getString("convention_answer") == getString(R.string.yes)) {
                                    findViewById<LinearLayout>(R.id.llShowConventionMeetDetail).visibility =
                                        View.VISIBLE
                                    findViewById<View>(R.id.viewConvention).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvConventionMeetDetailQues).text =
                                        jsonObject.getString("convention_question")
                                    findViewById<TextView>(R.id.tvConventionMeetDetailAns).text =
                                        jsonObject.getString("convention_answer")
                                    findViewById<TextView>(R.id.tvConventionMeetDetailTitle).text =
                                        jsonObject.getString("convention_title")

                                    // Physician and allergy details show only when physician_name
                                    // is non-empty. In that case the six other keys must all be
                                    // present, or getString throws into the catch.
                                    if (jsonObject.getString("physician_name").isNullOrEmpty()) {
                                        findViewById<LinearLayout>(R.id.llPhysicianInfo).visibility =
                                            View.GONE
                                    } else {
                                        findViewById<TextView>(R.id.tvAttendingPhysianName).text =
                                            jsonObject.getString("physician_name")
                                        findViewById<TextView>(R.id.tvAttendingPhysianContactNbr).text =
                                            jsonObject.getString("physician_phone")
                                        findViewById<TextView>(R.id.tvAttendingPhysianEmail).text =
                                            jsonObject.getString("physician_email")
                                        findViewById<TextView>(R.id.tvMedicationAllergies).text =
                                            jsonObject.getString("medication_allergies")
                                        findViewById<TextView>(R.id.tvFoodAllergies).text =
                                            jsonObject.getString("food_allergies")
                                        findViewById<TextView>(R.id.tvOtherAllergies).text =
                                            jsonObject.getString("other_allergies")
                                        findViewById<TextView>(R.id.tvCurrentMed).text =
                                            jsonObject.getString("current_medications")
                                        findViewById<LinearLayout>(R.id.llPhysicianInfo).visibility =
                                            View.VISIBLE
                                    }
                                } else {
                                    findViewById<LinearLayout>(R.id.llShowConventionMeetDetail).visibility =
                                        View.GONE
                                    findViewById<View>(R.id.viewConvention).visibility = View.GONE
                                }
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.llShowConventionMeetDetail).visibility =
                                View.GONE
                            findViewById<View>(R.id.viewConvention).visibility = View.GONE
                        }

                        // symptomps
                        var symptomps = jsonObject.getString("symptoms")
                        // Drops one leading comma only: ",Fever,Cough" becomes "Fever,Cough",
                        // while ",,Fever" becomes ",Fever". Commas elsewhere are kept.
                        if (symptomps.startsWith(",")) {
                            val builder = StringBuilder(symptomps)
                            builder.deleteCharAt(0)
                            symptomps = builder.toString()
                        }
                        findViewById<TextView>(R.id.tvSymptoms).text = symptomps

                        // health_form must be a JSON array. Each entry needs a
                        // medications_administered array, which may be empty and then gives an
                        // empty list for that entry.
                        val healthFormArray = jsonObject.getJSONArray("health_form")
                        for (i in 0 until healthFormArray.length()) {
                            val item = healthFormArray.getJSONObject(i)
                            val medicationsArray = item.getJSONArray("medications_administered")
                            val medicationsAdministeredList = ArrayList<MedicationsAdministeredModel>()
                            for (j in 0 until medicationsArray.length()) {
                                val medicationItem = medicationsArray.getJSONObject(j)
                                // Each medication needs a name, dose and route, and they are kept
                                // in array order.
                                val medicationName = medicationItem.getString("medication_name")
                                val medicationDose = medicationItem.getString("medication_dose")
                                val medicationRoute = medicationItem.getString("medication_route")
                                medicationsAdministeredList.add(
                                    MedicationsAdministeredModel(
                                        medicationName,
                                        medicationDose,
                                        medicationRoute
                                    )
                                )
                            }
                            // Arguments go to the model constructor by position, so their order
                            // must match HealthFormScreeningModel's parameters. All twenty-one
                            // string keys must exist in each entry, or the whole load ends in the
                            // catch.
                            healthFormScreenList.add(
                                HealthFormScreeningModel(
                                    item.getString("form_id"),
                                    item.getString("arrival_id"),
                                    item.getString("user_id"),
                                    item.getString("pain_level"),
                                    item.getString("consciousness_level"),
                                    item.getString("lung_sound"),
                                    item.getString("bowel_sound"),
                                    item.getString("normal_saline"),
                                    item.getString("saline_amount"),
                                    item.getString("located_ringer"),
                                    item.getString("ringer_amount"),
                                    item.getString("notes"),
                                    item.getString("clinician_name"),
                                    item.getString("clinician_title"),
                                    item.getString("clinician_phone"),
                                    item.getString("clinician_email"),
                                    item.getString("clinician_address"),
                                    item.getString("screener_id"),
                                    item.getString("screener_name"),
                                    item.getString("screener_email"),
                                    item.getString("screener_phone"),
                                    medicationsAdministeredList
                                )
                            )
                        }

                        // The health forms button is only ever made visible here, when at least
                        // one entry was parsed.
                        if (healthFormScreenList.size > 0) {
                            findViewById<Button>(R.id.btnHealthForms).visibility = View.VISIBLE
                        }

                        //High Risk protocol
                        if (!jsonObject.isNull("facility_detail")) {
                            // Runs only for a non-null facility_detail. A non-blank facility_id
                            // shows the block with three lines, for example "Hotel Name:
                            // A\nAddress: B\nPrice: C", where C is the package_name value. A blank
                            // id hides the block, and a null detail leaves it as it was.
                            val facilityDetail = jsonObject.getJSONObject("facility_detail")
                            if (facilityDetail.getString("facility_id").trim().isNotEmpty()) {

                                findViewById<LinearLayout>(R.id.llHighRiskProtocol).visibility =
                                    View.VISIBLE

                                val hotelDetails = "Hotel Name: " + facilityDetail.getString("facility_name") +
                                        "\nAddress: " + facilityDetail.getString("facility_address") +
                                        "\nPrice: " + facilityDetail.getString("package_name")

                                findViewById<TextView>(R.id.tvHighRiskProtocol).text = hotelDetails
                            } else {
                                findViewById<LinearLayout>(R.id.llHighRiskProtocol).visibility =
                                    View.GONE
                            }
                        }
                        // screened_data must be an object with an id, or getJSONObject throws into
                        // the catch. With a non-empty id and temperature, the traveller counts as
                        // screened: the screening details show, editing is hidden, and the
                        // traveller's own row goes first into screenedUsersList. That row uses the
                        // stored user id and name and an empty passport.
                        if (jsonObject.getJSONObject("screened_data").getString("id").isNotEmpty()) {
                            if (!jsonObject.getJSONObject("screened_data").getString("temperature")
                                    .isNullOrEmpty()
                            ) {
                                findViewById<LinearLayout>(R.id.llScreeningdetails).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.llEdit).visibility =
                                    View.GONE
                                screenedUsersList.add(
                                    ScreenedUserModel(
                                        prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!,
                                        prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)!!,
                                        "",
                                        jsonObject.getJSONObject("screened_data")
                                            .getString("temperature"),
                                        jsonObject.getJSONObject("screened_data")
                                            .getString("covid_test"),
                                        true,
                                        false
                                    )
                                )

                                findViewById<TextView>(R.id.tvPortType).text =
                                    jsonObject.getJSONObject("screened_data").getString("port_type")

                                // The exact, case-sensitive value "Other" switches the shown port
                                // name to other_port_name.
                                if (jsonObject.getJSONObject("screened_data")
                                        .getString("port_name") != "Other"
                                ) {
                                    findViewById<TextView>(R.id.tvPortName).text =
                                        jsonObject.getJSONObject("screened_data")
                                            .getString("port_name")
                                } else {
                                    findViewById<TextView>(R.id.tvPortName).text =
                                        jsonObject.getJSONObject("screened_data")
                                            .getString("other_port_name")
                                }
                            } else {
                                // Screening data without a temperature hides the screening section
                                // and its recycler and keeps editing available.
                                findViewById<LinearLayout>(R.id.llScreeningdetails).visibility =
                                    View.GONE
                                findViewById<RecyclerView>(R.id.rvUserRecord).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llEdit).visibility =
                                    View.VISIBLE
                            }

                        } else {

                            // An empty screened id keeps editing available but leaves the
                            // screening section's visibility unchanged.
                            findViewById<LinearLayout>(R.id.llEdit).visibility =
                                View.VISIBLE
                        }

                        // Only the string "1" hides the payment details block. Other values leave
                        // the block as it was.
                        if (isExemptTraveler == "1") {
                            findViewById<LinearLayout>(R.id.llPaymentDetails).visibility = View.GONE
                        }

                        //parent child covid result
                        parentChildCovidResultList.add(
                            ParentChildCovidModel(
                                prefManager.getPreferenceData(SharedPreferencesKey.USER_ID)!!,
                                prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME)!!,
                                jsonObject.getString("covid_test_date"),
                                jsonObject.getString("covid_report_image"),
                                jsonObject.getString("passport_no")
                            )
                        )

                        // Runs after the traveller's own COVID row has been added from the stored
                        // id and name and the top-level test fields, so that row heads the table.
                        // Each child needs a non-null, non-empty id to get a COVID row and a
                        // screening row. The passport text is built separately and includes any
                        // child with a passport, even one without an id.
                        if (jsonObject.getJSONArray("children").length() > 0) {
                            for (i in 0 until jsonObject.getJSONArray("children").length()) {

                                if (!jsonObject.getJSONArray("children").getJSONObject(i)
                                        .isNull("id")
                                ) {
                                    if (!jsonObject.getJSONArray("children").getJSONObject(i)
                                            .getString("id").isNullOrEmpty()
                                    ) {
                                        // Each child's COVID row takes its child_id, child_name,
                                        // covid_test_date, covid_report_image and
                                        // child_passport_no, in that order.
                                        parentChildCovidResultList.add(
                                            ParentChildCovidModel(
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_id"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_name"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("covid_test_date"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("covid_report_image"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_passport_no")
                                            )
                                        )

                                        // The child's screening row uses child_temperature and
                                        // covid_test, and the flag arguments match those of the
                                        // traveller's row.
                                        screenedUsersList.add(
                                            ScreenedUserModel(
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_id"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_name"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_passport_no"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("child_temperature"),
                                                jsonObject.getJSONArray("children")
                                                    .getJSONObject(i)
                                                    .getString("covid_test"),
                                                true,
                                                false
                                            )
                                        )
                                    }
                                }

                                if (!jsonObject.getJSONArray("children").getJSONObject(i)
                                        .getString("child_passport_no").isNullOrEmpty()
                                ) {
                                    // The line for every index except the last ends with a
                                    // newline, so children A with P1 and B with P2 give "A : P1\nB
                                    // : P2". The check uses the array index, so if the last child
                                    // has no passport, the text ends with the previous line's
                                    // newline.
                                    if (i < (jsonObject.getJSONArray("children")
                                            .length() - 1)
                                    ) {
                                        child_passport_numbers =
                                            child_passport_numbers + jsonObject.getJSONArray("children")
                                                .getJSONObject(i)
                                                .getString("child_name") + " : " + jsonObject.getJSONArray(
                                                "children"
                                            ).getJSONObject(
                                                i
                                            )
                                                .getString("child_passport_no") + "\n"
                                    } else {
                                        child_passport_numbers =
                                            child_passport_numbers + jsonObject.getJSONArray("children")
                                                .getJSONObject(i)
                                                .getString("child_name") + " : " + jsonObject.getJSONArray(
                                                "children"
                                            ).getJSONObject(
                                                i
                                            )
                                                .getString("child_passport_no")
                                    }
                                }
                            }
                            // This visibility is provisional. The check on the built text just
                            // below decides the final state, so the row shows only when some child
                            // had a passport.
                            findViewById<LinearLayout>(R.id.llChildPassport).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.llChildPassport).visibility = View.GONE
                        }

                        if (child_passport_numbers.isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.llChildPassport).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.llChildPassport).visibility =
                                View.VISIBLE
                        }
                        // Always set, so a reload with no passports clears the old text.
                        findViewById<TextView>(R.id.tvChildPassportNumbers).text = child_passport_numbers

                        // visited_country_data is a string that itself holds a JSON array, so it
                        // is parsed a second time. Each element needs a name, an arrival date and
                        // a departure date. A blank string shows the no-visited-countries text
                        // instead of the list.
                        if (jsonObject.getString("visited_country_data").trim().isNotEmpty()) {
                            val jsonArray = JSONArray(jsonObject.getString("visited_country_data"))
                            for (i in 0 until jsonArray.length()) {
                                countryList.add(
                                    AddCountryModel(
                                        jsonArray.getJSONObject(i).getString("visited_country_name"),
                                        jsonArray.getJSONObject(i)
                                            .getString("visited_country_arrival_date"),
                                        jsonArray.getJSONObject(i)
                                            .getString("visited_country_departure_date")
                                    )
                                )
                            }
                            findViewById<RecyclerView>(R.id.rvCityCountryVisited).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tvNoVisitedCountries).visibility = View.GONE
                        } else {
                            findViewById<RecyclerView>(R.id.rvCityCountryVisited).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.tvNoVisitedCountries).visibility =
                                View.VISIBLE
                        }
                        // When the exempt value does not equal Constants.EXEMPT_TRAVELER_YES, the
                        // report table is hidden and the "no" icon is checked. When it does match,
                        // the table shows the rows built above.
                        if (isExemptTraveler != Constants.EXEMPT_TRAVELER_YES) {

                            findViewById<LinearLayout>(R.id.llCovidReportTable).visibility =
                                View.GONE
                            findViewById<ImageView>(R.id.ivShowCovidReportYes).setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.ic_uncheck
                                )
                            )
                            findViewById<ImageView>(R.id.ivShowCovidReportNo).setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.ic_check
                                )
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.llCovidReportTable).visibility =
                                View.VISIBLE
                            setCovidReportTableAdapter()
                        }


                        // Only "1" counts as vaccinated. In that case the vaccine fields are
                        // filled and the certificate reference is kept for the tap handler.
                        // Otherwise the detail block is hidden.
                        if (jsonObject.getString("is_vaccinate") == "1") {
                            findViewById<LinearLayout>(R.id.llVaccineDetail).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvVaccineNameValue).text =
                                jsonObject.getString("vaccine_name")
                            findViewById<TextView>(R.id.tvVaccinateCountryValue).text =
                                jsonObject.getString("vaccine_country")
                            findViewById<TextView>(R.id.tvVaccinateDateValue).text =
                                jsonObject.getString("vaccine_date")
                            findViewById<TextView>(R.id.tvVaccinateValue).text =
                                getString(R.string.yes)
                            certificateImage = jsonObject.getString("vaccine_certificate_image")
                        } else {
                            findViewById<TextView>(R.id.tvVaccinateValue).text = getString(R.string.no)
                            findViewById<LinearLayout>(R.id.llVaccineDetail).visibility = View.GONE
                        }

                        // Only "1" sets the yes text. Any other value leaves the text from the
                        // layout or an earlier load.
                        if (jsonObject.getString("yellow_fever") == "1") {
                            findViewById<TextView>(R.id.tvYellowFeverValue).text =
                                getString(R.string.yes)
                        }

                        // Adapters are built after all lists are filled, so each adapter gets the
                        // complete rows of this load.
                        setAddCountryAdapter(false)
                        Alert.showLog("tag>>", screenedUsersList.size.toString())
                        // The screening adapter is set only when a row exists. With no rows, the
                        // recycler keeps whatever adapter a previous load attached.
                        if (screenedUsersList.size > 0) {
                            setScreeningDetailAdapter()
                        }
                    }
                } catch (error: Exception) {
                    // Because the adapters are only attached at the end of the block, a failure
                    // anywhere before that leaves this load's rows out of the recyclers.
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
                // Placed outside the try, so it runs both after success and after a caught error.
                Alert.dismissDialog()

            }

            // Transport failures, such as having no network, dismiss the dialog before showing the
            // toast. The lists stay empty from the clears above.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Builds the COVID report table over parentChildCovidResultList with a fresh adapter. It is
     * called only when the exempt value matches the constant. The click callback uses the adapter
     * position as an index into that list and opens its covidTestReport value in the zoom view,
     * with an empty third argument.
     */
    private fun setCovidReportTableAdapter() {
        findViewById<RecyclerView>(R.id.rvUserCovidRecord).layoutManager = LinearLayoutManager(context)
        val adapter = CovidResultAdapter(context, parentChildCovidResultList)
        findViewById<RecyclerView>(R.id.rvUserCovidRecord).adapter = adapter

        adapter.setClickOnCovidResultInterface(object : CovidResultAdapter.covidResultInterface{
            override fun showCovidReportImage(position: Int) {
                Alert.showZoomImageView(
                    context,
                    parentChildCovidResultList[position].covidTestReport,
                    ""
                )
            }
        })
    }

    /*
     receipt dialog
     */
    private fun showReceiptDialog() {

        // A new dialog is built each time the receipt button is pressed. The window gets a
        // transparent background and a full-size layout, so the receipt layout itself draws
        // everything visible.
        receiptDialog = Dialog(context)
        receiptDialog.setContentView(R.layout.receipt_dialog)
        receiptDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        receiptDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        receiptDialog.window!!.attributes.gravity = Gravity.CENTER

        // The title text is set here and styled with the same font helper used for the screen's
        // section titles.
        val tvTitle = receiptDialog.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.payment_receipt)
        Alert.setTextViewFonts(context, tvTitle)

        val tvRefrenceNumber = receiptDialog.findViewById<TextView>(R.id.tvRefrenceNumber)
        val tvRefrenceNumberTitle = receiptDialog.findViewById<TextView>(R.id.tvRefrenceNumberTitle)
        val tvPaymentInfo = receiptDialog.findViewById<TextView>(R.id.tvPaymentInfo)
        val tvPaymentInfoTitle = receiptDialog.findViewById<TextView>(R.id.tvPaymentInfoTitle)


        val rlReceiptHead = receiptDialog.findViewById<RelativeLayout>(R.id.rlReceiptHead)
        val rlReceiptBody = receiptDialog.findViewById<RelativeLayout>(R.id.rlReceiptBody)

        // Values come from the last completed load. onClick opens this dialog only when
        // referenceID is non-empty.
        tvRefrenceNumber.text = referenceID
        tvPaymentInfo.text = paymentStatus

        val btOk = receiptDialog.findViewById<Button>(R.id.btOk)

        // Both the back row and OK only dismiss the dialog and change nothing else.
        receiptDialog.findViewById<LinearLayout>(R.id.llBack).setOnClickListener {
            receiptDialog.dismiss()
        }

        btOk.setOnClickListener {
            receiptDialog.dismiss()
        }

        // Dark colours apply only when the stored mode equals Constants.DARK_MODE. Any other value
        // keeps the receipt layout's own colours.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            tvRefrenceNumber.setTextColor(resources.getColor(R.color.colorWhite))
            tvRefrenceNumberTitle.setTextColor(resources.getColor(R.color.colorWhite))
            tvPaymentInfo.setTextColor(resources.getColor(R.color.colorWhite))
            tvPaymentInfoTitle.setTextColor(resources.getColor(R.color.colorWhite))
            rlReceiptHead.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            rlReceiptBody.setBackgroundColor(resources.getColor(R.color.colorAccent))
        }

        receiptDialog.show()
    }

    /**
     * Attaches a new UserScreeningAdapter over screenedUsersList. It is called only when that list
     * has at least one row.
     */
    private fun setScreeningDetailAdapter() {
        findViewById<RecyclerView>(R.id.rvUserRecord).layoutManager = LinearLayoutManager(context)
        val adapter = UserScreeningAdapter(context, screenedUsersList)
        findViewById<RecyclerView>(R.id.rvUserRecord).adapter = adapter
    }

    /**
     * The activity is the single listener for these five views, and onClick routes each click by
     * view id.
     */
    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llEdit).setOnClickListener(this)
        findViewById<Button>(R.id.btViewReceipt).setOnClickListener(this)
        findViewById<Button>(R.id.btnHealthForms).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVaccineCertificateValue).setOnClickListener(this)
    }

    /**
     * Sets up the form service, the receiver, the preference managers and the two lists that later
     * code clears, and applies the font helper to the section titles. It must run before
     * getFormDetails and before onResume, which reads modePrefManager.
     */
    private fun initViews() {
        apiServices = APIClient.getClient().create(ApiInterface::class.java)
        internetConnectionReceiver = InternetConnectionReceiver()
        screenedUsersList = arrayListOf()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.arrival_form_details)
        Alert.setTextViewFonts(context, findViewById(R.id.tvTitle))
        Alert.setTextViewFonts(context, findViewById(R.id.tvYourDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvTravelDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvKinDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvScreningDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvPaymentDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvPaymentStatusTitle))
        Alert.setTextViewFonts(context, findViewById(R.id.tvVaccinationDetails))
        Alert.setTextViewFonts(context, findViewById(R.id.tvHighRiskProtocolHead))
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        countryList = arrayListOf()
    }

    override fun onClick(v: View?) {
        // A null view or an id without a branch does nothing.
        when (v?.id) {

            R.id.llEdit -> {
                // Opens the form editor in update mode with the same model. resultLauncher reloads
                // this screen when the editor returns.
                resultLauncher.launch(
                    Intent(context, AddArrivalFormActivity::class.java).
                    putExtra("isUpdate","yes").
                    putExtra("allArrivalFormModel",allArrivalFormModel)
                )
            }
            R.id.llBack -> onBackPressed()
            R.id.btViewReceipt -> {
                // The button only appears after a status check, but the reference is checked again
                // here, so an empty reference does nothing.
                if (!referenceID.isNullOrEmpty()) {
                    showReceiptDialog()
                }
            }

            R.id.btnHealthForms -> showHealthFormScreenerListActivity()
            R.id.tvVaccineCertificateValue -> {

                // Opens certificateImage in the zoom view. The value stays empty until a load with
                // is_vaccinate "1" sets it.
                Alert.showZoomImageView(
                    context,
                    certificateImage,
                    ""
                )
            }
        }
    }

    private fun showHealthFormScreenerListActivity() {
        // The list goes through the Serializable putExtra overload. Every HealthFormScreeningModel
        // and its nested medication models must be serializable, or starting the activity fails.
        val intent = Intent(context, HealthFormListActivity::class.java).putExtra("list",healthFormScreenList)
        startActivity(intent)
    }

    /**
     * Light mode recolours only the toolbar and the status bar. All other views keep the layout's
     * colours.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar)
            .setBackgroundColor(resources.getColor(R.color.colorAccent))

        Alert.setStatusBarColorLightMode(this)

    }

    /**
     * Dark mode repaints the toolbar, the base background, the labels and values, the divider
     * views and the logo by view id. Each id must exist in activity_show_form, because
     * findViewById returns null for an absent id and the call on it then throws.
     */
    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar)
            .setBackgroundColor(resources.getColor(R.color.colorToolbarDark))

        findViewById<LinearLayout>(R.id.llBase)
            .setBackgroundColor(resources.getColor(R.color.colorAccent))

        // Section titles, headings and values all switch to white text on the dark background.
        findViewById<TextView>(R.id.tvYourDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPassportNumberHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPassportNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNationalityHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNationality).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvLiberiaContactNumberHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvLiberiaContactNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHomeContactNumberHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHomeContactNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvOccupationHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvOccupation).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFullAddressHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFullAddress).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvKinDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNextOfKinHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNextOfKinName).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNextOfKinPhoneNumberHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNextOfKinPhoneNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTravelDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEmbarkationCountryHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEmbarkationCountry).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitionDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEmbarkationCityHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvEmbarkationCity).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDateOfTravelHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDateOfTravel).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFlightVesselHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFlightVesselNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitDetailsAnswer).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitCityCountryHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransitCityCountry).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisitedCountries).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNoVisitedCountries).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSymptomsHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSymptoms).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvScreningDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHaveCovidReport).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPaymentDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPaymentStatusTitle).setTextColor(resources.getColor(R.color.colorWhite))
        // The status label is set to white here, while the load sets it green or red. Whichever
        // runs last decides its colour.
        findViewById<TextView>(R.id.tvPaymentStatus).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateValue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccineNameTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccineNameValue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateCountryTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateCountryValue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateDateTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccinateDateValue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVaccineCertificateTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYellowFeverHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvYellowFeverValue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvShowCovidReportYes).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvShowCovidReportNo).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPortNameHeding).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPortName).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPortTypeHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPortType).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvChildPassportHeaading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvChildPassportNumbers).setTextColor(resources.getColor(R.color.colorWhite))

        findViewById<TextView>(R.id.tvVaccinationDetails).setTextColor(resources.getColor(R.color.colorWhite))

        findViewById<TextView>(R.id.tvCovidReportTableTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTempTable).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNameTableTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReportDetail).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReprotNameTableTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReprotDateTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCovidReportImageTableTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSeatNbrHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvSeatNbr).setTextColor(resources.getColor(R.color.colorWhite))


        findViewById<TextView>(R.id.tvPaymentReferenceNumberTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvPaymentRefrenceNumber).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransactionIdTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTransactionId).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCaseIdTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCaseId).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetDetailTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetDetailQues).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvConventionMeetDetailAns).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianNameHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianName).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianEmailTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianEmail).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianContactNbrTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvAttendingPhysianContactNbr).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvMedicationAllergiesTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvMedicationAllergies).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFoodAllergiesTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvFoodAllergies).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvOtherAllergiesTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvOtherAllergies).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCurrentMedTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCurrentMed).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHighRiskProtocolHead).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvHighRiskProtocol).setTextColor(resources.getColor(R.color.colorWhite))

        findViewById<TextView>(R.id.tvNextOfKinRelationHeading).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvNextOfKinRelation).setTextColor(resources.getColor(R.color.colorWhite))

        // Divider and table-border views are filled white so they stay visible on the dark
        // background.
        findViewById<View>(R.id.viewYellowFever).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowVaccine).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowPassportNumber).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowNationality).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowLiberiaContact).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowHomeContact).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowOccupation).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowFullAddress).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowNextKinName).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowNextkinPhone).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowEmbarkCountry).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowEmbarkCity).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowDateTravel).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowFlightVesel).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowTransitCityCountry).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowCountriesVisited).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewBelowSymptoms).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewVaccinate).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewVaccineName).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )

        findViewById<View>(R.id.viewBelowNextKinRelation).setBackgroundColor(resources.getColor(R.color.colorWhite))

        findViewById<View>(R.id.viewTableBottom).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewTableRight).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewTableMiddle).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewTableStart).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewTopTable).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewMiddleOneTable).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewTopCovidReprotTable).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewCovidReprotTableStart).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewCovidReprotMiddleOneTable).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewCovidReprotTableMiddle).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewCovidReprotTableRight).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )
        findViewById<View>(R.id.viewCovidReprotTableBottom).setBackgroundColor(
            resources.getColor(
                R.color.colorWhite
            )
        )

        findViewById<View>(R.id.viewCovidRecord).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowportName).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewConvention).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowportType).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowChildPassportNumber).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowSeatNbr).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewProtocol).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<View>(R.id.viewBelowCaseId).setBackgroundColor(resources.getColor(R.color.colorWhite))

        // Swaps the form logo for its dark variant before the status bar is switched to dark.
        findViewById<ImageView>(R.id.ivFormLogo).setImageResource(R.drawable.dark_mode_logo)
        Alert.setStatusBarColorDarkMode(this)
    }

    override fun onResume() {
        super.onResume()
        // The theme is applied on every resume, so a mode change made on another screen takes
        // effect on return. Only the exact LIGHT_MODE value picks light, and any other stored
        // value, including none, picks dark.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registered in onResume and removed in onPause, so the receiver listens only while the
        // screen is in the foreground.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(internetConnectionReceiver)
    }
}
