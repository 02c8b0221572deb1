/*
 * Shows one filled immigration form, passed in through the launching Intent, as a read-only page
 * and lets the user open the editing screen with the same data. onCreate inflates the layout and
 * calls initView, which builds the connectivity receiver and preference manager, wires the back
 * and edit clicks, then reads the "immigrationForm" extra and fills every field through setData.
 * Each onResume re-applies light or dark colours from the stored mode and registers the receiver,
 * and onPause unregisters it, so the two calls stay paired for every visible period. The edit
 * control hands the form's getImmigrationData to ImmigrationForm through resultLauncher.
 */
package com.fendalio.libtravel.activity.immigrationForm

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.GetFilledImmigrationFormModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, serves both
 * toolbar controls registered in setClickListener.
 */
class ShowImmigrationFormDetail : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the activity itself; it is used as the Context for ModePrefManager and for the edit
     * Intent, and only stores the reference at construction, before onCreate runs.
     */
    var context: Context = this@ShowImmigrationFormDetail
    /**
     * Assigned in initView; onResume reads it, which is safe because onCreate always completes
     * before the first onResume.
     */
    lateinit var modePrefManager: ModePrefManager
    /**
     * Created once in initView and registered/unregistered on every resume/pause, so the same
     * instance must be passed to both calls.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    /**
     * Set in getIntentData and read by setData and by the edit branch of onClick; touching it
     * before onCreate throws an uninitialized-property error.
     */
    lateinit var getImmigrationFormModel :GetFilledImmigrationFormModel
    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; registering later throws IllegalStateException.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            // Result of the edit screen is not used
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, since every findViewById call that follows
        // depends on it.
        setContentView(R.layout.show_immigration_form_detail)
        initView()
    }

    /**
     * Order matters: the receiver and preference manager must exist before onResume, and listeners
     * and data are bound after the title so the screen is complete when first drawn.
     */
    private fun initView() {
        internetConnectionReceiver = InternetConnectionReceiver()
        modePrefManager = ModePrefManager(context)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.immigration_form_details)
        // Forces the edit control visible so the llEdit branch of onClick can be reached, whatever
        // the layout's own default is.
        findViewById<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
        setClickListener()
        getIntentData()
    }

    private fun getIntentData(){
        // The caller must put a GetFilledImmigrationFormModel under this key; if the extra is
        // missing or of another type the cast fails and the activity crashes during onCreate.
        getImmigrationFormModel = intent.getSerializableExtra("immigrationForm") as GetFilledImmigrationFormModel
        setData()
    }

    /**
     * Every read goes through getImmigrationData!!, so a model whose inner data is null throws on
     * the first access. Each two-option pair puts the check image on exactly one side and leaves
     * the other as the layout draws it.
     */
    private fun setData(){
        // Compared ignoring case: "arrival" or "ARRIVAL" marks the arrival image, while any other
        // value, such as "Transit", marks the departure image.
        if (getImmigrationFormModel.getImmigrationData!!.arrivalDeparture.equals("Arrival",true)){
            findViewById<ImageView>(R.id.ivImmigrationFormArrival).setImageResource(R.drawable.ic_check)
        }else{
            findViewById<ImageView>(R.id.ivImmigrationFormDeparute).setImageResource(R.drawable.ic_check)
        }
        // Compared against the localized male string, so the stored value must match that
        // resource's text in the current locale, ignoring case; anything else marks female.
        if (getImmigrationFormModel.getImmigrationData!!.gender.equals(getString(R.string.male),true)){
            findViewById<ImageView>(R.id.ivImmigrationFormMale).setImageResource(R.drawable.ic_check)
        }else{
            findViewById<ImageView>(R.id.ivImmigrationFormFemale).setImageResource(R.drawable.ic_check)
        }
        // Same rule with the localized yes string: a case-insensitive match marks the yes image,
        // and every other value marks no.
        if (getImmigrationFormModel.getImmigrationData!!.commercialGoodsToDeclare.equals(getString(R.string.yes),true)){
            findViewById<ImageView>(R.id.ivImmigrationYesGoods).setImageResource(R.drawable.ic_check)
        }else{
            findViewById<ImageView>(R.id.ivImmigrationNoGoods).setImageResource(R.drawable.ic_check)
        }
        // The currency pair follows the commercial-goods rule exactly.
        if (getImmigrationFormModel.getImmigrationData!!.currencyToDeclare.equals(getString(R.string.yes),true)){
            findViewById<ImageView>(R.id.ivImmigrationYesCurrency).setImageResource(R.drawable.ic_check)
        }else{
            findViewById<ImageView>(R.id.ivImmigrationNoCurrency).setImageResource(R.drawable.ic_check)
        }
        findViewById<TextView>(R.id.tvImmigrationFormName).text = getImmigrationFormModel.getImmigrationData!!.familyName
        findViewById<TextView>(R.id.tvImmigrationFormFName).text = getImmigrationFormModel.getImmigrationData!!.firstName
        findViewById<TextView>(R.id.tvImmigrationFormMname).text = getImmigrationFormModel.getImmigrationData!!.middleName
        // Place and date are joined with one space, so place "Paris" and date "D" show as "Paris
        // D"; a null on either side would print as the text null.
        findViewById<TextView>(R.id.tvImmigrationFormPlaceDob).text = getImmigrationFormModel.getImmigrationData!!.placeOfBirth.toString() + " " + getImmigrationFormModel.getImmigrationData!!.dateOfBirth
        findViewById<TextView>(R.id.tvImmigrationFormNationalityImmigration).text = getImmigrationFormModel.getImmigrationData!!.nationality
        findViewById<TextView>(R.id.tvImmigrationFormPassportNbr).text = getImmigrationFormModel.getImmigrationData!!.passportNo
        findViewById<TextView>(R.id.tvImmigrationFormPassportNbr).text = getImmigrationFormModel.getImmigrationData!!.passportNo
        // Built the same way as the birth line: place of issue, one space, then date of issue.
        findViewById<TextView>(R.id.tvImmigrationFormPlaceOfIssueDate).text = getImmigrationFormModel.getImmigrationData!!.placeOfIssue.toString() + " " + getImmigrationFormModel.getImmigrationData!!.dateOfIssue
        findViewById<TextView>(R.id.tvImmigrationFormOccupation).text = getImmigrationFormModel.getImmigrationData!!.occupation
        findViewById<TextView>(R.id.tvImmigrationFormPortEmbarkation).text = getImmigrationFormModel.getImmigrationData!!.portOfEmbarkation
        findViewById<TextView>(R.id.tvImmigrationFormFlightVehicleNbr).text = getImmigrationFormModel.getImmigrationData!!.flightVesselVehicleNo
        findViewById<TextView>(R.id.tvImmigrationFormAddressInLiberia).text = getImmigrationFormModel.getImmigrationData!!.addressInLibera
        findViewById<TextView>(R.id.tvImmigrationFormLiberiaCountryCode).text = getImmigrationFormModel.getImmigrationData!!.telephoneNoLiberia
        findViewById<TextView>(R.id.tvCountryOfResidence).text = getImmigrationFormModel.getImmigrationData!!.countryOfCurrentResidence
        findViewById<TextView>(R.id.tvImmigrationlengthOfStay).text = getImmigrationFormModel.getImmigrationData!!.lengthOfStayInLibera
        findViewById<TextView>(R.id.tvImmigrationPurpose).text = getImmigrationFormModel.getImmigrationData!!.purposeOfVisit
        // children!! throws if the list is null; an empty list takes the else branch and hides the
        // whole child section.
        if (getImmigrationFormModel.getImmigrationData!!.children!!.size>0){
            findViewById<LinearLayout>(R.id.llImmigrationChildDetail).visibility = View.VISIBLE
            // Accumulates one "name:passport" line per child, so two children A/P1 and B/P2 give
            // "A:P1\nB:P2\n", ending in a trailing newline.
            var childDetail = ""
            for (i in 0 until getImmigrationFormModel.getImmigrationData!!.children!!.size){
                childDetail += getImmigrationFormModel.getImmigrationData!!.children!![i].childName.toString() + ":" + getImmigrationFormModel.getImmigrationData!!.children!![i].childPassportNo + "\n"
            }
            findViewById<TextView>(R.id.tvImmigrationChildDetails).text = childDetail
        }else{
            findViewById<LinearLayout>(R.id.llImmigrationChildDetail).visibility = View.GONE
        }
        // Only an exactly empty permit value hides the officer section; any other value, even
        // whitespace, fills the permit, place-of-issue and remarks fields.
        if (!getImmigrationFormModel.getImmigrationData!!.visaTypeResidentPermit.equals("")){
            findViewById<TextView>(R.id.tvVisaPermit).text = getImmigrationFormModel.getImmigrationData!!.visaTypeResidentPermit
            findViewById<TextView>(R.id.tvVisaPlaceOfIssue).text = getImmigrationFormModel.getImmigrationData!!.placeOfIssueOfficer
            findViewById<TextView>(R.id.tvVisaRemarks).text = getImmigrationFormModel.getImmigrationData!!.remarks
        }else{
            findViewById<LinearLayout>(R.id.llImmigrationOfficer).visibility = View.GONE
        }
    }

    /**
     * Both controls route to this activity's onClick, which tells them apart by id.
     */
    private fun setClickListener() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llEdit).setOnClickListener(this)
    }

    /**
     * The mode is read again on every resume, so a change made on another screen takes effect when
     * the user returns here.
     */
    override fun onResume() {
        super.onResume()
        // Any stored value not equal to Constants.LIGHT_MODE, including a missing one, selects
        // dark mode.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
                .equals(Constants.LIGHT_MODE)
        ) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registered here and unregistered in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so these two calls must stay paired.
        registerReceiver(
            internetConnectionReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    private fun setStatusBarColorDarkMode() {
        // The system-bar-backgrounds flag must be set and translucent status cleared, otherwise
        // the statusBarColor assignment below has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorToolbarDark)
    }

    private fun setStatusBarColorLightMode() {
        // Same window flags as the dark variant, differing only in the colour resource applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorAccent)
    }

    /**
     * Light mode sets only the toolbar, page background and status bar; text colours are left as
     * the layout defines them.
     */
    private fun setLightMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llImmigrationDetailMain).setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        setStatusBarColorLightMode()
    }

    /**
     * Dark mode recolours the toolbar, page background and status bar, swaps the logo drawable,
     * and turns the titles and values listed below white so they stay readable on the darker
     * background.
     */
    private fun setDarkMode() {
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        // colorAccent serves as the toolbar colour in light mode but as the page background here.
        findViewById<LinearLayout>(R.id.llImmigrationDetailMain).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvImmigrationServiceTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.ivImmigrationsLogo).setImageResource(R.drawable.immigration_dark_mode)
        findViewById<TextView>(R.id.tvImmigrationFormMinistryOfJusticeTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationEmbarkationTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormArrival).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormDeparture).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmiFormFamilyNameTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFirstNameTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormFName).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormMiddleNameTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormNationalityImmigration).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPassportNumberTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPlaceOfIssueDate).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPassportNbr).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationPurpose).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationChildDetails).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaPermitTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationOfficerDetailTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaPermit).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaPlaceOfIssueTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaPlaceOfIssue).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaRemarksTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvVisaRemarks).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormMname).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormSexTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormMale).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormFemale).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPlaceBirthTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPlaceDob).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormNationalityTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPlaceOfIssueTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormOccupationTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormOccupation).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPortOfEmbarkDisEmbarkTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormPortEmbarkation).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormFlightVesselTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormFlightVehicleNbr).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormAddressLiberiaTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormAddressInLiberia).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationTelephoneNoLiberiaTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormLiberiaCountryCode).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationCountryCurrentTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvCountryOfResidence).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationLengthStayTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationlengthOfStay).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationDeclarationGoodsCurrencyTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationCommercialGoodsTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationYesGoods).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationNoGoods).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationCurrencyTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationYesCurrency).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationNoCurrency).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationPurposeOfVisit).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationChildDetailsTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvImmigrationFormName).setTextColor(resources.getColor(R.color.colorWhite))
        setStatusBarColorDarkMode()
    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> {
                onBackPressed()
            }
            R.id.llEdit -> {
                // Sends only the inner getImmigrationData object under the same "immigrationForm"
                // key, so the edit screen receives a different type under that key than this
                // screen reads in getIntentData.
                val intent = Intent(context, ImmigrationForm::class.java)
                    .putExtra("immigrationForm",getImmigrationFormModel.getImmigrationData)
                    // setData runs only from getIntentData during onCreate, so after editing this
                    // screen keeps showing the values it loaded when it was created.
                    resultLauncher.launch(intent)
            }
        }
    }
}
