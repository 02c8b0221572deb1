package com.fendalio.libtravel.activity.arrivalform

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.adapter.UploadCovidReportAdapter
import com.fendalio.libtravel.activity.arrivalform.model.PassportNumberModel
import com.fendalio.libtravel.adapter.ChildArrivalFormAdapter
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.utils.Alert
import org.json.JSONArray

class AddArrivalFormActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {

    //create required object
    var context: AddArrivalFormActivity = this

    //create required variables
    var uploadCovidReportDate: String = ""
    private var isExemptTraveler: String = "0"

    //create required variables
    private var flightList = java.util.ArrayList<String>()
    private var childPassportNumbersList = java.util.ArrayList<PassportNumberModel>()
    private var isSubjectedToCovidTestChecked: Boolean = false

    //Init variable
    lateinit var parentChildCovidResultList: java.util.ArrayList<UploadCovidReportModel>
    lateinit var childList: java.util.ArrayList<ChildArrivalFormModel>
    private fun setClickDisable() {
        findViewById<AutoCompleteTextView>(R.id.autoNationality).isEnabled = false
        findViewById<AutoCompleteTextView>(R.id.autoNationality).isClickable = false
        findViewById<RelativeLayout>(R.id.llExemptTravelerYes).isClickable = false
        findViewById<RelativeLayout>(R.id.llExemptTravelerNo).isClickable = false
        findViewById<LinearLayout>(R.id.llCovidPayment).isEnabled = false
        // Besides locking the inputs, this marks the covid test as already checked.
        isSubjectedToCovidTestChecked = true
        // With no children, both child sections are hidden.
        if (childList.size == 0){
            findViewById<LinearLayout>(R.id.llSelectChildren).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.GONE
        }
    }

    private fun checkExemptTravelerOrNot() {
        // Only "1" counts as exempt. The default "0" and any other value take the non-exempt
        // branch. Exempt travellers see the report upload section, and everyone else sees
        // mandatory testing.
        if (isExemptTraveler == "1") {
            findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_check)
            findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_uncheck)
            findViewById<TextView>(R.id.tvUploadCovidResultHeading).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
            findViewById<RecyclerView>(R.id.rvCovidResult).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
            findViewById<LinearLayout>(R.id.llMandatoryTesting).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
        } else {
            findViewById<ImageView>(R.id.ivExemptTravelerNo).setImageResource(R.drawable.ic_check)
            findViewById<ImageView>(R.id.ivExemptTravelerYes).setImageResource(R.drawable.ic_uncheck)
            findViewById<TextView>(R.id.tvUploadCovidResultHeading).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
            findViewById<RecyclerView>(R.id.rvCovidResult).let {
                Alert.setViewVisibility(
                    it, false
                )
            }
            findViewById<LinearLayout>(R.id.llMandatoryTesting).let {
                Alert.setViewVisibility(
                    it, true
                )
            }
        }
    }

    private fun setCovidResultAdapter() {
        findViewById<RecyclerView>(R.id.rvCovidResult).layoutManager = LinearLayoutManager(context)
        uploadCovidReportAdapter = UploadCovidReportAdapter(context, parentChildCovidResultList)
        findViewById<RecyclerView>(R.id.rvCovidResult).adapter = uploadCovidReportAdapter
        uploadCovidReportAdapter.clickOnUplaodCovidReportInterface(object :
            UploadCovidReportAdapter.uploadCovidReportInterface {
            override fun uploadCovidReport(pos: Int, dateValue: String) {
                Alert.hideKeyBoard(this@AddArrivalFormActivity)
                // The date is stored on the row before it is checked, so an empty, invalid or
                // future date stays in the model after the toast.
                parentChildCovidResultList[pos].testDate = dateValue
                // Remembers which row and user the picked image belongs to, for use after the
                // picker returns.
                postions = pos
                uploadCovidReportUserId = parentChildCovidResultList[pos].user_id
                uploadCovidReportDate = parentChildCovidResultList[pos].testDate
                if (uploadCovidReportDate.isNullOrEmpty()) {
                    Alert.showToast(context, getString(R.string.please_enter_covid19_report_date))
                } else if (!Alert.isValidDate(uploadCovidReportDate)) {
                    Alert.showToast(context, getString(R.string.please_enter_valid_covid_19_report_date))
                }else if (Alert.isDateEnteredFutureDate(uploadCovidReportDate)){
                    Alert.showToast(context, getString(R.string.please_enter_valid_covid_19_report_date))
                } else if (Alert.checkCameraStoragePermissions(
                        context, this@AddArrivalFormActivity
                    )
                ) {
                    // Cleared before the picker opens, so the result is handled as a test report.
                    isUploadCovidVaccineCertificate = false
                    Alert.strictMode()

                    if (Alert.checkCameraStoragePermissions(
                            context, this@AddArrivalFormActivity
                        )
                    ) { showImagePickerOption() }
                }
            }

            // Clearing the date, image and file name returns the row to its not-uploaded state.
            // Only that row is redrawn.
            override fun clearView(position: Int) {
                parentChildCovidResultList[position].testDate = ""
                parentChildCovidResultList[position].imagePath = ""
                parentChildCovidResultList[position].fileName = ""
                uploadCovidReportAdapter.notifyItemChanged(position)
            }

            override fun showUploadedReport(position: Int) {
                showUploadedReportView(position)
            }

        })
    }

    private fun setFlightListAdapter() {
        // Selecting a suggestion is handed to onFlightItemSelected with the adapter position.
        val flightListAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, flightList)
        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).setAdapter(flightListAdapter)
        findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).setOnItemClickListener { parent, view, position, id ->
            onFlightItemSelected(
                parent,
                view,
                position,
                id
            )
        }
    }

    fun showUploadedReportView(position: Int) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.show_uploaded_report_dialog)
        // The dialog fills the screen. Its background is made transparent below, so only the
        // zoomable report and the close button show.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        var reportView = dialog.findViewById<ZoomageView>(R.id.reportZoomageView)
        var ivClose = dialog.findViewById<ImageView>(R.id.ivCloseDialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Loads whatever imagePath the row holds, which is empty after clearView.
        Glide.with(context).load(parentChildCovidResultList[position].imagePath).into(reportView)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }

    private fun getChildPassportNumberList() {
        // Cleared first, so calling this again rebuilds the list instead of adding duplicates.
        childPassportNumbersList.clear()
        val childArray = prefManager.getPreferenceData("child_array")

        // A null or empty preference skips parsing. Malformed JSON, or an entry without id, name
        // or passport_number, throws a JSONException.
        if (!childArray.isNullOrEmpty()) {
            val childArray = prefManager.getPreferenceData("child_array").toString()
            var childJsonArray = JSONArray(childArray)

            if (childJsonArray.length() != 0) {
                for (i in 0 until childJsonArray.length()) {
                    childPassportNumbersList.add(
                        PassportNumberModel(
                            childJsonArray.getJSONObject(i)
                                .getString("id"),
                            childJsonArray.getJSONObject(i)
                                .getString("name"),
                            childJsonArray.getJSONObject(i)
                                .getString("passport_number")
                        )
                    )
                }
            }
        }
    }

    /**
     * This appends to both lists without clearing them, so a second call would add the parent and
     * children again.
     */
    private fun getParentChildList() {

        // The !! throws if user_id or user_name is missing from preferences.
        var loginUserId = prefManager.getPreferenceData("user_id")!!
        var loginUserName = prefManager.getPreferenceData("user_name")!!
        // The signed-in user is always added first, so row 0 of parentChildCovidResultList is the
        // parent and each child sits one row after its childList index. For example, the child at
        // childList[1] is covid row 2.
        parentChildCovidResultList.add(
            UploadCovidReportModel(loginUserId, loginUserName, "", "", "", true)
        )
        val childArray = prefManager.getPreferenceData("child_array")

        if (!childArray.isNullOrEmpty()) {
            val childArray = prefManager.getPreferenceData("child_array").toString()
            childJSONArray = JSONArray(childArray)
            if (childJSONArray.length() != 0) {
                for (i in 0 until childJSONArray.length()) {
                    childList.add(
                        ChildArrivalFormModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"),
                            childJSONArray.getJSONObject(i).getString("passport_number"),
                            "", "", true, false, "", ""
                        )
                    )
                    parentChildCovidResultList.add(
                        UploadCovidReportModel(
                            childJSONArray.getJSONObject(i).getString("id"),
                            childJSONArray.getJSONObject(i).getString("name"), "", "", "",
                            true
                        )
                    )
                }
            }
        }

        // With no children, the child details list is hidden and the heading text changes.
        if (childList.size == 0) {
            findViewById<LinearLayout>(R.id.llChildDetails).visibility = View.GONE
            findViewById<TextView>(R.id.tvSelectChildrenTravelling).text =
                getString(R.string.children_travelling)
        }
        // Passport flags must be set before the child adapter is built, and the covid adapter
        // comes last so it gets the full parent and child list.
        checkChildPassportNumbersFilledOrnot()
        setChildAdapter()
        setCovidResultAdapter()
    }


    //Update child passport number is filled or not
    private fun checkChildPassportNumbersFilledOrnot() {
        for (i1 in 0 until childList.size){
            // This only ever sets the flag to true. An empty number leaves whatever value the
            // model already had.
            if (!childList[i1].child_passport_number.isNullOrEmpty()){
                childList[i1].isPassportNumberFilled=true
            }
        }
    }

    private fun setChildAdapter() {
        childArrivalFormAdapter = ChildArrivalFormAdapter(childList, context!!)
        findViewById<RecyclerView>(R.id.rvChildDetails).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvChildDetails).adapter = childArrivalFormAdapter
        setSelectChildAdapter()
    }


}
