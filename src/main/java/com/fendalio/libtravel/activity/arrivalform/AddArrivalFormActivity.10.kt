package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {

    /**
     * This holds the activity itself and is used wherever a Context is needed for dialogs and
     * strings.
     */
    private var context: AddArrivalFormActivity = this
    private var addEditConventionPopup: Dialog? = null
    private var ivCloseAddCountryDialog: ImageView? = null
    private var etConventionPhysicianName: EditText? = null
    private var etConventionEmailAddress: EditText? = null
    private var etConventionPhysicianContactNumber: EditText? = null
    private var etConventionMedicationsAllergies: EditText? = null
    private var etConventionFoodAllerg: EditText? = null
    private var etConventionOtherAllerg: EditText? = null
    private var etConventionCurrentMedications: EditText? = null
    private var btSubmitConvention: Button? = null
    /**
     * This is the only nullable saved value. Its being non-empty is what marks saved health
     * details as present.
     */
    private var conventionaPhysicianName: String? = ""
    private var conventionaPhysicianEmailAddress: String = ""
    private var conventionaPhysicianContactNumber: String = ""
    private var conventionaMedicationAllergies: String = ""
    private var conventionaFoodAllergies: String = ""
    private var conventionaOtherAllergies: String = ""
    private var conventionaCurrentMedications: String = ""

    private var llHealthFormBack: LinearLayout? = null
    private var tvHealthFormTitle: TextView? = null

    lateinit var tvAddCountryDialog: TextView

    lateinit var tvAddCountryOk: TextView

    lateinit var llBaseAddCountry: LinearLayout

    lateinit var ivArrivalDate: ImageView

    lateinit var ivDepartureDate: ImageView

    lateinit var etArrivalDate: TextView

    lateinit var etDepartureDate: TextView

    lateinit var etCountryName: EditText

    private fun showImagePickerOption() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.select_image_source))

        builder.setItems(
            arrayOf(
                context.getString(R.string.lbl_take_camera_picture),
                context.getString(R.string.lbl_choose_from_gallery)
            )
        ) { _, index ->
            when (index) {
                // Indices follow the order of the items array above (0 camera, 1 gallery), so
                // reordering the items means reordering these branches too.
                0 -> {
                    // Only the camera path shows the progress dialog, and it is shown before the
                    // picker intent is built and launched.
                    Alert.showProgressDialog(this)
                    // compress(720) caps the picked image size at 720 KB. crop() is given no
                    // aspect ratio, so the user may crop freely.
                    ImagePicker.with(this)
                        .crop().compress(720)
                        .cameraOnly()
                        .createIntent(object : Function1<Intent, Unit> {
                            // The picker builds its intent asynchronously and hands it to this
                            // callback, which starts it with the launcher registered for camera
                            // results.
                            override fun invoke(p1: Intent) {
                                launchCameraIntent.launch(p1)
                            }
                        })
                }
                1 -> {
                    ImagePicker.with(this).crop().compress(720)
                        .galleryOnly()
                        .createIntent(object : Function1<Intent, Unit> {
                            override fun invoke(p1: Intent) {
                                launchGalleryIntent.launch(p1)
                            }
                        })
                }
            }
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    private fun addEditConventionHealthFormDetail() {
        // A new Dialog is built on every call, so the view fields always point at the most
        // recently opened form.
        addEditConventionPopup = Dialog(context)
        addEditConventionPopup?.setContentView(R.layout.dialog_add_edit_convention)
        etConventionPhysicianName =
            addEditConventionPopup?.findViewById(R.id.etConventionPhysicianName)
        etConventionEmailAddress = addEditConventionPopup?.findViewById(R.id.etConventionEmailAddress)
        etConventionPhysicianContactNumber =
            addEditConventionPopup?.findViewById(R.id.etConventionPhysicianContactNumber)
        etConventionMedicationsAllergies =
            addEditConventionPopup?.findViewById(R.id.etConventionMedicationsAllergies)
        etConventionFoodAllerg = addEditConventionPopup?.findViewById(R.id.etConventionFoodAllerg)
        etConventionOtherAllerg = addEditConventionPopup?.findViewById(R.id.etConventionOtherAllerg)
        etConventionCurrentMedications =
            addEditConventionPopup?.findViewById(R.id.etConventionCurrentMedications)
        btSubmitConvention = addEditConventionPopup?.findViewById(R.id.btSubmitConvention)
        llHealthFormBack = addEditConventionPopup?.findViewById(R.id.llHealthFormBack)
        tvHealthFormTitle = addEditConventionPopup?.findViewById(R.id.tvHealthFormTitle)

        val llAddEditHealthInfo =
            addEditConventionPopup?.findViewById<LinearLayout>(R.id.llAddEditHealthInfo)
        val tvPhysicianNameTitle = addEditConventionPopup?.findViewById<TextView>(R.id.tvPhysicianNameTitle)
        val tvConventionEmailTitle =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvConventionEmailTitle)
        val tvConventionContactTitle =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvConventionContactTitle)
        val tvMedicationAllergHead =
            addEditConventionPopup?.findViewById<TextView>(R.id.tvMedicationAllergHead)
        val tvFoodAllergHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvFoodAllergHead)
        val tvOtherAllergHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvOtherAllergHead)
        val tvCurrentMedHead = addEditConventionPopup?.findViewById<TextView>(R.id.tvCurrentMedHead)
        val tvHealthInfoTitle = addEditConventionPopup?.findViewById<TextView>(R.id.tvHealthInfoTitle)

        btSubmitConvention?.setOnClickListener(this)
        tvHealthFormTitle?.text = getString(R.string.health_form)

        // Only mode_type "1" recolours the labels. Any other value keeps the layout's own colours.
        if (modePrefManager.getPreferenceData("mode_type").equals("1")) {
            llAddEditHealthInfo?.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvPhysicianNameTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvHealthInfoTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvConventionEmailTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvMedicationAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvFoodAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvConventionContactTitle?.setTextColor(resources.getColor(R.color.colorWhite))
            tvOtherAllergHead?.setTextColor(resources.getColor(R.color.colorWhite))
            tvCurrentMedHead?.setTextColor(resources.getColor(R.color.colorWhite))
        }

        // Fields are prefilled only when a physician name is saved. Saved values with an empty
        // name open as a blank form.
        if (!conventionaPhysicianName.isNullOrEmpty()) {
            etConventionPhysicianName?.setText(conventionaPhysicianName)
            etConventionEmailAddress?.setText(conventionaPhysicianEmailAddress)
            etConventionPhysicianContactNumber?.setText(conventionaPhysicianContactNumber)
            etConventionMedicationsAllergies?.setText(conventionaMedicationAllergies)
            etConventionFoodAllerg?.setText(conventionaFoodAllergies)
            etConventionOtherAllerg?.setText(conventionaOtherAllergies)
            etConventionCurrentMedications?.setText(conventionaCurrentMedications)
        }
        llHealthFormBack?.setOnClickListener { addEditConventionPopup?.dismiss() }
        // setLayout runs after setContentView, so the dialog fills the screen rather than wrapping
        // its content.
        addEditConventionPopup?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // With a transparent window background, only the layout's own background is drawn.
        addEditConventionPopup?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        addEditConventionPopup?.show()
    }

    private fun openAddCountryDialog() {
        // A fresh dialog is created on each open, so the lateinit views below are rebound to it
        // every time.
        addCountryDialog = Dialog(context)
        addCountryDialog.setContentView(R.layout.add_country_dialog)
        addCountryDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        addCountryDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Setting gravity only matters if the layout ends up smaller than the full-screen window
        // set above.
        addCountryDialog.window!!.attributes.gravity = Gravity.CENTER
        etCountryName = addCountryDialog.findViewById(R.id.etCountryName)
        llBaseAddCountry = addCountryDialog.findViewById(R.id.llBaseAddCountry)
        etArrivalDate = addCountryDialog.findViewById(R.id.etArrivalDate)
        ivArrivalDate = addCountryDialog.findViewById(R.id.ivArrivalDate)
        ivDepartureDate = addCountryDialog.findViewById(R.id.ivDepartureDate)
        ivCloseAddCountryDialog = addCountryDialog.findViewById(R.id.ivCloseAddCountryDialog)
        // These clicks go to this activity's onClick, which is shared with the submit and OK
        // buttons.
        ivArrivalDate.setOnClickListener(this)
        ivCloseAddCountryDialog?.setOnClickListener(this)
        ivDepartureDate.setOnClickListener(this)
        tvAddCountryDialog = addCountryDialog.findViewById(R.id.tvAddCountryDialog)
        // This check tests for "0", and every other value falls into the else branch. The health
        // form instead tests for "1", so an unexpected value gets different schemes in the two
        // dialogs.
        if (modePrefManager.getPreferenceData("mode_type").equals("0")) {
            tvAddCountryDialog.setBackgroundColor(resources.getColor(R.color.colorAccent))
            llBaseAddCountry.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        } else {
            llBaseAddCountry.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvAddCountryDialog.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        }

        etDepartureDate = addCountryDialog.findViewById(R.id.etDepartureDate)
        tvAddCountryOk = addCountryDialog.findViewById(R.id.tvAddCountryOk)

        // The date fields show a cursor even though values come only from the picker.
        etArrivalDate.isCursorVisible = true
        etDepartureDate.isCursorVisible = true
        etArrivalDate.setOnClickListener {
            Alert.showDatePickerDatePicker(
                context,
                etArrivalDate, 0, false
            )
        }

        // The departure date can only be picked once an arrival date is set
        etDepartureDate.setOnClickListener {
            // Text made of whitespace counts as unset. The tap is then ignored with no message
            // shown.
            if (etArrivalDate.text.trim().isNotEmpty()) {
                Alert.showDatePickerDatePicker(
                    context,
                    etDepartureDate, 0, false
                )
            }
        }

        // Confirming the country is handled in this activity's onClick, not here.
        tvAddCountryOk.setOnClickListener(this)
        addCountryDialog.show()
    }
}
