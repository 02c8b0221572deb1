/*
 * Shows a quarantine dashboard for a traveler and any children saved with them: it builds a user
 * list from preferences, asks the assessment service for each user's status, and shows COVID case
 * counts for one country in a pie chart. onCreate fills usersList in checkUserType before
 * getStatusTogetDay sends it. A tap on btAccessAgain runs getStatus on the same list, which either
 * opens an eligibility dialog or shows a status message. The country request starts half a second
 * after onCreate, through a Handler on the main thread. questionnairePopUp builds a new dialog and
 * rebinds the view fields to it, and getQuestionInstructions fills those fields when its response
 * arrives.
 */
package com.fendalio.libtravel.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.accesshealth.QuestionAnswerActivity
import com.fendalio.libtravel.homebased.adapter.StatusAdapter
import com.fendalio.libtravel.model.StatusModel
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.APIClientCOVIDCountryWiseData
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.util.ArrayList

import okhttp3.ResponseBody

import org.eazegraph.lib.charts.PieChart
import org.eazegraph.lib.models.PieModel
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles its own button clicks through onClick. setClickListener attaches all three listeners.
 */
class IncomingTraveleresQuarantineDashboard : AppCompatActivity(),View.OnClickListener {
    /**
     * Holds the activity itself, so every callback below uses this screen as the Context for
     * dialogs, toasts and Glide.
     */
    var context: Context = this
    /**
     * The first entry is the signed-in user (flag true), then one entry per stored child (flag
     * false). checkUserType fills it once, and both assessment requests read it.
     */
    lateinit var usersList: ArrayList<UserModel>
    lateinit var questionnaireDialog: Dialog
    lateinit var btOk: Button
    /**
     * Tracks the terms check of the current questionnaire dialog. It is set back to false whenever
     * a new dialog is built.
     */
    var isCheckedTerms:Boolean=false
    lateinit var rlBaseQuestionnaire: RelativeLayout
    lateinit var llInstructions: LinearLayout
    lateinit var ivImage: ImageView
    lateinit var tvGiveCorrectAnswer: TextView
    lateinit var ivCheckedTerms:ImageView
    lateinit var tvTermsAndConditions:TextView
    lateinit var tvMessage: TextView
    /**
     * Result of the last eligibility scan in getStatus. It decides whether the questionnaire
     * dialog or the status message appears.
     */
    var canEnterQuestionnaire:Boolean = false
    /**
     * Matched against each record's country field, ignoring case, in getCountriesData. It is also
     * appended to the covid_cases_in string in tvMyStatus.
     */
    var countryName:String = "Liberia"
    /**
     * Assigned only when CHILD_ARRAY holds text, and read only inside checkUserType.
     */
    lateinit var childJSONArray:JSONArray
    lateinit var prefManager: PrefManager
    lateinit var statusAdapter: StatusAdapter
    /**
     * Backing list for the horizontal status cards. Only getStatusTogetDay appends to it.
     */
    lateinit var statusList: ArrayList<StatusModel>
    lateinit var modePrefManager: ModePrefManager
    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the screen is
     * in the foreground.
     */
    lateinit var internetConnectionReceiver: InternetConnectionReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_traveler_qurantine_dashboard)
        // initViews must run first, because it creates usersList, statusList and both preference
        // managers that the later calls use.
        initViews()
        setClickListener()
        setFonts()
        // Delayed by 500 ms through a Handler on the main looper, so the country request starts
        // after onCreate has returned. Its callbacks still run on the main thread.
        Handler().postDelayed(Runnable {
            getCountriesData()
        },500)
        // checkUserType must fill usersList before getStatusTogetDay runs, because that request
        // body is built from the list at call time.
        checkUserType()
        getStatusTogetDay()
    }

    /**
     * Builds usersList from preferences: the signed-in user first, then one entry per object in
     * the stored CHILD_ARRAY JSON. Each child object must carry id, name and profile. getString
     * throws on a missing key, and nothing here catches it.
     */
    private fun checkUserType() {
        var user_id:String = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
        var user_name:String = prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME).toString()
        var user_profile:String = prefManager.getPreferenceData(SharedPreferencesKey.PROFILE_IMG).toString()
        usersList.add(UserModel(user_id,user_name,user_profile,true))
        // When CHILD_ARRAY is absent or empty, the list holds only the signed-in user.
        if(!prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).isNullOrEmpty()) {
            var jsonArrayString: String = prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()

            childJSONArray = JSONArray(jsonArrayString)
            Alert.showLog("Children", childJSONArray.toString())
            if(childJSONArray.length()!=0) {
                for (i in 0 until childJSONArray.length()){
                    usersList.add(UserModel(childJSONArray.getJSONObject(i).getString("id"),childJSONArray.getJSONObject(i).getString("name"),childJSONArray.getJSONObject(i).getString("profile"),false))
                }
            }
       }
    }



    /**
     * Runs on each tap of btAccessAgain. It sends the same request as getStatusTogetDay and saves
     * the returned array under STATUS_ARRAY. It then either opens the questionnaire dialog or
     * shows every user's status message.
     */
    private fun getStatus() {
        var jsonArray: JSONArray = JSONArray()
        for(i in 0 until usersList.size){
            // Example body: users with ids 12 and 34 give [{"user_id":"12"},{"user_id":"34"}],
            // sent as one string.
            var jsonObject:JSONObject = JSONObject()
            jsonObject.put("user_id",usersList.get(i).user_id)
            jsonArray.put(jsonObject)
        }
        Alert.showLog("Users Array", jsonArray.toString())
        var apiInterface: ApiInterface? = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ResponseBody>? = apiInterface?.checkAssessment(jsonArray.toString())
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body becomes the text "null", which JSONObject rejects, so the catch
                    // shows the generic toast.
                    var jsonObject: JSONObject = JSONObject(response.body()?.string().toString())
                    Alert.showLog("Assesssment", jsonObject.toString())
                    var jsonArray: JSONArray = jsonObject.getJSONArray("Check Assessment")
                    var status_message_str: String = ""
                    // Saved before the loops, so the array is kept even when no user turns out to
                    // be eligible.
                    prefManager.setPreferenceData(SharedPreferencesKey.STATUS_ARRAY, jsonArray.toString())
                    for (i in 0 until jsonArray.length()){
                        // Example: entries named A with message X and B with message Y give <b>A:
                        // </b>X<br><br><b>B: </b>Y<br><br>. The later trim removes only
                        // whitespace, so the trailing breaks stay.
                        status_message_str = status_message_str+"<b>"+jsonArray.getJSONObject(i).getString("name") + ": </b>"+ jsonArray.getJSONObject(i).getString("status_message") +"<br><br>"
                    }
                    // The questionnaire opens as soon as one user is active and eligible for the test
                    for (i in 0 until jsonArray.length()){
                        // user_status must equal "1" exactly, while message is compared ignoring
                        // case. For example, user_status "1" with "eligible for TEST" qualifies,
                        // but "01" with the same message does not.
                        if((jsonArray.getJSONObject(i).getString("user_status")).toString().equals("1") && (jsonArray.getJSONObject(i).getString("message")).toString().equals("Eligible for test",true)){
                            canEnterQuestionnaire = true
                            break
                        }
                        else{
                            canEnterQuestionnaire = false
                        }
                    }
                    // With an empty array the loop never runs, so this keeps whatever the previous
                    // tap set (false on the first tap).
                    if(canEnterQuestionnaire) {
                        questionnairePopUp()
                    }
                    else{
                        Alert.showNameAlertDialog(context,status_message_str.trim().toString())
                    }
                } catch (e: Exception) {
                    // Any parsing failure, including a missing key in one entry, ends here, and
                    // neither dialog opens.
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }
            }
                override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }
            })
        }

    /**
     * Called once from onCreate. It asks for the same assessment data as getStatus and turns
     * entries that have a Day value into status cards. Unlike getStatus, it does not save the
     * array or open any dialog.
     */
    private fun getStatusTogetDay() {
        var jsonArray: JSONArray = JSONArray()
        for(i in 0 until usersList.size){
            var jsonObject:JSONObject = JSONObject()
            jsonObject.put("user_id",usersList.get(i).user_id)
            jsonArray.put(jsonObject)
        }
        Alert.showLog("Users___Array", jsonArray.toString())
        var apiInterface: ApiInterface? = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ResponseBody>? = apiInterface?.checkAssessment(jsonArray.toString())
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body becomes "null", which JSONObject rejects, and the catch shows
                    // the toast.
                    var responseString = response.body()?.string().toString()
                    var jsonObject: JSONObject = JSONObject(responseString)
                    var jsonArray:JSONArray = jsonObject.getJSONArray("Check Assessment")
                    for(i in 0 until jsonArray.length()){
                        // Only entries with a non-empty "Day" become cards. A key missing from any
                        // entry makes getString throw, and the failure message shows.
                        if(jsonArray.getJSONObject(i).getString("Day")!=null && jsonArray.getJSONObject(i).getString("Day").length!=0){
                            // The eight values are passed as strings in the order of StatusModel's
                            // constructor parameters.
                            statusList.add(StatusModel(jsonArray.getJSONObject(i).getString("user_id"),
                                jsonArray.getJSONObject(i).getString("name"),
                                jsonArray.getJSONObject(i).getString("profile"),
                                jsonArray.getJSONObject(i).getString("user_status"),
                                jsonArray.getJSONObject(i).getString("error"),
                                jsonArray.getJSONObject(i).getString("message"),
                                jsonArray.getJSONObject(i).getString("status"),
                                jsonArray.getJSONObject(i).getString("Day")))
                        }
                    }
                    // Only logs the STATUS_ARRAY that getStatus last saved. It plays no part in
                    // building the cards.
                    Alert.showLog("StausArray",prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).toString())
                    // When no entry qualifies, the adapter is never set and the list stays empty.
                    if(statusList.size!=0){
                        setStatusAdapter()
                    }
                } catch (e: Exception) {
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }

            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context,getString(R.string.something_went_wrong))
            }
        })
    }

    private fun setClickListener() {
        // All three clicks go to onClick, which dispatches on the view id.
        findViewById<Button>(R.id.btAccessAgain).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<Button>(R.id.btDailyTests).setOnClickListener(this)
    }

    /**
     * Creates the lists, the preference managers and the receiver before anything reads them, and
     * applies the optional title.
     */
    private fun initViews() {
        usersList = ArrayList<UserModel>()
        statusList = ArrayList<StatusModel>()
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        findViewById<LinearLayout>(R.id.llBack).visibility = View.VISIBLE
        // The title extra is optional. Without it, the layout's own title text stays.
        if(intent.hasExtra("title")){
            findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        }
        // Clears the stored QT_QR_USER_NUMBER each time this screen is created.
        prefManager.setPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER,"")
        // Only constructed here. Registration happens in onResume.
        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Builds an adapter over statusList and attaches it with a horizontal LinearLayoutManager. It
     * runs at most once per screen, after getStatusTogetDay has found cards.
     */
    private fun setStatusAdapter() {
        statusAdapter = StatusAdapter(context,statusList)
        findViewById<RecyclerView>(R.id.rvStatus).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rvStatus).adapter = statusAdapter
        statusAdapter.setClickOnInterface(object: StatusAdapter.itemClickListener{
            override fun onClick(position: Int) {
            }

        })
    }

    private fun setFonts() {
        // createFromAsset throws if the font file is missing from assets, and onCreate does not
        // catch it.
        var type_face: Typeface = Typeface.createFromAsset(assets, "Gotham-Medium_0.ttf")
        findViewById<TextView>(R.id.tvStatusTitle).setTypeface(type_face)
        findViewById<TextView>(R.id.tvMyStatus).setTypeface(type_face)
        findViewById<Button>(R.id.btAccessAgain).setTypeface(type_face)
    }

    /**
     * Fetches case records for all countries from the separate COVID client. It fills the chart
     * and four count views from the first record whose country matches countryName.
     */
    private fun getCountriesData(){
        // Hidden up front so the chart appears only after a match. If no record matches, it stays
        // hidden and no message is shown.
        findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
        findViewById<TextView>(R.id.tvMyStatus).setText(getString(R.string.covid_cases_in)+countryName)
        Alert.showProgressDialog(context)
        var apiInterface: ApiInterface? = APIClientCOVIDCountryWiseData.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ResponseBody>? = apiInterface?.getCountriesData()
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    // A null body makes !! throw, and the catch then hides the chart and shows a
                    // toast.
                    var responseString = response.body()!!.string()
                    var jsonArray: JSONArray = JSONArray(responseString)
                    Alert.showLog("JsonObject",jsonArray.toString())
                    for(i in 0 until jsonArray.length()){
                        var jsonObject:JSONObject = jsonArray.getJSONObject(i)
                        // The comparison ignores case, so LIBERIA in the data matches. The break
                        // stops at the first match.
                        if(jsonObject.getString("country").equals(countryName.trim().toString(),true)) {
                            findViewById<LinearLayout>(R.id.llPieChart).visibility =
                                View.VISIBLE
                            // Only the Active slice color follows light or dark mode. Recovered
                            // and Deceased use fixed colors.
                            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                                // toFloat throws on text that is not a number, such as an empty
                                // value. That lands in the catch, which hides the chart.
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                    PieModel(
                                        "Active",
                                        jsonObject.getString("active")
                                            .toFloat(), resources.getColor(R.color.colorAccent)
                                    )
                                )
                            } else {
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                    PieModel(
                                        "Active",
                                        jsonObject.getString("active")
                                            .toFloat(), resources.getColor(R.color.colorSkyBlue)
                                    )

                                )
                            }

                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                PieModel(
                                    "Recovered",
                                    jsonObject.getString("recovered")
                                        .toFloat(), resources.getColor(R.color.colorgreen)
                                )
                            )
                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                PieModel(
                                    "Deceased",
                                    jsonObject.getString("deaths")
                                        .toFloat(), resources.getColor(R.color.colorSubmitDark)
                                )
                            )

                            // The text views receive the raw strings, so they show the numbers
                            // exactly as the service sends them.
                            findViewById<TextView>(R.id.percountry_confirmed_textview).setText(
                                jsonObject.getString(
                                    "cases"
                                )
                            )
                            findViewById<TextView>(R.id.percountry_active_textView).setText(
                                jsonObject.getString(
                                    "active"
                                )
                            )
                            findViewById<TextView>(R.id.percountry_death_textView).setText(
                                jsonObject.getString(
                                    "deaths"
                                )
                            )
                            findViewById<TextView>(R.id.percountry_recovered_textView).setText(
                                jsonObject.getString(
                                    "recovered"
                                )
                            )
                            // The animation starts only after all three slices are added.
                            findViewById<PieChart>(R.id.piechart_percountry).startAnimation()
                            break
                        }
                    }
                } catch (e: Exception) {
                    findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
                    Alert.showToast(context,getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
                Alert.showToast(context,getString(R.string.something_went_wrong))
            }
        })
    }

    override fun onResume() {
        super.onResume()
     // Checked again on every resume, so a mode change made on another screen takes effect on
     // return.
     if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
            setLightMode()
        }
        else{
            setDarkMode()
        }
        // Paired with unregisterReceiver in onPause. Each resume registers the receiver once, and
        // each pause removes it.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

    }

    override fun onPause() {
        super.onPause()
        // Removes the receiver added in onResume. Calling this without an earlier registration
        // throws IllegalArgumentException.
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Light theme: white backgrounds, dark text, and an Active badge tinted with the accent color.
     * The status bar is styled through Alert last.
     */
    private fun setLightMode() {
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<LinearLayout>(R.id.llLocationBackground).setBackgroundColor(resources.getColor(R.color.colorWhite))
        findViewById<LinearLayout>(R.id.llAssessAgain).setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        findViewById<View>(R.id.viewBelowLocation).setBackgroundColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.ivLocation).setColorFilter(resources.getColor(R.color.colorSubmitDark))
        findViewById<ImageView>(R.id.ivHeart).setColorFilter(resources.getColor(R.color.colorHeartYellow))
        findViewById<ImageView>(R.id.ivActive).setColorFilter(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.tvLocation).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvStatusTitle).setTextColor(resources.getColor(R.color.colorSubmitDark))
        findViewById<TextView>(R.id.tvMyStatus).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvActive).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvRecovered).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvDeceased).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<TextView>(R.id.tvTotalTests).setTextColor(resources.getColor(R.color.colorTextBlackLight))
        findViewById<LinearLayout>(R.id.llActive).backgroundTintList =
            ContextCompat.getColorStateList(this, R.color.colorAccent)
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Dark theme: accent and dark-toolbar backgrounds, white text and icons, and a sky-blue Active
     * badge and icon.
     */
    private fun setDarkMode() {
       findViewById<RelativeLayout>(R.id.rl_dash_background).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<LinearLayout>(R.id.llBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
        findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<LinearLayout>(R.id.llLocationBackground).setBackgroundColor(resources.getColor(R.color.colorSubmitDark))
        findViewById<LinearLayout>(R.id.llAssessAgain).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        findViewById<View>(R.id.viewBelowLocation).setBackgroundColor(resources.getColor(R.color.colorSubmitDark))
        findViewById<ImageView>(R.id.ivLocation).setColorFilter(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.ivHeart).setColorFilter(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.ivActive).setColorFilter(resources.getColor(R.color.colorSkyBlue))
        findViewById<TextView>(R.id.tvLocation).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvStatusTitle).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvMyStatus).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvActive).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvRecovered).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvDeceased).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<TextView>(R.id.tvTotalTests).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<LinearLayout>(R.id.llActive).backgroundTintList =
            ContextCompat.getColorStateList(this, R.color.colorSkyBlue)
        Alert.setStatusBarColorDarkMode(this)

    }

    /**
     * Handles the three views registered in setClickListener. Any other id is ignored.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when(view.id){
                R.id.btAccessAgain -> {
                    getStatus()
                }
                R.id.btDailyTests -> {
                    startActivity(Intent(context,DailyCasesActivity::class.java))
                }
                R.id.llBack -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Builds a new full-screen dialog on each call and rebinds every dialog view field to it, so
     * the listeners and getQuestionInstructions work on the newest dialog. The terms start
     * unchecked. Only a tap on OK after checking them saves INCOMING_TRAVELER and opens
     * QuestionAnswerActivity.
     */
    fun questionnairePopUp() {
        isCheckedTerms = false
        questionnaireDialog = Dialog(context)
        questionnaireDialog. setContentView(R.layout.before_questionnaire_screen)
        // The transparent window background lets the layout's own background show, and
        // MATCH_PARENT makes the dialog cover the screen.
        questionnaireDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        questionnaireDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        questionnaireDialog.window!!.getAttributes().gravity = Gravity.CENTER
        ivCheckedTerms = questionnaireDialog.findViewById<ImageView>(R.id.ivCheckedTerms)
        rlBaseQuestionnaire = questionnaireDialog.findViewById<RelativeLayout>(R.id.rlBaseQuestionnaire)
        llInstructions = questionnaireDialog.findViewById<LinearLayout>(R.id.llInstructions)
        ivImage = questionnaireDialog.findViewById<ImageView>(R.id.ivImage)
        tvGiveCorrectAnswer = questionnaireDialog.findViewById<TextView>(R.id.tvGiveCorrectAnswer)
        tvTermsAndConditions = questionnaireDialog.findViewById<TextView>(R.id.tvTermsAndConditions)
        tvMessage = questionnaireDialog.findViewById<TextView>(R.id.tvMessage)
        btOk = questionnaireDialog.findViewById<Button>(R.id.btOk)
        // Flips isCheckedTerms along with OK's enabled state and tint. The icon tint depends on
        // mode: in light mode it is white when unchecked and dark when checked; in dark mode it is
        // accent when unchecked and white when checked.
        ivCheckedTerms.setOnClickListener{
            if(isCheckedTerms){
                btOk.setEnabled(false)
                isCheckedTerms = false
                btOk.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorTextlightgrey)
                if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                }
                else{
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorAccent))
                }
            }
            else{
                btOk.setEnabled(true)
                isCheckedTerms = true
                btOk.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorSubmitDark)
                if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorTextBlackLight))
                }
                else{
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                }
            }
        }
        // Checks isCheckedTerms again, so OK only shows a snackbar until the terms are accepted,
        // whatever its enabled state.
        btOk.setOnClickListener {view->
            if(isCheckedTerms){
                    prefManager.setPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE,Constants.INCOMING_TRAVELER)
                    context.startActivity(Intent(context, QuestionAnswerActivity::class.java))
                    // The dialog closes only after the next activity has been started.
                    questionnaireDialog.dismiss()
                }
                else{
                    Alert.showSnackBar(view,getString(R.string.please_agree_terms))
                }
        }
        // Called after the view fields are bound to this dialog, because its response writes into
        // ivImage, tvMessage and tvGiveCorrectAnswer.
        getQuestionInstructions()
        // The starting tints match the unchecked state that the ivCheckedTerms toggle uses in each
        // mode.
        if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
            rlBaseQuestionnaire.setBackgroundColor(context.getResources().getColor(R.color.colorWhite))
            tvGiveCorrectAnswer.setTextColor(context.getResources().getColor(R.color.colorTextBlackLight))
            llInstructions.setBackground(context.getDrawable(R.drawable.confirmed_background_grey))
            ivCheckedTerms.setColorFilter(context.getResources().getColor(R.color.colorWhite))
            ivCheckedTerms.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorWhite)
        }
        else{
            rlBaseQuestionnaire.setBackgroundColor(context.getResources().getColor(R.color.colorAccent))
            tvGiveCorrectAnswer.setTextColor(context.getResources().getColor(R.color.colorWhite))
            llInstructions.setBackground(context.getDrawable(R.drawable.cornered_white_instructions))
            ivCheckedTerms.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            ivCheckedTerms.setColorFilter(context.getResources().getColor(R.color.colorAccent))
        }
        // Shown before the instructions arrive. Their text and image fill in when the request
        // completes.
        questionnaireDialog.show()
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Loads the confirmation content for the questionnaire dialog. It uses only the first entry of
     * the Questionnaire Confirmation array: the image URL goes to Glide, and the description and
     * title are parsed as HTML.
     */
    private fun getQuestionInstructions(){
        Alert.showProgressDialog(context)
        var apiInterface: ApiInterface? = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ResponseBody>? = apiInterface?.getQuestionInstructions()
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    var responseString: String = response.body()?.string().toString()
                    var jsonObject: JSONObject = JSONObject(responseString)
                    // An empty array makes getJSONObject(0) throw. The catch shows a toast, and
                    // the dialog keeps its layout defaults.
                    var jsonArray: JSONArray = JSONArray(jsonObject.getJSONArray("Questionnaire Confirmation").toString())
                    Alert.showLog("JsonObject", jsonArray.toString())
                    // Glide loads the image asynchronously, tied to this activity's context, into
                    // the ivImage of the current dialog.
                    Glide.with(context).load(jsonArray.getJSONObject(0).getString("image")).into(ivImage)
                    tvMessage.setText(Html.fromHtml(jsonArray.getJSONObject(0).getString("description")))
                    tvGiveCorrectAnswer.setText(Html.fromHtml(jsonArray.getJSONObject(0).getString("title")))
                } catch (e: Exception) {
                    Alert.showToast(context,context.getString(R.string.something_went_wrong))
                }
            }
                override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()
                    Alert.showToast(context,context.getString(R.string.something_went_wrong))
                }
            })
        }

}
