/*
 * Shows the details of one health screening record that arrives in the launching intent. onCreate
 * inflates the layout and hands off to initView, which styles the section titles, wires the back
 * button, copies the model's fields into text views and then applies dark-mode colours. Every step
 * looks views up by id, so the layout has to be inflated before any of it runs. The medication
 * list appears in a RecyclerView only when the record has entries; otherwise that whole section is
 * hidden.
 */
package com.fendalio.libtravel.activity.arrivalform.healthForm

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.MedicationAdminAdapter
import com.fendalio.libtravel.activity.arrivalform.model.HealthFormScreeningModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

/**
 * Acts as its own click listener; the back row is the only view registered with it.
 */
class HealthFormListDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the activity itself, so the preference helpers and the medication adapter receive an
     * activity context.
     */
    var context:Context=this
    var prefManager: PrefManager?=null
    /**
     * Stays null until getSetIntentDataValues reads it from the intent, and stays null there too
     * if the extra is absent.
     */
    var healthFormScreeningModel:HealthFormScreeningModel?=null
    /**
     * Read only in setDarkMode, to decide whether the dark colour scheme is applied.
     */
    var modePrefManager:ModePrefManager? = null

    /**
     * setContentView must come before initView, because every findViewById in the helpers depends
     * on the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_form_listing_detail)
        initView()
    }

    /**
     * The preference helpers are built first, because setDarkMode, the last call here, reads
     * modePrefManager.
     */
    private fun initView() {
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)

        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = getString(R.string.health_form_Detail)

        // Only the section titles get the custom font; the value views keep the font set in the
        // layout.
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvPainLevelTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvLevelOfConsciousnessTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvLungSoundTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvBowelSoundTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvMedicationAdminisTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvIntravenousTitle))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvNotesTitleDetail))
        Alert.setTextViewFonts(context,findViewById<TextView>(R.id.tvClinicianDetail))

        setClickListener()
        // Values are bound before colours are applied. setDarkMode changes only colours, so the
        // text set here stays in place.
        getSetIntentDataValues()
        setDarkMode()

    }

    /**
     * The stored mode string is compared with Constants.DARK_MODE. On any other value nothing
     * changes and the layout's own colours stay, so light mode needs no branch of its own.
     */
    private fun setDarkMode()
    {
        if (modePrefManager?.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE))
        {
            // The toolbar and the root container switch to dark backgrounds, and the text and
            // dividers below turn white to stand out against them.
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            findViewById<LinearLayout>(R.id.llMainHealthListingDetail).setBackgroundColor(resources.getColor(R.color.colorAccent))

            // Titles and values turn white so they can be read on the darker background, including
            // the clinician labels and values.
            findViewById<TextView>(R.id.tvPainLevelTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvPainLevelValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLevelOfConsciousnessTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLevelOfConsciousnessValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLungSoundTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLungSoundValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvBowelSoundTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvBowelSoundValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvMedicationAdminisTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvIntravenousTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNotesTitleDetail).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianDetail).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvMedNameTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvMedDoseTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvMedAdminRouteTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvIntravenousTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNormalTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNormalSalineValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNormalAmountTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNormalSalineAmountInfusedValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLactatedTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLactatedValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLactatedAmountTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvLactatedAmountInfusedValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNotesTitleDetail).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvNotesTitleDetailValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianDetail).setTextColor(Color.WHITE)

            findViewById<TextView>(R.id.tvClinicalNameTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianNameValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicalTitleHead).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianTitleValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicalContactNbrTitle).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianContactValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicalEmailAddress).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicianEmailValue).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicalAddress).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tvClinicAddressValue).setTextColor(Color.WHITE)

            // Divider lines also turn white, so the separators between sections stay visible on
            // the dark background.
            findViewById<View>(R.id.viewPainLevel).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewLevelConsciouses).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewLungSound).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewBowelSound).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdminTop).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdminLeft).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdminLeft1).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdmin2).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdmin3).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewMedAdminBottom).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewLactated).setBackgroundColor(Color.WHITE)
            findViewById<View>(R.id.viewNotes).setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Copies each field of the passed record into its matching value view. A null field, or a null
     * model, leaves that view empty, since the safe calls pass null to the text setter.
     */
    private fun getSetIntentDataValues() {

        // The key "list" has to match the key the launching screen used when it put the
        // serializable model into the intent.
        healthFormScreeningModel = intent.getSerializableExtra("list") as HealthFormScreeningModel?

        val tvPainLevelValue: TextView = findViewById(R.id.tvPainLevelValue)
        tvPainLevelValue.text = healthFormScreeningModel?.painLevel

        val tvLevelOfConsciousnessValue: TextView = findViewById(R.id.tvLevelOfConsciousnessValue)
        tvLevelOfConsciousnessValue.text = healthFormScreeningModel?.consciousLevel

        val tvLungSoundValue: TextView = findViewById(R.id.tvLungSoundValue)
        tvLungSoundValue.text = healthFormScreeningModel?.lungSound

        val tvBowelSoundValue: TextView = findViewById(R.id.tvBowelSoundValue)
        tvBowelSoundValue.text = healthFormScreeningModel?.bowelSound

        val tvNormalSalineValue: TextView = findViewById(R.id.tvNormalSalineValue)
        tvNormalSalineValue.text = healthFormScreeningModel?.normalSaline

        val tvNormalSalineAmountInfusedValue: TextView = findViewById(R.id.tvNormalSalineAmountInfusedValue)
        tvNormalSalineAmountInfusedValue.text = healthFormScreeningModel?.salineAmount

        val tvLactatedValue: TextView = findViewById(R.id.tvLactatedValue)
        // The model's locatedRinger and ringerAmount fields fill the lactated value and amount
        // views.
        tvLactatedValue.text = healthFormScreeningModel?.locatedRinger

        val tvLactatedAmountInfusedValue: TextView = findViewById(R.id.tvLactatedAmountInfusedValue)
        tvLactatedAmountInfusedValue.text = healthFormScreeningModel?.ringerAmount

        val tvNotesTitleDetailValue: TextView = findViewById(R.id.tvNotesTitleDetailValue)
        tvNotesTitleDetailValue.text = healthFormScreeningModel?.notes


        // The clinician block is filled from the same model: name, title, phone, email and
        // address, each in its own value view.
        val tvClinicianNameValue: TextView = findViewById(R.id.tvClinicianNameValue)
        tvClinicianNameValue.text = healthFormScreeningModel?.clinicalName

        val tvClinicianTitleValue: TextView = findViewById(R.id.tvClinicianTitleValue)
        tvClinicianTitleValue.text = healthFormScreeningModel?.clinicalTitle

        val tvClinicianContactValue: TextView = findViewById(R.id.tvClinicianContactValue)
        tvClinicianContactValue.text = healthFormScreeningModel?.clinicianPhone

        val tvClinicianEmailValue: TextView = findViewById(R.id.tvClinicianEmailValue)
        tvClinicianEmailValue.text = healthFormScreeningModel?.clinicianEmail

        val tvClinicAddressValue: TextView = findViewById(R.id.tvClinicAddressValue)
        tvClinicAddressValue.text = healthFormScreeningModel?.clinicianAddress


        // The model and its medication list are asserted non-null here, so the caller must pass
        // both. With two entries, for example, the adapter renders two rows; with zero entries the
        // else branch hides the section.
        if (healthFormScreeningModel?.medicationAdministrated!!.size > 0) {
            val rvMedicationAdministrated: RecyclerView = findViewById(R.id.rvMedicationAdministrated)
            // A vertical LinearLayoutManager is attached so the medication rows stack one below
            // another under the header row.
            rvMedicationAdministrated.layoutManager = LinearLayoutManager(context)
            val adapter = MedicationAdminAdapter(context, healthFormScreeningModel?.medicationAdministrated!!)
            findViewById<RecyclerView>(R.id.rvMedicationAdministrated).adapter = adapter
        }
        else {
            //hide medication administered recyclerview layout
            findViewById<TextView>(R.id.tvMedicationAdminisTitle).visibility = View.GONE
            // The title, header row, list and divider are hidden together, so no empty header or
            // stray line is left when there is nothing to show.
            findViewById<LinearLayout>(R.id.llMedAdminTitles).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvMedicationAdministrated).visibility = View.GONE
            findViewById<View>(R.id.viewMedAdmin).visibility = View.GONE
        }
    }

    /**
     * Registers the back row with this activity's onClick; no other view in the layout is wired
     * here.
     */
    private fun setClickListener() {
        val llBack: LinearLayout = findViewById(R.id.llBack)
        llBack.setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id; ids other than the back row fall through with no
     * action.
     */
    override fun onClick(view:View)
    {
        when(view.id)
        {
            R.id.llBack->
            {
                // Uses the default back handling, which closes this detail screen and returns to
                // the screen that opened it.
                onBackPressed()
            }
        }
    }

}
