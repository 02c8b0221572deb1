package com.fendalio.libtravel.activity.arrivalform

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.hbb20.CountryCodePicker
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.AddCountryModel
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.localCountryList
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that loads a saved arrival form from the server and fills every field, toggle and list
 * from it.
 */
class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {


    //region Global
///////////////////////////////////// START DECLARATION  ////////////////////////////////////////////

    var context: AddArrivalFormActivity = this@AddArrivalFormActivity

    /**
     * These lists must be initialised before getFormDetails runs, or the add calls in the response
     * handler throw UninitializedPropertyAccessException.
     */
    lateinit var childList: ArrayList<ChildArrivalFormModel>
    lateinit var countryList: ArrayList<AddCountryModel>
    lateinit var parentChildCovidResultList: ArrayList<UploadCovidReportModel>

    // Form details and Payment Global
    private var packagePerPersonPrice: Int = 0
    /**
     * Only one of packagePerPersonPrice and packagePrice is set from a facility response. The
     * other keeps its starting value of 0.
     */
    private var packagePrice: Int = 0

    private var apiServices: ApiInterface? = null

    // API Interface call Global
    private var call: Call<ResponseBody>? = null

    private var jsonArray = JSONArray()

    // Uploading Multiple File Api Global
    private var list = ArrayList<MultipartBody.Part>()
    /**
     * Stays empty unless the convention answer is yes. An empty name keeps the convention detail
     * panel hidden.
     */
    var conventionaPhysicianName = ""
    private var facilityPackageId = ""
    private var facilityId = ""


    ///////////////////////////////////// END DECLARATION  //////////////////////////////////////////

    //endregion Global

    //region Form Details
    private fun getFormDetails() {
        Alert.showProgressDialog(context)

        // The call is kept in a field. When apiServices is null, call stays null and nothing is
        // enqueued.
        call = apiServices?.getFormDetails(
            prefManager.getPreferenceData("user_id"),
            allArrivalFormModel.arrival_id
        )
        call?.enqueue(object : Callback<ResponseBody> {
            // Retrofit only calls onFailure for network or conversion failures. HTTP error
            // statuses arrive in onResponse.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // throws below.
                    Alert.dismissDialog()
                    // Retrofit returns a null body for non-2xx responses. The !! then throws, and
                    // the catch below only logs it.
                    val data = response.body()!!.string()
                    val jsonObject = JSONObject(data)
                    Alert.showLog("FormDetails", jsonObject.toString())

                    // All fields sit under this object. The form is filled only when its "error"
                    // string equals "false", ignoring case. Any other value leaves the screen
                    // unchanged.
                    val jsonObj = jsonObject.getJSONObject("Get Arrival Screening")
                    if (jsonObj.getString("error").equals("false", ignoreCase = true)) {
                        // Perssonal Details
                        findViewById<EditText>(R.id.etPassportNbr).setText(jsonObj.getString("passport_no"))
                        // replace removes every occurrence of the dialing code in the number, not
                        // only a leading one.
                        findViewById<EditText>(R.id.etContactLiberiaNbr).setText(
                            jsonObj.getString("contact_num_LIB").replace(
                                getString(R.string.liberia_dialing_code), ""
                            )
                        )
                        // toInt throws NumberFormatException if the code is not plain digits, for
                        // example "+1". That ends the fill here, and fields set above keep their
                        // values.
                        findViewById<CountryCodePicker>(R.id.ccpNextOfKin).setCountryForPhoneCode(
                            jsonObj.getString("next_of_kin_country_code").toInt()
                        )
                        findViewById<EditText>(R.id.etFullAddress).setText(jsonObj.getString("full_address"))
                        findViewById<AutoCompleteTextView>(R.id.autoNationality).setText(jsonObj.getString("nationality"))
                        findViewById<EditText>(R.id.etOccupation).setText(jsonObj.getString("occupation"))
                        findViewById<EditText>(R.id.etSeatNbr).setText(jsonObj.getString("seat_no"))
                        findViewById<EditText>(R.id.etNextKinName).setText(jsonObj.getString("next_of_kin_name"))
                        findViewById<EditText>(R.id.etNextKinRelation).setText(jsonObj.getString("relation_with_kin"))
                        findViewById<EditText>(R.id.etNextKinPhn).setText(
                            jsonObj.getString("next_of_kin_phone").replace(
                                jsonObj.getString("next_of_kin_country_code"), ""
                            )
                        )
                        // case_id is optional. If it is present but empty, the text is cleared and
                        // the tested-before toggles keep their layout state.
                        if (jsonObj.has("case_id")) {
                            findViewById<EditText>(R.id.etCaseId).setText(jsonObj.getString("case_id"))
                            if (!jsonObj.getString("case_id").isNullOrEmpty()) {
                                findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_check)
                                findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_uncheck)
                                liberiaTravelledBefore = true
                                findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_check)
                                findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                                findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                                havingCaseId = true
                                findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.VISIBLE
                            }
                        }
                        // isNull is true both for a missing key and for a JSON null. The physician
                        // fields are read only when the answer matches R.string.yes.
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
                        if (!jsonObj.isNull("facility_detail")) {
                            val facilityDetails = jsonObj.getJSONObject("facility_detail")
                            if (facilityDetails.getString("facility_id").isNotEmpty()) {
                                facilityId = facilityDetails.getString("facility_id")
                                facilityPackageId = facilityDetails.getString("package_id")
                                countryName = jsonObj.getString("origin_country_name")
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvHighRiskProtocolDetail).text = "Hotel Name: ${facilityDetails.getString("facility_name")}\n" +
                                        "Address: ${facilityDetails.getString("facility_address")}\n" +
                                        "Price: ${facilityDetails.getString("package_name")}"
                                // A null per-person price means the package has one total price.
                                // Otherwise only the per-person price is stored.
                                if (facilityDetails.isNull("package_price_per_person")) {
                                    packagePrice = facilityDetails.getString("package_price").toInt()
                                } else {
                                    packagePerPersonPrice = facilityDetails.getString("package_price_per_person").toInt()

                                }
                            }
                        }

                        isExemptTraveler = jsonObj.getString("is_exempt_traveler")
                        checkExemptTravelerOrNot()

                        paymentStatus = jsonObj.getString("payment_status")
                        // After a successful payment, the checkbox is greyed and clicks are
                        // disabled. totalPaymentAmount is replaced only by a non-empty amount,
                        // while paymentReferenceID below is read whatever the status.
                        if (paymentStatus.equals("Successful", ignoreCase = true)) {
                            findViewById<ImageView>(R.id.ivCovidPaymentCheckBox).setColorFilter(resources.getColor(R.color.colorTextlightgrey))
                            setClickDisable()
                            if (!jsonObj.getString("payment_amount").isNullOrEmpty()) {
                                totalPaymentAmount = jsonObj.getString("payment_amount").toInt()
                            }
                        }
                        paymentReferenceID = jsonObj.getString("payment_reference_id")

                        // The code must be set on the TextView first, because the next statement
                        // reads it back to strip it from the home-country number.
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

                        // The city lists are appended to, not cleared, so running this twice
                        // duplicates cities. Every country entry with a matching id contributes
                        // its cities.
                        for (i in 0 until localCountryList.size) {
                            if (localCountryList[i].countryId == countryId) {
                                localCityDialogList.addAll(localCountryList[i].localCityModelList)
                                localCityDialogFullList.addAll(localCountryList[i].localCityModelList)
                            }
                        }

                        val symptoms = jsonObj.getString("symptoms")
                        // The split does no trimming. "Fever, Cough" yields " Cough", which
                        // matches no title. Symptoms not in the list keep whatever isSelected they
                        // already had.
                        val list = symptoms.split(",")
                        for (i in 0 until arrivalSymptomModelList.size) {
                            for (j in list.indices) {
                                if (arrivalSymptomModelList[i].title.equals(list[j], ignoreCase = true)) {
                                    arrivalSymptomModelList[i].isSelected = true
                                }
                            }
                        }
                        symptomAdapter.notifyDataSetChanged()

                        val transitCountry = jsonObj.getString("transit_country")
                        // An empty transit country selects "No". A non-empty one only fills the
                        // text and leaves the toggles as they were.
                        if (transitCountry.isNullOrEmpty()) {
                            findViewById<ImageView>(R.id.ivTransitNo).setImageResource(R.drawable.ic_check)
                            findViewById<ImageView>(R.id.ivTransitYes).setImageResource(R.drawable.ic_uncheck)
                            transitAnyCountrySelectedYes = false
                        } else {
                            findViewById<EditText>(R.id.etTransitCityCountry).setText(jsonObj.getString("transit_country"))
                        }
                        // Only the exact string "1" counts as vaccinated. Any other value leaves
                        // the vaccine section untouched.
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
                            yellowVaccineInjcted = true
                            findViewById<ImageView>(R.id.ivYvacinatedYes)?.setImageResource(R.drawable.ic_check)
                            findViewById<ImageView>(R.id.ivYvacinatedNo)?.setImageResource(R.drawable.ic_uncheck)
                        }
                        // The parent's entry goes first and is always flagged true. The !! throws
                        // if user_id or user_name is missing from preferences, which ends the
                        // fill.
                        parentChildCovidResultList.add(
                            UploadCovidReportModel(
                                prefManager.getPreferenceData("user_id")!!,
                                prefManager.getPreferenceData("user_name")!!,
                                jsonObj.getString("covid_report_image"),
                                jsonObj.getString("covid_test_date"), "", true
                            )
                        )
                        val childDetails = jsonObj.getJSONArray("children")
                        if (childDetails.length() != 0) {
                            for (i in 0 until childDetails.length()) {
                                // A child counts as already saved (flag true) only when "id" is
                                // present and non-empty. Otherwise both of its entries are flagged
                                // false.
                                if (!childDetails.getJSONObject(i).isNull("id") && !childDetails.getJSONObject(i).getString("id").isNullOrEmpty()) {
                                    // Each child adds one entry to both lists in the same order.
                                    // Starting from empty lists, child i is at childList[i] and at
                                    // parentChildCovidResultList[i + 1].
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
                        // visited_country_data arrives as a JSON array encoded in a string, so it
                        // is parsed a second time. An empty string adds no countries.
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
                        // These run only after every list above is filled, so the checks and
                        // adapters see the complete data.
                        checkEmptyPassportForChild()
                        checkChildPassportNumbersFilledOrnot()
                        setChildAdapter()
                        setCovidResultAdapter()
                        addCountryAdapter.notifyDataSetChanged()
                    }
                } catch (E: Exception) {
                    Alert.showLog("Exception", "--->" + E.localizedMessage)
                }
            }
        })
    }

    //endregion Form Details

}
