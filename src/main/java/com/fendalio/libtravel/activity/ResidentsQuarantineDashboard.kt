/*
 * Shows a resident's quarantine dashboard: a pie chart of COVID figures for one country, a
 * horizontal strip of assessment day statuses, and a gate into the resident questionnaire.
 * onCreate fills usersList from preferences with the signed-in user and any stored children. It
 * sends their ids to the assessment endpoint once at start to build the status strip. It sends
 * them again on each home-based-care tap, to choose between the questionnaire dialog and an alert
 * listing everyone's status. Country figures come from a separate client after a 500 ms delay.
 * Colours follow the stored mode and are reapplied on every resume, and a connectivity receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.fendalio.libtravel.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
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
import com.fendalio.libtravel.adapter.StatusAdapter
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

import okhttp3.ResponseBody

import org.eazegraph.lib.charts.PieChart
import org.eazegraph.lib.models.PieModel
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener itself, so the three dashboard buttons wired in setClickListener
 * share the one onClick dispatcher below.
 */
class ResidentsQuarantineDashboard : AppCompatActivity(),View.OnClickListener {
    /**
     * Used twice in getCountriesData: appended to the chart title, and compared case-insensitively
     * with each entry's "country" field.
     */
    var countryName="Liberia"
    lateinit var internetConnectionReceiver:InternetConnectionReceiver
    lateinit var statusAdapter:StatusAdapter
    lateinit var statusList:ArrayList<StatusModel>
    /**
     * Filled by checkUserType with the signed-in user first, then one entry per stored child. Its
     * order is the order of user ids sent to the assessment endpoint.
     */
    lateinit var usersList:ArrayList<UserModel>
    lateinit var modePrefManager:ModePrefManager
    lateinit var prefManager: PrefManager
    /**
     * Assigned only when CHILD_ARRAY holds text, and read only inside that same branch, so it is
     * never read before assignment.
     */
    lateinit var childJSONArray:JSONArray
    /**
     * Set during construction to the activity itself; alerts, toasts, Glide, intents and the
     * dialog all use it.
     */
    var context: Context =this
    /**
     * Kept between taps. If a later assessment response has an empty array, the loop that sets it
     * never runs, and the value left by the previous response decides whether the dialog opens.
     */
    var canEnterQuestionnaire=false
    lateinit var questionnaireDialog:Dialog
    lateinit var tvGiveCorrectAnswer:TextView
    lateinit var tvTermsAndConditions:TextView
    lateinit var tvMessage:TextView
    lateinit var rlBaseQuestionnaire:RelativeLayout
    lateinit var llInstructions:LinearLayout
    lateinit var ivImage:ImageView
    lateinit var btOk:Button
    lateinit var ivCheckedTerms:ImageView
    /**
     * Shared by the checkbox and OK listeners in questionnairePopUp, and reset to false each time
     * the dialog is built.
     */
    var isCheckedTerms=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_residents_quarantine_dashboard)
        // initViews must run first, because it creates the lists and preference managers that
        // every later step reads.
        initViews()
        setClickListener()
        setFonts()
        // The no-argument Handler posts on the main thread's looper, so the country figures load
        // about 500 ms later. The assessment call below does not wait for them.
        Handler().postDelayed({
            getCountriesData()
        },500)
        // checkUserType has to fill usersList before getResidentStatusTogetDay builds its request
        // from it.
        checkUserType()
        getResidentStatusTogetDay()
    }

    /**
     * Builds usersList from preferences. The signed-in user comes first with the flag true, then
     * each child from the stored JSON array with the flag false. For example, a stored array of
     * two children gives three entries.
     */
    private fun checkUserType(){
        val userId=prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
        val userName=prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME).toString()
        val profile=prefManager.getPreferenceData(SharedPreferencesKey.PROFILE_IMG).toString()
        usersList.add(UserModel(userId,userName,profile,true))
        // Children are read only when CHILD_ARRAY is non-null and non-empty. The text must parse
        // as a JSON array whose elements have "id", "name" and "profile" keys, because getString
        // throws on a missing key.
        if(!prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).isNullOrEmpty()){
            val childArray=prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString()
            childJSONArray =JSONArray(childArray)
            Alert.showLog("Children",childJSONArray.toString())
            if (childJSONArray.length()!=0){
                for (i in 0 until (childJSONArray.length())){
                    val childUserId=childJSONArray.getJSONObject(i).getString("id")
                    val childUserName=childJSONArray.getJSONObject(i).getString("name")
                    val childProfile=childJSONArray.getJSONObject(i).getString("profile")
                    usersList.add(UserModel(childUserId,childUserName,childProfile,false))
                }
            }
        }
    }

    /**
     * Runs on each home-based-care tap. It sends every user id, stores the returned "Check
     * Assessment" array under STATUS_ARRAY, and then either opens questionnairePopUp or shows all
     * status messages in one alert.
     */
    private fun getResidentStatus(){
        var statusArray=JSONArray()
        var message="";
        // One object per user. With two users the request is [{"user_id":"12"},{"user_id":"15"}],
        // passed to checkResidentAssessment as a single JSON string.
        for (i in 0 until usersList.size){
            val statusObject=JSONObject()
            statusObject.put("user_id",usersList[i].user_id)
            statusArray.put(statusObject)
        }
        Alert.showLog("Users Array",statusArray.toString())
        val apiInterface= APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.checkResidentAssessment(statusArray.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                        try {
                            // A null body becomes the text "null", which JSONObject rejects, so
                            // control goes to the catch and the generic toast. A response without
                            // "Check Assessment" ends the same way.
                            val jsonObject=JSONObject(response.body()?.string().toString())
                            Alert.showLog("Assesssment",jsonObject.toString())
                            val assessmentArray=jsonObject.getJSONArray("Check Assessment")
                            prefManager.setPreferenceData(SharedPreferencesKey.STATUS_ARRAY,assessmentArray.toString())
                            for (i in 0 until assessmentArray.length()){
                                // Builds one HTML-style block per entry. An entry with name "A"
                                // and status_message "B" adds "<b>A: </b>B<br><br>". The trim
                                // below strips only whitespace, so the final <br><br> stays in the
                                // alert text.
                                message+="<b>"+assessmentArray.getJSONObject(i).getString("name")+": </b>"+assessmentArray.getJSONObject(i).getString("status_message")+"<br><br>"
                            }
                            for (i in 0 until assessmentArray.length()){
                                // user_status must equal "1" exactly, and message must equal
                                // "Eligible for test" ignoring case. One eligible person anywhere
                                // in the list is enough: the first match sets true and breaks,
                                // while each non-matching entry sets false and the loop goes on.
                                if (assessmentArray.getJSONObject(i).getString("user_status").equals("1")&&assessmentArray.getJSONObject(i).getString("message").equals("Eligible for test",true)){
                                    canEnterQuestionnaire=true
                                    break
                                }else{
                                    canEnterQuestionnaire=false
                                }
                            }

                            if (canEnterQuestionnaire){
                                questionnairePopUp()
                            }else{
                                Alert.showNameAlertDialog(context,message.trim())
                            }
                        } catch (e: Exception) {
                            Alert.showToast(context, getString(R.string.something_went_wrong))
                        }

                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                })
    }

    /**
     * Runs once from onCreate. It sends the same request as getResidentStatus, but keeps only
     * entries with a non-empty "Day" and turns each one into a StatusModel for the horizontal
     * strip.
     */
    private fun getResidentStatusTogetDay(){
        var statusArray=JSONArray()
        for (i in 0 until usersList.size){
            val statusObject=JSONObject()
            statusObject.put("user_id",usersList[i].user_id)
            statusArray.put(statusObject)
        }
        Alert.showLog("Users___Array",statusArray.toString())
        val apiInterface= APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.checkResidentAssessment(statusArray.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                        try {
                            val jsonObject=JSONObject(response.body()?.string().toString())
                            val assessmentArray=jsonObject.getJSONArray("Check Assessment")
                            for (i in 0 until assessmentArray.length()){
                                // Entries with an empty Day are skipped. If "Day" or any of the
                                // eight keys read below is missing, getString throws, the rest of
                                // the response is abandoned and the toast appears.
                                if (!assessmentArray.getJSONObject(i).getString("Day").isNullOrEmpty()){
                                    val user_id=assessmentArray.getJSONObject(i).getString("user_id")
                                    val name=assessmentArray.getJSONObject(i).getString("name")
                                    val profile=assessmentArray.getJSONObject(i).getString("profile")
                                    val user_status=assessmentArray.getJSONObject(i).getString("user_status")
                                    val error=assessmentArray.getJSONObject(i).getString("error")
                                    val message=assessmentArray.getJSONObject(i).getString("message")
                                    val status=assessmentArray.getJSONObject(i).getString("status")
                                    val day=assessmentArray.getJSONObject(i).getString("Day")
                                    statusList.add(StatusModel(user_id,name,profile,user_status,error,message,status,day))
                                }
                            }
                            Alert.showLog("StausArray",prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).toString())
                            // With no day entries the RecyclerView gets no adapter and stays
                            // empty. statusList is only appended to and never cleared, so a second
                            // call on the same screen would add the same entries again.
                            if (statusList.size!=0){
                                setStatusAdapter()
                            }
                        } catch (e: Exception) {
                            Alert.showToast(context, getString(R.string.something_went_wrong))
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Alert.showToast(context, getString(R.string.something_went_wrong))
                    }
                })
    }

    private fun setClickListener(){
        findViewById<Button>(R.id.btHomeBasedcare).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<Button>(R.id.btDailyTests).setOnClickListener(this)
    }

    /**
     * Creates the lists, preference managers and connectivity receiver that later steps rely on.
     * It also sets QT_QR_USER_NUMBER to an empty string every time the screen is created.
     */
    private fun initViews(){
        usersList=ArrayList()
        statusList=ArrayList()
        modePrefManager=ModePrefManager(context)
        prefManager=PrefManager(context)
        findViewById<LinearLayout>(R.id.llBack).visibility=View.VISIBLE
        prefManager.setPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER,"")
        internetConnectionReceiver= InternetConnectionReceiver()
    }

    /**
     * Wraps statusList in a new StatusAdapter and shows it left to right in rvStatus with a
     * horizontal LinearLayoutManager.
     */
    private fun setStatusAdapter(){
        statusAdapter= StatusAdapter(context,statusList)
        findViewById<RecyclerView>(R.id.rvStatus).layoutManager=LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rvStatus).adapter=statusAdapter
        statusAdapter.setClickOnInterface(object :StatusAdapter.itemClickListener{
            override fun onClick(position: Int) {

            }
        })
    }

    /**
     * Loads the Gotham-Medium_0.otf asset once and shares the one Typeface across the title,
     * status heading and home-care button. Typeface.createFromAsset throws if the asset cannot be
     * found.
     */
    private fun setFonts(){
        val gothamMeduim= Typeface.createFromAsset(assets,"Gotham-Medium_0.otf")
        findViewById<TextView>(R.id.tvStatusTitle).typeface=gothamMeduim
        findViewById<TextView>(R.id.tvMyStatus).typeface=gothamMeduim
        findViewById<Button>(R.id.btHomeBasedcare).typeface=gothamMeduim
    }

    //Get country-wise COVID data and show the figures for countryName
    private fun getCountriesData() {
        // The chart stays hidden until a matching country is found, so a response with no match
        // leaves it hidden and shows no message.
        findViewById<LinearLayout>(R.id.llPieChart).visibility=View.GONE
        findViewById<TextView>(R.id.tvMyStatus).text=getString(R.string.covid_cases_in)+countryName
        // Both callbacks dismiss this progress dialog first, before any parsing, so a parse
        // failure does not leave it on screen.
        Alert.showProgressDialog(context)
        val apiInterface: ApiInterface = APIClientCOVIDCountryWiseData.getClient().create(ApiInterface::class.java)
        apiInterface.getCountriesData().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try {
                    // This endpoint returns a top-level JSON array. A null body throws at !!, and
                    // the catch then hides the chart and shows the toast.
                    val jsonString = response.body()!!.string()
                    val jsonArray = JSONArray(jsonString)
                    Alert.showLog("JsonObject", jsonArray.toString())
                    for (i in 0 until jsonArray.length())
                    {
                        val jsonLocationObject = jsonArray.getJSONObject(i)
                        val name = jsonLocationObject.getString("country")
                        // Case-insensitive comparison, so "liberia" from the server matches
                        // countryName "Liberia". The break stops at the first match.
                        if(name.equals("${countryName}".trim(), true))
                        {
                            findViewById<LinearLayout>(R.id.llPieChart).visibility=View.VISIBLE
                            // Only the Active slice colour follows the stored mode; the Recovered
                            // and Deceased slices use fixed colours.
                            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
                                // Each figure arrives as a string and goes through toFloat. A
                                // missing key or a text such as "1,234" throws and sends control
                                // to the catch, which hides the chart.
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(PieModel("Active", jsonLocationObject.getString("active").toFloat(),resources.getColor(R.color.colorAccent)))
                            }else{
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(PieModel("Active", jsonLocationObject.getString("active").toFloat(),resources.getColor(R.color.colorSkyBlue)))
                            }
                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(PieModel("Recovered", jsonLocationObject.getString("recovered").toFloat(),resources.getColor(R.color.colorgreen)))
                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(PieModel("Deceased", jsonLocationObject.getString("deaths").toFloat(),resources.getColor(R.color.colorSubmitDark)))
                            findViewById<TextView>(R.id.percountry_confirmed_textview).text = jsonLocationObject.getString("cases")
                            findViewById<TextView>(R.id.percountry_active_textView).text = jsonLocationObject.getString("active")
                            findViewById<TextView>(R.id.percountry_death_textView).text = jsonLocationObject.getString("deaths")
                            findViewById<TextView>(R.id.percountry_recovered_textView).text = jsonLocationObject.getString("recovered")
                            // addPieSlice appends rather than replaces, so this path relies on
                            // running once per screen, as the single call from onCreate does.
                            findViewById<PieChart>(R.id.piechart_percountry).startAnimation()
                            break
                        }
                    }
                } catch (e: Exception) {
                    findViewById<LinearLayout>(R.id.llPieChart).visibility=View.GONE
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                findViewById<LinearLayout>(R.id.llPieChart).visibility=View.GONE
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Colours are reapplied on every resume, so a mode changed on another screen shows here on
     * return.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
            setLightMode()
        }else{
            setDarkMode()
        }
        // Registered here and unregistered in onPause, so each register is paired with exactly one
        // unregister. unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered.
        registerReceiver(internetConnectionReceiver,IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Paints the light palette onto the dashboard views. Every id used here must exist in the
     * activity layout; otherwise findViewById returns null and the call on it fails.
     */
    private fun setLightMode(){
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
        findViewById<LinearLayout>(R.id.llActive).backgroundTintList= ContextCompat.getColorStateList(this,R.color.colorAccent)
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Dark counterpart of setLightMode over mostly the same views, with rl_dash_background also
     * coloured here.
     */
    private fun setDarkMode(){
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
        findViewById<LinearLayout>(R.id.llActive).backgroundTintList= ContextCompat.getColorStateList(this,R.color.colorSkyBlue)
        Alert.setStatusBarColorDarkMode(this)
    }

    /**
     * Dispatches by view id. A null v matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llBack ->{
                onBackPressed()
            }

            R.id.btDailyTests ->{
                startActivity(Intent(context,DailyCasesActivity::class.java))
            }

            // The questionnaire is not opened directly; getResidentStatus decides from the server
            // response whether to show the dialog or the status alert.
            R.id.btHomeBasedcare -> {
                getResidentStatus()
            }
        }
    }

    /**
     * Builds a fresh full-screen dialog with a transparent window on every call, so the lateinit
     * view fields always refer to the newest dialog. The views must be looked up before the
     * listeners and getQuestionInstructions use them.
     */
    fun questionnairePopUp() {
        isCheckedTerms=false
        questionnaireDialog = Dialog(context)
        questionnaireDialog.setContentView(R.layout.before_questionnaire_screen)
        questionnaireDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        questionnaireDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        questionnaireDialog.window!!.attributes.gravity = Gravity.CENTER
        ivCheckedTerms=questionnaireDialog.findViewById(R.id.ivCheckedTerms)
        rlBaseQuestionnaire=questionnaireDialog.findViewById(R.id.rlBaseQuestionnaire)
        llInstructions=questionnaireDialog.findViewById(R.id.llInstructions)
        ivImage=questionnaireDialog.findViewById(R.id.ivImage)
        tvGiveCorrectAnswer=questionnaireDialog.findViewById(R.id.tvGiveCorrectAnswer)
        tvTermsAndConditions=questionnaireDialog.findViewById(R.id.tvTermsAndConditions)
        tvMessage=questionnaireDialog.findViewById(R.id.tvMessage)
        btOk=questionnaireDialog.findViewById(R.id.btOk)
        ivCheckedTerms.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles the terms box. Unchecking disables OK and tints it grey; checking
                // enables it and tints it with the submit colour. The tick colour depends on the
                // mode, so the tick blends in with its background when unchecked.
                if (isCheckedTerms) {
                    btOk.isEnabled = false
                    isCheckedTerms = false
                    btOk.backgroundTintList= ContextCompat.getColorStateList(this@ResidentsQuarantineDashboard,R.color.colorTextlightgrey)
                    if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
                        ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                    }else{
                        ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorAccent))
                    }
                } else {
                    btOk.isEnabled = true
                    isCheckedTerms = true
                    btOk.backgroundTintList= ContextCompat.getColorStateList(this@ResidentsQuarantineDashboard,R.color.colorSubmitDark)
                    if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
                        ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorTextBlackLight))
                    }else{
                        ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                    }
                }
            }
        })

        btOk.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The toggle above keeps the button's enabled state in step with isCheckedTerms.
                // This check still guards the start, when isCheckedTerms is false and the toggle
                // has not yet set the button.
                if (isCheckedTerms){
                    // The user type is written to preferences before QuestionAnswerActivity is
                    // started, so the value is already stored when that screen opens.
                    prefManager.setPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE, Constants.RESIDENT_TRAVELER)
                    context.startActivity(Intent(context, QuestionAnswerActivity::class.java))
                    questionnaireDialog.dismiss()
                }else{
                    // view is the tapped button, so it is non-null whenever this listener runs from
                    // a click.
                    Alert.showSnackBar(view!!,getString(R.string.please_agree_terms))
                }
            }
        })
        //API call
        getQuestionInstructions()


        // These starting colours match the unchecked branch of the toggle: a white tick in light
        // mode and an accent tick in dark mode.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
            rlBaseQuestionnaire.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
            tvGiveCorrectAnswer.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            llInstructions.setBackground(context.getDrawable(R.drawable.confirmed_background_grey))
            ivCheckedTerms.setColorFilter(context.resources.getColor(R.color.colorWhite))
            ivCheckedTerms.backgroundTintList= ContextCompat.getColorStateList(this,R.color.colorWhite)
        }else{
            rlBaseQuestionnaire.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvGiveCorrectAnswer.setTextColor(context.resources.getColor(R.color.colorWhite))
            llInstructions.setBackground(context.getDrawable(R.drawable.cornered_white_instructions))
            ivCheckedTerms.backgroundTintList= ContextCompat.getColorStateList(this,R.color.colorAccent)
            ivCheckedTerms.setColorFilter(context.resources.getColor(R.color.colorAccent))
        }

        // The dialog is shown before getQuestionInstructions answers; the image and texts fill in
        // when that callback arrives.
        questionnaireDialog.show()
    }

    /**
     * Only delegates to the superclass.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    /**
     * Fills the open questionnaire dialog from the first element of "Resident Questionnaire
     * Confirmation". An error status or an empty array shows the failure message instead.
     */
    private fun getQuestionInstructions(){
        Alert.showProgressDialog(context)
        val apiInterface= APIClient.getClient().create(ApiInterface::class.java)
        apiInterface.getResidentQuestionInstructions()
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                        Alert.dismissDialog()
                        try {
                            val jsonObject=JSONObject(response.body()?.string().toString())
                            val json=jsonObject.getJSONArray("Resident Questionnaire Confirmation")
                            // Re-parses the array from its own text, so jsonArray holds the same
                            // entries as json.
                            val jsonArray=JSONArray(json.toString())
                            Alert.showLog("JsonObject",jsonArray.toString())
                            // Glide loads the "image" URL asynchronously into the dialog's
                            // ivImage, which questionnairePopUp assigned before this call.
                            Glide.with(context).load(jsonArray.getJSONObject(0).getString("image")).into(ivImage)
                            // Html.fromHtml renders the HTML markup that the server sends in
                            // "description" and "title".
                            tvMessage.text= Html.fromHtml(jsonArray.getJSONObject(0).getString("description"))
                            tvGiveCorrectAnswer.text=Html.fromHtml(jsonArray.getJSONObject(0).getString("title"))
                        } catch (e: Exception) {
                            Alert.showToast(context, context.getString(R.string.something_went_wrong))
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Alert.dismissDialog()
                        Alert.showToast(context, context.getString(R.string.something_went_wrong))
                    }
                })
    }
}
