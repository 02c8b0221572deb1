/*
 * Collects a school survey through a chain of four dependent pickers and a list of yes/no activity
 * questions, then posts everything in one request. Every fetch except the submission goes through
 * load, which shows a progress dialog and passes a non-null body to a callback. The picks are held
 * only in the TextViews' text. pickerTypes and pickerViews share the same indices, so
 * showListDialog can find the view for a type and clear every later picker. schoolList keeps the
 * last fetched schools so that a picked position maps back to its location and principal, and
 * activityList, filled in onCreate, is what submitSurvey reads.
 */
package com.fendalio.libtravel.activity.nphilServey

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.adapter.ActivityTitleAdapter
import com.fendalio.libtravel.activity.nphilServey.adapter.HealthDistrictAdapter
import com.fendalio.libtravel.activity.nphilServey.model.ActivityTitleSubModel
import com.fendalio.libtravel.activity.nphilServey.model.GetSchoolAllDataSubModel
import com.fendalio.libtravel.model.ImmigrationNPHILCommanModel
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

/**
 * A new school survey by the logged-in NPHIL surveyor. County, district, school type and school
 * are picked in turn, each list fetched for the picks before it; the school fills its location
 * and principal. The answers go to submit_survey as one JSON string in the shape the submitted
 * survey is read back in (activityName, questions: question, answer, comments). On success the
 * result is RESULT_OK.
 */
class NphilAddSurveyActivity : AppCompatActivity(), View.OnClickListener {

    var context: Context = this@NphilAddSurveyActivity
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    val apiServices: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)
    /**
     * submitSurvey reads yesNoValue and commentValue from these same objects, which are also
     * handed to the adapter.
     */
    var activityList = ArrayList<ActivityTitleSubModel>()
    /**
     * The school dialog's positions index this list, so it must be the list that dialog was built
     * from. It is set just before that dialog opens.
     */
    var schoolList: List<GetSchoolAllDataSubModel> = ArrayList()

    private val etMonitorName: EditText get() = findViewById(R.id.etMonitorName)
    private val etMonitorContact: EditText get() = findViewById(R.id.etMonitorContact)
    private val tvCounty: TextView get() = findViewById(R.id.tvCounty)
    private val tvDistrict: TextView get() = findViewById(R.id.tvDistrict)
    private val tvSchoolType: TextView get() = findViewById(R.id.tvSchoolType)
    private val tvSchoolName: TextView get() = findViewById(R.id.tvSchoolName)
    private val tvSchoolLocation: TextView get() = findViewById(R.id.tvSchoolLocation)
    private val tvPrincipalName: TextView get() = findViewById(R.id.tvPrincipalName)
    private val tvPrincipalContact: TextView get() = findViewById(R.id.tvPrincipalContact)
    private val rvActivityTitle: RecyclerView get() = findViewById(R.id.rvActivityTitle)

    // The four pickers in order; picking one clears the ones after it.
    private val pickerTypes = listOf(COUNTY, Constants.DISTRICT, Constants.SCHOOL_TYPE, Constants.SCHOOL_NAME)
    /**
     * The getter builds a new list on each call, and its order must match pickerTypes index for
     * index.
     */
    private val pickerViews get() = listOf(tvCounty, tvDistrict, tvSchoolType, tvSchoolName)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nphil_add_survey)
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        internetConnectionReceiver = InternetConnectionReceiver()
        Alert.setTextViewFonts(context, findViewById(R.id.tvTitle))
        Alert.setTextViewFonts(context, findViewById(R.id.btSubmitSurvey))
        // The monitor name is prefilled from the stored NPHIL user name and can still be edited.
        etMonitorName.setText(prefManager.getPreferenceData(SharedPreferencesKey.NPHIL_USER_NAME))
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btSubmitSurvey).setOnClickListener(this)
        pickerViews.forEach { it.setOnClickListener(this) }
        rvActivityTitle.layoutManager = LinearLayoutManager(context)
        // Until this load succeeds, activityList is empty, so submitSurvey's question loop has
        // nothing to check.
        load(apiServices.getActivityQuestionData()) {
            // orEmpty covers a reply without questions by giving an empty list instead of null.
            activityList = ArrayList(it.getQuestions.orEmpty())
            rvActivityTitle.adapter = ActivityTitleAdapter(context, activityList, rvActivityTitle)
        }
    }

    override fun onClick(v: View?) {
        // These picks are read at click time, so each request sends the current choices.
        val county = tvCounty.text.toString()
        val district = tvDistrict.text.toString()
        val schoolType = tvSchoolType.text.toString()
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.btSubmitSurvey -> submitSurvey()
            // County is the first level and needs no earlier pick.
            R.id.tvCounty -> load(apiServices.getCountyData()) {
                showListDialog(COUNTY, it.getCounties.orEmpty().map { item -> item.county.toString() })
            }
            // Each later picker first needs the one before it to be filled. For example, tapping
            // district with no county shows the county hint and sends no request.
            R.id.tvDistrict -> if (isPicked(tvCounty)) load(apiServices.getDistrictData(county)) {
                showListDialog(Constants.DISTRICT, it.getDistricts.orEmpty().map { item -> item.district.toString() })
            }
            R.id.tvSchoolType -> if (isPicked(tvDistrict)) load(apiServices.getSchoolTypeData(county, district)) {
                showListDialog(Constants.SCHOOL_TYPE, it.getSchoolType.orEmpty().map { item -> item.schoolType.toString() })
            }
            R.id.tvSchoolName -> if (isPicked(tvSchoolType)) load(apiServices.getSchoolLocationContactData(county, district, schoolType)) {
                // The list is stored before the dialog opens so that the chosen row maps to its
                // school details.
                schoolList = it.getSchoolsData.orEmpty()
                showListDialog(Constants.SCHOOL_NAME, schoolList.map { item -> item.schoolName.toString() })
            }
        }
    }

    private fun isPicked(picker: TextView): Boolean {
        if (picker.text.isEmpty()) {
            // The picker's own hint is used as the message, so each empty field names itself.
            Alert.showSnackBar(picker, picker.hint.toString())
        }
        return picker.text.isNotEmpty()
    }

    /**
     * Retrofit gives a null body for non-2xx replies, so both those and empty bodies show the
     * generic toast, and onLoaded is not called.
     */
    private fun <T> load(call: Call<T>, onLoaded: (T) -> Unit) {
        Alert.showProgressDialog(context)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                Alert.dismissDialog()
                val body = response.body()
                if (body != null) onLoaded(body) else Alert.showToast(context, getString(R.string.something_went_wrong))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    private fun showListDialog(type: String, names: List<String>) {
        val level = pickerTypes.indexOf(type)
        // The current pick marks its matching row as selected. For example, if the district is
        // "X", the row "X" is flagged.
        val current = pickerViews[level].text.toString()
        val rvList = RecyclerView(context)
        rvList.layoutManager = LinearLayoutManager(context)
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            rvList.setBackgroundColor(resources.getColor(R.color.colorAccent))
        }
        val adapter = HealthDistrictAdapter(context, ArrayList(names.map { ImmigrationNPHILCommanModel(it, it == current) }))
        rvList.adapter = adapter
        val dialog = AlertDialog.Builder(context).setView(rvList).create()
        adapter.setClickOnHealthDistrictInterface(object : HealthDistrictAdapter.healthDistrictInterface {
            override fun selectHealthDistrict(position: Int) {
                dialog.dismiss()
                // Picking at one level fills that level and clears every later one. A new county
                // (level 0) empties district, school type and school name.
                pickerViews[level].text = names[position]
                pickerViews.drop(level + 1).forEach { it.text = "" }
                // Only a school pick supplies details. Any other pick also blanks location and
                // principal, because the school they belonged to has just been cleared.
                val school = if (type == Constants.SCHOOL_NAME) schoolList[position] else null
                tvSchoolLocation.text = school?.location ?: ""
                tvPrincipalName.text = school?.principalName ?: ""
                tvPrincipalContact.text = school?.principalContact ?: ""
            }
        })
        dialog.show()
    }

    private fun submitSurvey() {
        val submitView = findViewById<TextView>(R.id.btSubmitSurvey)
        Alert.hideKeyBoard(this)
        // The checks run in order and stop at the first failure, showing one snackbar.
        if (etMonitorName.text.toString().trim().isEmpty()) {
            Alert.showSnackBar(submitView, getString(R.string.please_enter_name))
            return
        }
        if (etMonitorContact.text.toString().trim().isEmpty()) {
            Alert.showSnackBar(submitView, getString(R.string.please_enter_number))
            return
        }
        // all() stops at the first false result, so only the first empty picker's hint appears.
        if (!pickerViews.all { isPicked(it) }) {
            return
        }
        // Comments are sent only when the answer equals the localized yes text; otherwise an empty
        // string is sent.
        val yes = getString(R.string.yes)
        val questionAnswers = JSONArray()
        for (activity in activityList) {
            val questions = JSONArray()
            for (question in activity.questions.orEmpty()) {
                // Any unanswered question stops the submission before a request is made, and the
                // JSON built so far is discarded.
                if (question.yesNoValue.isEmpty()) {
                    Alert.showSnackBar(submitView, getString(R.string.please_complete_your_questionnaire))
                    return
                }
                questions.put(
                    JSONObject().put("question", question.question).put("answer", question.yesNoValue)
                        .put("comments", if (question.yesNoValue == yes) question.commentValue.orEmpty().trim() else "")
                )
            }
            // One activity "Hygiene" with a question answered yes and the comment " ok " becomes
            // {"activityName":"Hygiene","questions":[{"question":…,"answer":yes
            // text,"comments":"ok"}]}.
            questionAnswers.put(JSONObject().put("activityName", activity.title).put("questions", questions))
        }
        Alert.showProgressDialog(context)
        // The arguments are positional and must follow the order declared in ApiInterface. The
        // district text goes in both the sixth and the eleventh slot.
        apiServices.submitServeyDataApi(
            etMonitorName.text.toString().trim(),
            etMonitorContact.text.toString().trim(),
            tvSchoolName.text.toString(),
            tvSchoolLocation.text.toString(),
            tvSchoolType.text.toString(),
            tvDistrict.text.toString(),
            tvPrincipalName.text.toString(),
            tvPrincipalContact.text.toString(),
            questionAnswers.toString(),
            tvCounty.text.toString(),
            tvDistrict.text.toString(),
            prefManager.getPreferenceData(SharedPreferencesKey.NPHIL_USER_ID).toString()
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    // The reply is read as {"Submit Survey": {"error", "message"}}. A missing key
                    // or an unreadable body falls to the catch below.
                    val jsonObject = JSONObject(response.body()?.string().toString()).getJSONObject("Submit Survey")
                    if (jsonObject.getString("error") == "false") {
                        Alert.showToast(context, jsonObject.getString("message"))
                        // RESULT_OK tells the caller that a survey was added.
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Alert.showErrorAlertDialog(context, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The mode is checked on every resume. The light branch does not reset the label colours
        // that the dark branch turns white.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
            listOf(
                R.id.tvMonitorNameLabel, R.id.tvMonitorContactLabel, R.id.tvCountyLabel, R.id.tvDistrictLabel,
                R.id.tvSchoolTypeLabel, R.id.tvSchoolNameLabel, R.id.tvSchoolLocationLabel,
                R.id.tvPrincipalNameLabel, R.id.tvPrincipalContactLabel, R.id.tvActivitiesLabel
            ).forEach { findViewById<TextView>(it).setTextColor(resources.getColor(R.color.colorWhite)) }
            Alert.setStatusBarColorDarkMode(this)
        } else {
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
            Alert.setStatusBarColorLightMode(this)
        }
        // Registered here and unregistered in onPause, so the receiver listens only while the
        // screen is in the foreground.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    companion object {
        // The county picker's type; the other three use Constants, named after the same JSON keys.
        const val COUNTY = "County"
    }
}
