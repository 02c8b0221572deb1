package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.addchild.AddChildActivity
import com.fendalio.libtravel.model.AddCountryModel
import com.fendalio.libtravel.model.ArrivalSymptomModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.checkHealthFormConventionValidations
import com.fendalio.libtravel.utils.checkVaccinateValidations

// This file holds one section of the AddArrivalFormActivity class: the click handling for its
// screen controls. The members below are declared in other sections of the class and are used here:
//   val addCountryDialog: Dialog
//   val etCountryName: EditText
//   val etArrivalDate: TextView
//   val etDepartureDate: TextView
//   val countryList: ArrayList<AddCountryModel>
//   val addCountryAdapter: AddCountryAdapter
//   val childList: ArrayList<ChildArrivalFormModel>
//   val parentChildCovidResultList: ArrayList<UploadCovidReportModel>
//   fun checkCaseId()
//   fun showImagePickerOption()
//   fun addEditConventionHealthFormDetail()
//   fun openAddCountryDialog()
//   fun signaturePopUp()
//   fun showSelectCountryDialog(showDialogType: String)
//   fun showPaymentDialog(isFirstTimeOpened: Boolean, arrivalFormId: String, message: String)
class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {
    /**
     * Kept as the activity itself. Validation and alert helpers take it as their context argument.
     */
    private var context: AddArrivalFormActivity = this@AddArrivalFormActivity

    //Arrival form
    private var isTransitAnyCountrySelectedYes: Boolean =
        true    //true: Yes is Selected, False: No
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    private var isSubjectedToCovidTestChecked = false       //true: Yes is Selected, False: No
    private var isSymptomsYes: Boolean = false              //true: Yes is Selected, False: No
    private var arrivalSymptomModelList: ArrayList<ArrivalSymptomModel> = ArrayList()
    private var isTransitAnyCountryDataRequired = false
    private var isSymptomsDataRequired = false
    private var isLiberiaTravelledBefore = false            //true: Yes is Selected, False: No
    private var isHavingCaseId = false
    private var countryId: String = ""
    private var cityId: String = ""
    private var anyChildFieldEmpty: Boolean = false
    /**
     * Kept as an Int because checkVaccinateValidations takes it in that form.
     */
    private var covidVaccineInjcted: Int = 0      //1:true,0:false
    private var isYellowVaccineInjcted: Boolean = false
    /**
     * Kept as the string "1" or "0" because checkAddFormvalidations takes it in that form.
     */
    private var isExemptTraveler: String = "0"              //1:Yes is Selected, 0: No
    private var vaccineCertificatePath: String = ""
    private var isUploadCovidVaccineCertificate = false
    private var isPaymentEnabled = false
    private var conventionStatus = ""
    private var conventionaPhysicianName = ""
    private var conventionaPhysicianEmailAddress = ""
    private var conventionaPhysicianContactNumber = ""
    private var conventionaMedicationAllergies = ""
    private var conventionaFoodAllergies = ""
    private var conventionaOtherAllergies = ""
    private var conventionaCurrentMedications = ""

    //Health convention popup and its inputs
    private var addEditConventionPopup: Dialog? = null
    private var etConventionPhysicianName: EditText? = null
    private var etConventionEmailAddress: EditText? = null
    private var etConventionPhysicianContactNumber: EditText? = null
    private var etConventionMedicationsAllergies: EditText? = null
    private var etConventionFoodAllerg: EditText? = null
    private var etConventionOtherAllerg: EditText? = null
    private var etConventionCurrentMedications: EditText? = null

    /**
     * When false, the travelled-before and case-id toggles ignore taps entirely, though the
     * keyboard is still hidden.
     */
    private var isCaseIdEditable: Boolean = true
    override fun onClick(v: View) {
        when (v.id) {
            // The COVID test checkbox is turned off and the payment status hidden before the
            // add-child screen opens. The payment choice has to be made again after returning.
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

            // Choosing No clears the transit field before hiding it, so a later Yes shows an empty
            // field.
            R.id.llTransitNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivTransitYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivTransitNo).setImageResource(R.drawable.ic_check)
                findViewById<EditText>(R.id.etTransitCityCountry).setText("")
                findViewById<EditText>(R.id.etTransitCityCountry).visibility = View.GONE
                isTransitAnyCountrySelectedYes = false
            }

            // Symptom selection controls only whether the list is shown. Rows selected before
            // switching to No are still counted at submit.
            R.id.llSymptomsYes -> {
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

            R.id.llCaseIdYes -> {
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

            R.id.llDoNotRemember -> {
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

            R.id.llCaseIdNo -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivCaseIdYes).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivCaseIdNo).setImageResource(R.drawable.ic_uncheck)
                    findViewById<ImageView>(R.id.ivDoNotRemember).setImageResource(R.drawable.ic_uncheck)
                    isHavingCaseId = true
                    findViewById<LinearLayout>(R.id.llInputCaseId).visibility = View.VISIBLE
                }
            }

            // The exempt-traveler answer is kept as the string "1" or "0", not a boolean, and
            // passed unchanged to the form validation. Exempt travelers see the result upload list
            // instead of the mandatory-testing section.
            R.id.llExemptTravelerYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_uncheck)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),true)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),true)
                Alert.setViewVisibility(findViewById<LinearLayout>(R.id.llMandatoryTesting),false)
                isExemptTraveler="1"
            }

            // Non-exempt travelers get the mandatory-testing section back, and the result upload
            // list is hidden again.
            R.id.llExemptTravelerNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_check)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),false)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),false)
                Alert.setViewVisibility(findViewById<LinearLayout>(R.id.llMandatoryTesting),true)
                isExemptTraveler="0"
            }

            R.id.llCaseIdConfirmationYes -> {
                Alert.hideKeyBoard(this)
                if (isCaseIdEditable) {
                    findViewById<ImageView>(R.id.ivTestedBeforeYes).setImageResource(R.drawable.ic_check)
                    findViewById<ImageView>(R.id.ivTestedBeforeNo).setImageResource(R.drawable.ic_uncheck)
                    isLiberiaTravelledBefore = true
                    findViewById<LinearLayout>(R.id.llCaseIdConfirmation).visibility = View.VISIBLE
                }
            }

            // Answering No to the travelled-before question also resets the case-id section to its
            // starting state. That means the input is hidden and cleared, the middle option is
            // checked and isHavingCaseId is false. A later Yes then starts from that state.
            R.id.llCaseIdConfirmationNo -> {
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

            R.id.btSubmitConvention -> {
                Alert.hideKeyBoard(this)
                // The convention values are stored only after validation passes, and the popup is
                // dismissed last. A failed check leaves the popup open with its input as typed. If
                // an input field is null, ?.text.toString() gives the string "null", not an empty
                // string.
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
                    // The stored yes/no status is the localized string resource, not a boolean.
                    // Code that reads conventionStatus must compare it with the same resources.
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

            R.id.llConventionNo -> {
                Alert.hideKeyBoard(this)
                findViewById<TextView>(R.id.tvViewConventionDetail).visibility = View.GONE
                // Choosing No clears every stored convention value, so an earlier Yes leaves no
                // detail behind. The popup's EditTexts are not cleared here.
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

            R.id.tvSignAndSubmit -> {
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
                    true
                for (i in 0 until arrivalSymptomModelList.size) {
                    if (arrivalSymptomModelList[i].isSelected) {
                        isSymptomsDataRequired = false
                        break
                    }
                }

                // The && short-circuits, so the vaccine checks run only after the main form
                // passes. Each one gets v and context to report its own error.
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
                    // Only a non-empty case id goes through checkCaseId. This test is on the
                    // untrimmed text, while validation used the trimmed text. Every other passing
                    // submit goes straight to the signature popup.
                    if (isHavingCaseId && findViewById<EditText>(R.id.etCaseId).text.toString().isNotEmpty()) {
                        checkCaseId()
                    } else {
                        signaturePopUp()
                    }
                }
            }

            // The report answer changes only what is shown. No field records it here, so submit
            // validation cannot tell Yes from No through this handler.
            R.id.llCovidReportYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivCovidReportYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivCovidReportNo).setImageResource(R.drawable.ic_uncheck)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvSubCovidTest),false)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),true)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),true)

            }

            R.id.llCovidReportNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivCovidReportYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivCovidReportNo).setImageResource(R.drawable.ic_check)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvSubCovidTest),true)
                Alert.setViewVisibility(findViewById<TextView>(R.id.tvUploadCovidResultHeading),false)
                Alert.setViewVisibility(findViewById<RecyclerView>(R.id.rvCovidResult),false)
            }


            R.id.ivCloseAddCountryDialog -> addCountryDialog.dismiss()

            R.id.ivAddCountry -> openAddCountryDialog()

            // Vaccination is kept as 1 or 0, not a boolean, because checkVaccinateValidations
            // takes covidVaccineInjcted as an Int. The detail section is shown only for 1.
            R.id.llVacinatedYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivVacinatedYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivVacinatedNo).setImageResource(R.drawable.ic_uncheck)
                findViewById<LinearLayout>(R.id.llVacinateDetail).visibility = View.VISIBLE
                covidVaccineInjcted = 1
            }

            // Hiding the vaccine detail section does not clear its fields or
            // vaccineCertificatePath.
            R.id.llVacinatedNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivVacinatedYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivVacinatedNo).setImageResource(R.drawable.ic_check)
                findViewById<LinearLayout>(R.id.llVacinateDetail).visibility = View.GONE
                covidVaccineInjcted = 0
            }

            // The yellow vaccine answer is only recorded in the flag and icons. Submit validation
            // does not receive it.
            R.id.llYvacinatedYes -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivYvacinatedYes).setImageResource(R.drawable.ic_check)
                findViewById<ImageView>(R.id.ivYvacinatedNo).setImageResource(R.drawable.ic_uncheck)
                isYellowVaccineInjcted = true
            }

            R.id.llYvacinatedNo -> {
                Alert.hideKeyBoard(this)
                findViewById<ImageView>(R.id.ivYvacinatedYes).setImageResource(R.drawable.ic_uncheck)
                findViewById<ImageView>(R.id.ivYvacinatedNo).setImageResource(R.drawable.ic_check)
                isYellowVaccineInjcted = false
            }

            // The country entry is added only when name, arrival date and departure date all pass
            // validation. No duplicate check is made, so the same country can be added twice. The
            // trimmed values are read again from the fields for the new AddCountryModel.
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

                    // A full data-set refresh runs after each single insert, and the dialog closes
                    // only after the list is updated.
                    addCountryAdapter.notifyDataSetChanged()
                    addCountryDialog.dismiss()
                }

            R.id.llExemptCovid ->
                Alert.showInfoAlertDialog(context, getString(R.string.dotravel_date_format))

            R.id.ivArrivalDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.doarrival_date_format))

            R.id.ivDepartureDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.dodeparute_date_format))

            R.id.ivVacinateDate ->
                Alert.showInfoAlertDialog(context, getString(R.string.date_of_vaccination_format))

            R.id.ivBackArrow -> onBackPressed()

            // The select-country dialog is opened in the nationality mode, named by the localized
            // nationality string.
            R.id.etCountry -> {
                val showDialogType = getString(R.string.nationality)
                Alert.hideKeyBoard(this)
                showSelectCountryDialog(showDialogType)
            }

            // The flag is set before the permission check, so it is already true if the permission
            // request interrupts the flow. The picker opens here only when camera and storage
            // permissions are already granted.
            R.id.ivUploadVaccineCertficate -> {
                Alert.hideKeyBoard(this)
                isUploadCovidVaccineCertificate = true
                // Alert.strictMode() is called before the picker is shown, on every tap of this
                // button.
                Alert.strictMode()
                if (Alert.checkCameraStoragePermissions(context, this))
                    showImagePickerOption()
            }

            R.id.llAddDetials -> {
                Alert.hideKeyBoard(this)
                addEditConventionHealthFormDetail()
            }

            R.id.btnAddEditConvention -> addEditConventionHealthFormDetail()

            // The checkbox does nothing until a nationality is entered, and nothing while
            // isPaymentEnabled is false. The tint colour and isSubjectedToCovidTestChecked must be
            // changed together, because the tint is the only visible sign of the state.
            R.id.ivCovidPaymentCheckBox->{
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
                            // Checking opens the payment dialog as a first-time open, with an
                            // empty form id and message. Unchecking only hides the payment status.
                            showPaymentDialog(true, "", "")
                        }
                    }
                }else{
                    Alert.showSnackBar(v,getString(R.string.please_enter_your_nationality))
                }
            }
        }
    }
}
