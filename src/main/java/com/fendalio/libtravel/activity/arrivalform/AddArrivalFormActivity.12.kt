package com.fendalio.libtravel.activity.arrivalform

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.hbb20.CountryCodePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.retrofit.ApiInterface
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
import java.io.File

/**
 * Screen for creating or editing an arrival screening form. It sends the form as multipart text
 * parts plus a signature file and, when provided, a vaccine certificate file.
 */
class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    private val context = this
    lateinit var prefManager: PrefManager
    private var arrivalSymptomModelList = ArrayList<ArrivalSymptomModel>()
    private var symptoms: String = ""
    private var countryArrayString: String = ""
    private var countryId: String = ""
    private var cityId: String = ""
    /**
     * Sent as the order status. It stays "Pending" unless something else in this class changes it
     * before submission.
     */
    private var paymentStatus: String = "Pending"
    private var paymentReferenceID: String = ""
    private var totalPaymentAmount: Int = 0
    /**
     * 1 selects the vaccinated request variants and the vaccine fields. Any other value sends none
     * of them.
     */
    private var covidVaccineInjcted: Int = 0
    /**
     * Kept as the text "0" or "1" because it is sent as is and compared with "1" after an update.
     */
    private var isExemptTraveler: String = "0"
    private var parent_covid_date: String = ""
    private var parent_covid_image: String = ""
    private var vaccineCertificatePath: String = ""
    private var file: File? = null
    private var covidVaccineFile: File? = null
    private var covidVaccinePart: MultipartBody.Part? = null
    private var yellowFeverRequestBody: RequestBody? = null
    private var vaccineNameRequestBody: RequestBody? = null
    private var vaccineCountryRequestBody: RequestBody? = null
    private var vaccineDateRequestBody: RequestBody? = null
    private var apiServices: ApiInterface? = null
    /**
     * Holds the last request built by addForm. It is replaced on every submission.
     */
    private var call: Call<ResponseBody>? = null

    /*medical information variables*/
    private var conventionId: String = ""
    private var conventionStatus: String = ""
    private var conventionaPhysicianName: String = ""
    private var conventionaPhysicianEmailAddress: String = ""
    private var conventionaPhysicianContactNumber: String = ""
    private var conventionaMedicationAllergies: String = ""
    private var conventionaFoodAllergies: String = ""
    private var conventionaOtherAllergies: String = ""
    private var conventionaCurrentMedications: String = ""
    private var facilityId: String = ""
    private var facilityPackageId: String = ""
    private var isYellowVaccineInjcted: Boolean = false


    // Collects the form values into multipart bodies and submits a new or an updated arrival screening.
    private fun addForm() {
        // The progress dialog stays up until onResponse or onFailure dismisses it.
        Alert.showProgressDialog(context)
        // symptoms and countryArrayString are fields. Clearing them here stops a second submission
        // from appending to the text built by the first.
        symptoms = ""
        countryArrayString = ""
        val countryJsonArray = JSONArray()
        for (position in 0 until getCountryList().size) {
            val countryObject = JSONObject()
            countryObject.put("visited_country_name", getCountryList()[position].countryName)
            countryObject.put("visited_country_arrival_date", getCountryList()[position].arrivalDate)
            countryObject.put("visited_country_departure_date", getCountryList()[position].departureDate)
            countryJsonArray.put(countryObject)
        }
        // With no visited countries, countryArrayString stays an empty string. The server then
        // receives "" rather than "[]".
        if (countryJsonArray.length() != 0) {
            countryArrayString = countryJsonArray.toString()
        }
        // Every child is sent, selected or not. The isSelected flag, "1" or "0", tells the server
        // which children travel. Both branches write the same keys.
        val child_array = JSONArray()
        for (position in 0 until getChildList().size) {
            if (getChildList()[position].isSelected) {
                val childObject = JSONObject()
                childObject.put("child_id", getChildList()[position].child_user_id)
                childObject.put("child_passport_no", getChildList()[position].child_passport_number)
                childObject.put("child_gender", getChildList()[position].childGender)
                childObject.put("child_name", getChildList()[position].child_name)
                childObject.put("child_dob", getChildList()[position].childDob)
                childObject.put("isSelected", "1")
                child_array.put(childObject)
            } else {
                val childObject = JSONObject()
                childObject.put("child_id", getChildList()[position].child_user_id)
                childObject.put("child_passport_no", getChildList()[position].child_passport_number)
                childObject.put("isSelected", "0")
                childObject.put("child_gender", getChildList()[position].childGender)
                childObject.put("child_name", getChildList()[position].child_name)
                childObject.put("child_dob", getChildList()[position].childDob)
                child_array.put(childObject)
            }
        }
        // The medical-information fields are sent on every request. Fields that were never filled
        // go as empty text parts rather than being left out.
        val modify_travelerRequestBody =
            conventionId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val is_modify_traveler_readRequestBody =
            conventionStatus.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val modify_traveler_nameRequestBody =
            conventionaPhysicianName.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_traveler_emailRequestBody =
            conventionaPhysicianEmailAddress.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_traveler_contactRequestBody =
            conventionaPhysicianContactNumber.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_conventionaMedicationAllergiesRequestBody =
            conventionaMedicationAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_conventionaFoodAllergiesRequestBody =
            conventionaFoodAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_conventionaOtherAllergiesRequestBody =
            conventionaOtherAllergies.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_conventionaCurrentMedicationsRequestBody =
            conventionaCurrentMedications.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val modify_facilityIdRequestBody =
            facilityId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val modify_facilityPackageIdRequestBody =
            facilityPackageId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // Copies the COVID test image and date onto the child whose id matches a result's user_id.
        // The break makes the first matching result win. Children with no match get neither key.
        for (i in 0 until child_array.length()) {
            for (j in 0 until getParentChildCovidResultList().size) {
                // getString coerces a non-string child_id to text, so a numeric id still compares
                // against user_id as a string.
                if (child_array.getJSONObject(i).getString("child_id") == getParentChildCovidResultList()[j].user_id) {
                    child_array.getJSONObject(i)
                        .put("child_covid_image", getParentChildCovidResultList()[j].fileName)
                    child_array.getJSONObject(i).put("child_covid_date", getParentChildCovidResultList()[j].testDate)
                    break
                }
            }
        }
        // Each selected title is followed by a comma. For example, "Fever" and "Cough" give
        // "Fever,Cough,".
        for (index in 0 until arrivalSymptomModelList.size) {
            if (arrivalSymptomModelList[index].isSelected) {
                symptoms += arrivalSymptomModelList[index].title + ","
            }
        }
        // With nothing selected the server receives "No" instead of an empty value.
        if (symptoms.isEmpty()) {
            symptoms = "No"
        }
        if (symptoms.equals("None of the Above", ignoreCase = true)) {
            symptoms = "No"
        } else {
            symptoms = removeLastChar(symptoms)
                .toString()
        }
        // This local copy shadows the file field. The signature body is built only when a file is
        // present.
        var file: File? = this.file
        var signatureFileRequestBody: RequestBody? = null
        if (file != null) {
            signatureFileRequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        }
        // MultipartBody.Part is used to send also the actual file name
            setPart(
                MultipartBody.Part.createFormData(
                    "signature",
                    getFile()!!.name,
                    signatureFileRequestBody!!
                )
            )
        // add another part within the multipart request
        val user_idRequestBody =
            getPrefManager().getPreferenceData("user_id")
                .toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val passport_noRequestBody =
            findViewById<EditText>(R.id.etPassportNbr).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The Liberian contact is the code shown in tvLiberiaCountryCode joined directly to the
        // typed number. For example, "+44" and "7700900123" give "+447700900123".
        val contact1RequestBody = (
            findViewById<TextView>(R.id.tvLiberiaCountryCode).text.toString().trim() +
                findViewById<EditText>(R.id.etContactLiberiaNbr).text.toString()
                    .trim()
            ).toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The home country code is sent on its own and also prefixed to contact2 below. The server
        // therefore receives it twice.
        val countrycodemobileRequestBody =
            findViewById<TextView>(R.id.tvHomeCountryCode).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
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
        // The next-of-kin code comes from the picker with its plus sign. It is sent both alone and
        // prefixed to the kin phone number.
        val kinCountryCodePhnRequestBody =
            findViewById<CountryCodePicker>(R.id.ccpNextOfKin).selectedCountryCodeWithPlus
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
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
        val nameOfSeaRequestBody =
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
        // Includes unselected children as well. Each child carries its own isSelected flag.
        val childerInfoRequestBody =
            child_array.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val isTransitRequestBody =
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
        // The amount is sent as a plain decimal string, for example 25 becomes "25".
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
        val fillingDateRequestBody =
            parent_covid_date.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        val caseIdRequestBody =
            findViewById<EditText>(R.id.etCaseId).text.toString().trim()
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())

        // The vaccine bodies are fields, not locals, and are only rebuilt when covidVaccineInjcted
        // is 1. The !! uses on them in the vaccinated branches depend on this block having run
        // first.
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

            // covidVaccinePart keeps its previous value when no file is selected. A part built in
            // an earlier call is then resent as it was.
            if (covidVaccineFile != null) {
                val vaccineCertificateFileRequestBody =
                    covidVaccineFile!!.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                // MultipartBody.Part is used to send also the actual file name
                covidVaccinePart =
                    MultipartBody.Part.createFormData(
                        "vaccine_certificate",
                        getCovidVaccineFile()!!.name,
                        vaccineCertificateFileRequestBody
                    )
            }
        }

        // The yellow fever answer is sent as the text "1" or "0", never as a boolean.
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

        // A missing "isUpdate" extra makes getStringExtra return null. Kotlin's nullable
        // String.equals then yields false, so the form is created rather than updated. Only "yes",
        // in any letter case, takes the update path.
        if (getIntent().getStringExtra("isUpdate").equals("yes", ignoreCase = true)) {
            val arrivalIDRequestBody =
                getAllArrivalFormModel().arrival_id.toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull()
                )
            if (covidVaccineInjcted == 1) {
                // An update sends one of three endpoints. Vaccinated with a stored certificate
                // path and no new file selects the endpoint without an image. Any other vaccinated
                // case includes covidVaccinePart, so that part must already be set. A traveler who
                // is not vaccinated goes to updateArrivalScreening, which sends no vaccine fields
                // at all.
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
                        nameOfSeaRequestBody,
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
                        isTransitRequestBody,
                        amountRequestBody,
                        parentcovidimageRequestBody,
                        fillingDateRequestBody,
                        modify_travelerRequestBody,
                        is_modify_traveler_readRequestBody,
                        modify_traveler_nameRequestBody,
                        modify_traveler_emailRequestBody,
                        modify_traveler_contactRequestBody,
                        modify_conventionaMedicationAllergiesRequestBody,
                        modify_conventionaFoodAllergiesRequestBody,
                        modify_conventionaOtherAllergiesRequestBody,
                        modify_conventionaCurrentMedicationsRequestBody,
                        modify_facilityIdRequestBody,
                        modify_facilityPackageIdRequestBody,
                        caseIdRequestBody,
                        getPart()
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
                        nameOfSeaRequestBody,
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
                        isTransitRequestBody,
                        amountRequestBody,
                        parentcovidimageRequestBody,
                        fillingDateRequestBody,
                        modify_travelerRequestBody,
                        is_modify_traveler_readRequestBody,
                        modify_traveler_nameRequestBody,
                        modify_traveler_emailRequestBody,
                        modify_traveler_contactRequestBody,
                        modify_conventionaMedicationAllergiesRequestBody,
                        modify_conventionaFoodAllergiesRequestBody,
                        modify_conventionaOtherAllergiesRequestBody,
                        modify_conventionaCurrentMedicationsRequestBody,
                        modify_facilityIdRequestBody,
                        modify_facilityPackageIdRequestBody,
                        caseIdRequestBody,
                        getPart(),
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
                    nameOfSeaRequestBody,
                    transitCountryRequestBody,
                    arrivalCountryRequestBody,
                    symptomsRequestBody,
                    covidVaccineInjctedRequestBody,
                    yellowFeverRequestBody!!,
                    childerInfoRequestBody,
                    orderStatusRequestBody,
                    trxRequestBody,
                    isTransitRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    fillingDateRequestBody,
                    modify_travelerRequestBody,
                    is_modify_traveler_readRequestBody,
                    modify_traveler_nameRequestBody,
                    modify_traveler_emailRequestBody,
                    modify_traveler_contactRequestBody,
                    modify_conventionaMedicationAllergiesRequestBody,
                    modify_conventionaFoodAllergiesRequestBody,
                    modify_conventionaOtherAllergiesRequestBody,
                    modify_conventionaCurrentMedicationsRequestBody,
                    modify_facilityIdRequestBody,
                    modify_facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    getPart()
                )
            }

            // When apiServices is null, call is set to null and nothing is enqueued. The progress
            // dialog opened at the start is then only closed by the callbacks, which never run in
            // that case.
            if (call != null) {
                call!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        Alert.dismissDialog()
                        // The reply is parsed as a JSON object. A null body turns into the text
                        // "null", and that text, or a missing "Update Arrival Screening" key,
                        // throws JSONException here.
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        Alert.showLog("UpdateResponse", jsonObject.toString())
                        val Object = JSONObject(jsonObject.getJSONObject("Update Arrival Screening").toString())
                        Alert.showLog("JsonObject", Object.toString())
                        // Android's getString coerces values, so both a JSON boolean false and the
                        // string "false" count as success.
                        if (Object.getString("error") == "false") {
                            if (Object.has("case_id")) {
                                prefManager.setPreferenceData("user_case_id", Object.getString("case_id"))
                            }
                            // The stored passport number is written only when none exists yet, so
                            // an earlier value is never overwritten by the form.
                            val oldTravelerPassportNo = prefManager.getPreferenceData("user_passportno")
                            if (oldTravelerPassportNo.isNullOrEmpty()) {
                                prefManager.setPreferenceData("user_passportno", findViewById<EditText>(R.id.etPassportNbr).text.toString().trim())
                            }
                            // Stored child entries are matched to the form's children by name, not
                            // by id. Each stored entry takes the passport number of the first
                            // child with the same name. Entries with no match keep their old
                            // value.
                            for (i in 0 until getChildJSONArray().length()) {
                                for (j in 0 until getChildList().size) {
                                    if (getChildJSONArray().getJSONObject(i).getString("name") == getChildList()[j].child_name) {
                                        getChildJSONArray().getJSONObject(i)
                                            .put("passport_number", getChildList()[j].child_passport_number)
                                        break
                                    }
                                }
                            }
                            // An exempt traveler ("1") finishes without payment. Everyone else
                            // goes to the payment dialog using the arrival_id of the form being
                            // edited. Unlike the create path, this branch does not write the child
                            // array back to preferences.
                            if (isExemptTraveler() == "1") {
                                showFinishFormDialog(Object.getString("message"))
                            } else {
                                showPaymentDialog(false, getAllArrivalFormModel().arrival_id, Object.getString("message"))
                            }
                        } else {
                            Alert.showErrorAlertDialog(
                                getContext(),
                                Object.getString("message")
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
                    nameOfSeaRequestBody,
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
                    isTransitRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    fillingDateRequestBody,
                    modify_travelerRequestBody,
                    is_modify_traveler_readRequestBody,
                    modify_traveler_nameRequestBody,
                    modify_traveler_emailRequestBody,
                    modify_traveler_contactRequestBody,
                    modify_conventionaMedicationAllergiesRequestBody,
                    modify_conventionaFoodAllergiesRequestBody,
                    modify_conventionaOtherAllergiesRequestBody,
                    modify_conventionaCurrentMedicationsRequestBody,
                    modify_facilityIdRequestBody,
                    modify_facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    getPart(),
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
                    nameOfSeaRequestBody,
                    transitCountryRequestBody,
                    arrivalCountryRequestBody,
                    symptomsRequestBody,
                    covidVaccineInjctedRequestBody,
                    yellowFeverRequestBody!!,
                    childerInfoRequestBody,
                    orderStatusRequestBody,
                    trxRequestBody,
                    isTransitRequestBody,
                    amountRequestBody,
                    parentcovidimageRequestBody,
                    fillingDateRequestBody,
                    modify_travelerRequestBody,
                    is_modify_traveler_readRequestBody,
                    modify_traveler_nameRequestBody,
                    modify_traveler_emailRequestBody,
                    modify_traveler_contactRequestBody,
                    modify_conventionaMedicationAllergiesRequestBody,
                    modify_conventionaFoodAllergiesRequestBody,
                    modify_conventionaOtherAllergiesRequestBody,
                    modify_conventionaCurrentMedicationsRequestBody,
                    modify_facilityIdRequestBody,
                    modify_facilityPackageIdRequestBody,
                    caseIdRequestBody,
                    getPart()
                )
            }

            if (call != null) {
                call!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        Alert.dismissDialog()
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        Alert.showLog("JsonObject", jsonObject.toString())
                        // The create reply is wrapped under "arrival_screening", not "Update
                        // Arrival Screening". The new arrival_id comes from this object and is
                        // passed to the payment dialog.
                        val Object = JSONObject(jsonObject.getJSONObject("arrival_screening").toString())
                        if (Object.getString("error") == "false") {
                            if (Object.has("case_id")) {
                                prefManager.setPreferenceData("user_case_id", Object.getString("case_id"))
                            }
                            val oldTravelerPassportNo = prefManager.getPreferenceData("user_passportno")
                            if (oldTravelerPassportNo.isNullOrEmpty()) {
                                prefManager.setPreferenceData("user_passportno", findViewById<EditText>(R.id.etPassportNbr).text.toString().trim())
                            }
                            for (i in 0 until getChildJSONArray().length()) {
                                for (j in 0 until getChildList().size) {
                                    if (getChildJSONArray().getJSONObject(i).getString("name") == getChildList()[j].child_name) {
                                        getChildJSONArray().getJSONObject(i)
                                            .put("passport_number", getChildList()[j].child_passport_number)
                                        break
                                    }
                                }
                            }
                            // Saves the child array, with the passport numbers updated above, so
                            // later screens read the current values.
                            prefManager.setPreferenceData("child_array", getChildJSONArray().toString())
                            showPaymentDialog(
                                false,
                                Object.getString("arrival_id"),
                                Object.getString("message")
                            )
                        } else {
                            Alert.showErrorAlertDialog(
                                getContext(),
                                Object.getString("message")
                            )
                        }
                    }

                    // Network or conversion failures end here. The dialog is closed and only a
                    // generic message is shown to the user.
                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        Alert.dismissDialog()
                        Alert.showLog("onFailure", "---->" + t!!.localizedMessage)
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                })
            }
        }
    }


}
