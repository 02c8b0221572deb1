package com.fendalio.libtravel.activity.arrivalform

import android.app.Activity
import android.net.Uri
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Arrival form screen. It handles clicks and touches itself, and it receives image picker results
 * through handleProfileImageResult.
 */
class AddArrivalFormActivity : AppCompatActivity() , View.OnClickListener,
    View.OnTouchListener{
    /**
     * Decides where a picked image goes. When true, it becomes the vaccine certificate. When
     * false, it is uploaded straight away as a covid report.
     */
    private var isUploadCovidVaccineCertificate = false
    private var covidVaccineFile: File? = null
    /**
     * Stays empty until a vaccine certificate image has been picked.
     */
    private var vaccineCertificatePath: String = ""
    private var context: AddArrivalFormActivity = this
    private var call: Call<ResponseBody>? = null
    /**
     * This value and uploadCovidReportDate are sent as they stand with each covid report upload.
     * They are empty strings if never assigned.
     */
    private var uploadCovidReportUserId = ""
    private var uploadCovidReportDate = ""


    /**
     * Each lookup is cast to a non-null type, so a missing view or one of the wrong type throws
     * here.
     */
    private fun setDarkMode() {
        findViewById<View>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<View>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        (findViewById<View>(R.id.tvembarkationport) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionMeetTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionMeetQues) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvViewConventionDetail) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTransitionDetails) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvYourDetails) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvKinDetails) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvViewConventionDetail) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTravelDetails) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvListCountriesVisitedLast) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTransitYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTransitNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvHaveYouGotCovidRepot) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvUploadCovidResultHeading) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCovidReportYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCovidReportNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCountryvisited) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvSymptomYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvSymptomNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCheckingSymptoms) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvChildDetails) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvSubCovidTest) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCertify) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvRe_enterPassport) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvReferenceID) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        btnAddChild.setTextColor(resources.getColor(R.color.colorWhite))

        (findViewById<View>(R.id.tvReferenceIDTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvReferenceNumber) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvReferenceNumberTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTransactionId) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTransactionIdTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvExemptTravelerTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvExemptTravelerQuestion) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvExemptTravelerYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvExemptTravelerNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvPaymentStatusTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvVaccinateCountryName) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvVaccinateDate) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCovidVacinatedTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvVacinatedYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvVacinatedNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvVaccinateKindTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvUploadVaccinateCertiTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvYellowFeverTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvYvacinatedYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvYvacinatedNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionMeetTitle) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionMeetQues) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvConventionNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvHighRiskProtocolDetail) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvHaveTestedinLiberiaBeforeQuestion) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTestedbeforeYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvTestedBeforeNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvHaveCaseIdQuestion) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCaseIdYes) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvCaseIdNo) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvEnterCaseId) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.tvDoNotRemember) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<View>(R.id.llCaseIdModule) as LinearLayout).setBackground(getDrawable(R.drawable.cornered_10_dp_stroked_white))
        (findViewById<View>(R.id.tvSelectChildrenTravelling) as TextView).setTextColor(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivAddCountry)).setColorFilter(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivAcceptConditions)).setColorFilter(resources.getColor(R.color.colorWhite))
        (findViewById<ImageView>(R.id.ivFormLogo)).setImageResource(R.drawable.dark_mode_logo)
        // The note label is rendered red and the note text white. The two are joined with a space
        // and parsed as HTML.
        Alert.setStatusBarColorDarkMode(this)
        val noteLabel = Alert.getColoredSpanned("<b>Note:</b>", "#FF0000")
        val noteText = Alert.getColoredSpanned(
            " It will take one or two days for vaccination certificate authentication",
            "#ffffff"
        )
        findViewById<TextView>(R.id.tvVaccinationNotes)
            .setText(Html.fromHtml(noteLabel + " " + noteText))


    }



    /**
     * No event action is checked, so every touch event on these views opens its dialog.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if ((v != null)) {
            // The first two fields open the dialog with the city type.
            if (v!!.id == R.id.etcountryVisited) {
                val mSelectCountryDialogType = getString(R.string.city)
                showSelectCountryDialog(mSelectCountryDialogType)
            } else if (v!!.id == R.id.acEnterCity) {
                val mSelectCountryDialogType = getString(R.string.city)
                showSelectCountryDialog(mSelectCountryDialogType)
            } else if (v!!.id == R.id.etcountryVisitedDyna) {
                val mSelectCountryDialogType = getString(R.string.country)
                showSelectCountryDialog(mSelectCountryDialogType)
            } else if (v!!.id == R.id.acEnterCityDyna) {
                val mSelectCountryDialogType = getString(R.string.country)
                showSelectCountryDialog(mSelectCountryDialogType)
            } else if (v!!.id == R.id.actFlightVesselNbr) {
              // Opens the flight suggestion list without waiting for typed text.
              findViewById<AutoCompleteTextView>(R.id.actFlightVesselNbr).showDropDown()
            }

        }
        // The activity's own onTouchEvent decides whether the event counts as consumed.
        return super.onTouchEvent(event)
    }

    /*********************************************************************************************
     * Method to upload the covid result of the traveller at the selected position
     */

    private fun callUploadCovidResult(resultUri: Uri) {
        // The progress dialog is dismissed in both callbacks.
        Alert.showProgressDialog(context)
        // The URI's path is read directly as a local file path.
        compressedImage = File(resultUri.path)
        val requestUserId = uploadCovidReportUserId.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val requestReportDate = uploadCovidReportDate.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        val requestBody: RequestBody = compressedImage!!.asRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
        )
        part = MultipartBody.Part.createFormData("user_report_image", compressedImage!!.getName(), requestBody)
        // This local call shadows the property of the same name, which this method leaves
        // unchanged.
        val call = APIClient.client.create(ApiInterface::class.java).uploadCovid19Report(requestUserId, requestReportDate, part)


        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                // The expected body is a JSON object. It holds an "Upload Covid Report" object
                // carrying "error", "covid_report_image" and "covid_report_image_name". A body
                // that does not parse makes the JSONObject constructor throw.
                val uploadCovid19Report = JSONObject(response.body()?.string().toString())
                val uploadCovidResult =
                    JSONObject(uploadCovid19Report.getJSONObject("Upload Covid Report").toString())

                // "error" is compared as a string. Any value other than "false" leaves the list
                // untouched and shows nothing.
                if (uploadCovidResult.getString("error") == "false") {
                    // Only the row at postions is updated. Its server image path and file name
                    // replace the local values.
                    parentChildCovidResultList[postions].imagePath = uploadCovidResult.getString("covid_report_image")
                    parentChildCovidResultList[postions].fileName = uploadCovidResult.getString("covid_report_image_name")
                    // Row 0 also fills the parent fields. The date comes from the row's stored
                    // testDate, not from the server.
                    if (postions == 0) {
                        parent_covid_image = uploadCovidResult.getString("covid_report_image_name")
                        parent_covid_date = parentChildCovidResultList[postions].testDate
                    }
                    // Redraws only the changed row.
                    uploadCovidReportAdapter.notifyItemChanged(postions)
                }
            }

            // A network or conversion failure ends the progress dialog, shows a generic message
            // and logs the cause.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
                Alert.showLog("onFailure", "---->" + t!!.localizedMessage)
            }
        })
    }


    companion object {
        private fun onFlightListItemSelected(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {

        }

        /**
         * Routes an image picker result to the form.
         */
        private fun handleProfileImageResult(
            addArrivalFormActivity: AddArrivalFormActivity,
            it: ActivityResult
        ) {
            val resultCode = it.resultCode
            val data = it.data
            // The OK case has two outcomes. A vaccine certificate is previewed and kept as a file
            // for later, while a covid report is uploaded at once.
            if (resultCode == Activity.RESULT_OK) {
                //Image Uri will not be null for RESULT_OK
                val fileUri = data?.data!!
                if (addArrivalFormActivity.isUploadCovidVaccineCertificate) {
                    addArrivalFormActivity.findViewById<RoundedImageView>(R.id.rivVaccine)
                        .setImageURI(fileUri)
                    // Throws if the URI has no path.
                    addArrivalFormActivity.vaccineCertificatePath = fileUri.path!!
                    addArrivalFormActivity.covidVaccineFile =
                        File(addArrivalFormActivity.vaccineCertificatePath)
                } else {
                    addArrivalFormActivity.callUploadCovidResult(fileUri)
                }
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                Toast.makeText(
                    addArrivalFormActivity, ImagePicker.getError(
                        data
                    ), Toast.LENGTH_SHORT
                ).show()
            } else {
                // Any other result code is treated as a cancellation.
                Toast.makeText(addArrivalFormActivity, "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
            Alert.dismissDialog()
        }
    }


}
