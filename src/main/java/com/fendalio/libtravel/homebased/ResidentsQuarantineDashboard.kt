/*
 * Runs a dashboard screen for a resident and the children stored with their account. It shows one
 * country's COVID figures in a pie chart and a horizontal strip of daily status cards, and on
 * request runs an eligibility check that either opens a terms dialog leading to the questionnaire
 * or shows each user's status message. onCreate builds the views and the shared usersList first,
 * so that checkUserType can fill the list before getResidentStatusTogetDay sends it; the country
 * request is posted 500 ms later. Every server call is an asynchronous Retrofit callback that
 * parses the raw body with org.json and reports any failure with the same toast. The light or dark
 * palette is read from ModePrefManager on each resume, where a connectivity receiver is also
 * registered, and the receiver is unregistered on pause.
 */
package com.fendalio.libtravel.homebased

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
import android.view.WindowManager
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
import com.fendalio.libtravel.activity.DailyCasesActivity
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
 * Implements View.OnClickListener itself, so every registered view is dispatched through onClick
 * below. The fields hold the shared user and status lists, the preference managers and the views
 * of the questionnaire dialog; the dialog views stay unassigned until questionnairePopUp runs.
 */
class ResidentsQuarantineDashboard : AppCompatActivity(), View.OnClickListener {

    /**
     * The activity itself, used for dialogs, adapters, intents and toasts.
     */
    var context : Context = this
    /**
     * Filled once in checkUserType: the signed-in user first with flag true, then each stored
     * child with flag false. Both assessment requests read it.
     */
    lateinit var usersList : ArrayList<UserModel>
    /**
     * Filled only by getResidentStatusTogetDay, with entries whose Day field is not empty, and
     * passed to StatusAdapter.
     */
    lateinit var statusList : ArrayList<StatusModel>
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager : PrefManager
    lateinit var statusAdapter : StatusAdapter
    /**
     * Assigned only when the CHILD_ARRAY preference is non-empty; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var childJSONArray : JSONArray
    /**
     * Matched against each entry's country field, ignoring case, and appended to the chart
     * heading.
     */
    var countryName = "Liberia"
    lateinit var internetConnectionReceiver : InternetConnectionReceiver
    /**
     * Set by the loop in getResidentStatus and read right after it to choose between the dialog
     * and the status alert.
     */
    var canEnterQuestionnaire : Boolean = false
    /**
     * A new Dialog is created on every questionnairePopUp call.
     */
    lateinit var questionnaireDialog : Dialog
    /**
     * Tracks the terms toggle in the dialog. It is reset to false each time the dialog is built,
     * and btOk continues only when it is true.
     */
    var isCheckedTerms : Boolean = false

    /**
     * These views belong to questionnaireDialog, not to the activity layout. They are bound in
     * questionnairePopUp, so touching them before that call throws.
     */
    lateinit var ivCheckedTerms : ImageView
    lateinit var rlBaseQuestionnaire : RelativeLayout
    lateinit var llInstructions : LinearLayout
    lateinit var ivImage : ImageView
    lateinit var tvGiveCorrectAnswer : TextView
    lateinit var tvTermsAndConditions : TextView
    lateinit var tvMessage : TextView
    lateinit var btOk : Button

    /**
     * The call order matters here. initViews creates usersList and prefManager before
     * checkUserType uses them, and checkUserType must fill usersList before
     * getResidentStatusTogetDay serialises it. The country request is posted with a 500 ms delay
     * on the Handler of the thread running onCreate, so it starts only after the rest of onCreate
     * has finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_residents_quarantine_dashboard)

        initViews()
        setClickListener()
        setFonts()
        Handler().postDelayed({
            getCountriesData()
        },500)

        checkUserType()
        getResidentStatusTogetDay()
    }

    /**
     * Adds the main user from stored preferences, then one entry for each object in the stored
     * CHILD_ARRAY JSON text. Example: a CHILD_ARRAY of [{"id":"7","name":"A","profile":"p"}] gives
     * usersList = [main user (true), child 7 (false)]. Each child object needs id, name and
     * profile keys, because getString throws JSONException when a key is missing.
     */
    private fun checkUserType() {
        // Kotlin's toString on a null preference value yields the text "null" rather than a null
        // reference.
        val mainUserID = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
        val mainUserName = prefManager.getPreferenceData(SharedPreferencesKey.USER_NAME).toString()
        val mainProfileImg = prefManager.getPreferenceData(SharedPreferencesKey.PROFILE_IMG).toString()
        usersList.add(UserModel(mainUserID, mainUserName, mainProfileImg, true))

        // The empty check skips parsing when no children are stored, so JSONArray is never handed
        // an empty string.
        if(!prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).isNullOrEmpty()){
            prefManager.getPreferenceData(SharedPreferencesKey.CHILD_ARRAY).toString().let {
                childJSONArray = JSONArray(it)
                Alert.showLog("Children", childJSONArray.toString())
                if(childJSONArray.length() != 0){
                    for(count in 0 until childJSONArray.length()){
                        val childId = childJSONArray.getJSONObject(count).getString("id")
                        val childName = childJSONArray.getJSONObject(count).getString("name")
                        val childImageUrl = childJSONArray.getJSONObject(count).getString("profile")
                        usersList.add(UserModel(childId, childName, childImageUrl, false))
                    }
                }
            }
        }
    }

    /**
     * Runs when the HomeBasedcare button is tapped. It posts every user id as a JSON array string,
     * caches the returned "Check Assessment" array under STATUS_ARRAY, and then decides whether to
     * open the questionnaire dialog. Example: users with ids 12 and 34 send
     * [{"user_id":"12"},{"user_id":"34"}].
     */
    private fun getResidentStatus() {
        val usersArray = JSONArray()
        for(count in 0 until usersList.size){
            val userObj = JSONObject()
            userObj.put("user_id", usersList[count].user_id)
            usersArray.put(userObj)
        }

        // Collects one HTML fragment per user for the alert that is shown when no user qualifies.
        var statusMessage = ""
        Alert.showLog("Users Array", usersArray.toString())
        APIClient.getClient().create(ApiInterface::class.java).checkResidentAssessment(usersArray.toString()).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body becomes the text "null", which JSONObject rejects, so that case
                    // ends in the catch toast.
                    val responseObj = JSONObject(response.body()?.string().toString())
                    Alert.showLog("Assesssment", responseObj.toString())
                    val statusArray = responseObj.getJSONArray("Check Assessment")
                    prefManager.setPreferenceData(SharedPreferencesKey.STATUS_ARRAY, statusArray.toString())

                    // Example: users Ann with status_message Home and Ben with status_message
                    // Tested give "<b>Ann: </b>Home<br><br><b>Ben: </b>Tested<br><br>". The later
                    // trim removes only whitespace, so the trailing breaks stay.
                    for(count in 0 until statusArray.length()){
                        statusMessage += "<b>" +
                                statusArray.getJSONObject(count).getString("name")+
                                ": </b>" +  statusArray.getJSONObject(count).getString("status_message") + "<br>"+ "<br>"

                    }

                    // The first user whose user_status is "1" and whose message equals "Eligible
                    // for test", ignoring case, sets the flag and stops the loop. One eligible
                    // user is enough to open the dialog for the whole group.
                    for(count in 0 until statusArray.length()){
                        if(statusArray.getJSONObject(count).getString("user_status") == "1"
                            && statusArray.getJSONObject(count).getString("message").equals("Eligible for test", true)){
                            canEnterQuestionnaire = true
                            break
                        }else{
                            canEnterQuestionnaire = false
                        }
                    }

                    // Retrofit runs this callback on the Android main thread, so the dialog can be
                    // built and shown directly from here.
                    if(canEnterQuestionnaire){
                        questionnairePopUp()
                    }
                    else{
                        // Reached only when no user qualified; the text lists the status_message
                        // of every user.
                        Alert.showNameAlertDialog(context, statusMessage.trim())
                    }
                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            // Network errors arrive here, and parse errors in onResponse go to the catch above;
            // both show the same toast.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }


    /**
     * Sends the same request body as getResidentStatus when the screen opens. It collects only the
     * users whose Day field is non-empty into statusList for the horizontal cards, and it does not
     * change canEnterQuestionnaire, open the dialog or write STATUS_ARRAY.
     */
    private fun getResidentStatusTogetDay() {
        val usersArray = JSONArray()
        for(count in 0 until usersList.size){
            val userObj = JSONObject()
            userObj.put("user_id", usersList[count].user_id)
            usersArray.put(userObj)
        }

        Alert.showLog("Users___Array", usersArray.toString())
        APIClient.getClient().create(ApiInterface::class.java).checkResidentAssessment(usersArray.toString()).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val responseObj = JSONObject(response.body()?.string().toString())
                    val statusArray = responseObj.getJSONArray("Check Assessment")
                    // getString throws on a missing key. In that case the catch skips
                    // setStatusAdapter for every user, including those already added to
                    // statusList.
                    for(count in 0 until statusArray.length()){
                        // Only users with a non-empty Day value get a card.
                        if(!statusArray.getJSONObject(count).getString("Day").isNullOrEmpty()){
                            val userID = statusArray.getJSONObject(count).getString("user_id")
                            val userName = statusArray.getJSONObject(count).getString("name")
                            val userImg = statusArray.getJSONObject(count).getString("profile")
                            val userStatus = statusArray.getJSONObject(count).getString("user_status")
                            val userError = statusArray.getJSONObject(count).getString("error")
                            val userMessage = statusArray.getJSONObject(count).getString("message")
                            val userTestStatus = statusArray.getJSONObject(count).getString("status")
                            val dayStatus = statusArray.getJSONObject(count).getString("Day")
                            statusList.add(StatusModel(userID, userName, userImg, userStatus,userError, userMessage, userTestStatus, dayStatus))
                        }
                    }

                    // Logs STATUS_ARRAY as an earlier getResidentStatus response stored it; this
                    // method only reads that value.
                    Alert.showLog("StausArray", prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).toString())

                    // The adapter is attached only when at least one card exists, so if every Day
                    // is empty, rvStatus has no adapter.
                    if(statusList.size != 0){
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


    /**
     * All three views share the activity as their listener, and onClick tells them apart by id.
     */
    private fun setClickListener() {
        findViewById<Button>(R.id.btHomeBasedcare).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<Button>(R.id.btDailyTests).setOnClickListener(this)
    }

    /**
     * Must run first in onCreate, because it creates the two lists, both preference managers and
     * the receiver that later code dereferences. It also clears QT_QR_USER_NUMBER to an empty
     * string each time the screen is created. The title is replaced only when the launching intent
     * carries a title extra.
     */
    private fun initViews() {
        if(intent.hasExtra("title")){
            findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        }
        usersList = ArrayList()
        statusList = ArrayList()
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        findViewById<LinearLayout>(R.id.llBack).visibility = View.VISIBLE
        prefManager.setPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER, "")
        // Created here but registered only in onResume and unregistered in onPause.
        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Called from the response in getResidentStatusTogetDay after statusList is complete. It
     * builds a new StatusAdapter over that list and lays the cards out in a horizontal row.
     */
    private fun setStatusAdapter() {
        statusAdapter = StatusAdapter(context, statusList)
        findViewById<RecyclerView>(R.id.rvStatus).layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvStatus).adapter = statusAdapter

        statusAdapter.setClickOnInterface(object : StatusAdapter.itemClickListener{
            override fun onClick(position: Int) {
            }
        })
    }

    private fun setFonts() {
        // The font file must exist under assets with exactly this name, because createFromAsset
        // throws when it cannot find it.
        val typeFace = Typeface.createFromAsset(assets, "Gotham-Medium_0.ttf")
        findViewById<TextView>(R.id.tvStatusTitle).typeface = typeFace
        findViewById<TextView>(R.id.tvMyStatus).typeface = typeFace
        findViewById<Button>(R.id.btHomeBasedcare).typeface = typeFace
    }


    /**
     * Hides the chart, sets the heading, shows a progress dialog and fetches a JSON array of
     * per-country figures through a separate client. The first entry whose country matches
     * countryName fills three pie slices and four count labels, and then the loop stops. If no
     * entry matches, the chart stays hidden and no message appears. Both callbacks dismiss the
     * progress dialog before doing anything else.
     */
    private fun getCountriesData() {
        findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
        findViewById<TextView>(R.id.tvMyStatus).text = getString(R.string.covid_cases_in)+countryName
        Alert.showProgressDialog(context)
        APIClientCOVIDCountryWiseData.getClient().create(ApiInterface::class.java).getCountriesData().enqueue(object :
            retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Alert.dismissDialog()
                try{
                    // A null body fails the !! check and throws NullPointerException, which the
                    // catch turns into a hidden chart and a toast.
                    val myResponse = response.body()!!.string()
                    val jsonArray = JSONArray(myResponse)
                    Alert.showLog("JsonObject", jsonArray.toString())
                    for (count in 0 until jsonArray.length()){
                        val countryJsonObject = jsonArray.getJSONObject(count)
                        // Example: a server entry "liberia" matches "Liberia" because the
                        // comparison ignores case. trim removes spaces only from countryName, not
                        // from the server value.
                        if(countryJsonObject.getString("country").equals(countryName.trim(),true)) {
                            findViewById<LinearLayout>(R.id.llPieChart).visibility = View.VISIBLE
                            // Only the colour of the Active slice depends on the mode; the
                            // Recovered and Deceased slices use fixed colours.
                            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                                // The slice values come from string fields parsed with toFloat. A
                                // non-numeric value throws NumberFormatException, and the catch
                                // below hides the chart and shows the failure message.
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                    PieModel(
                                        "Active", countryJsonObject.getString("active").toFloat(),
                                        resources.getColor(R.color.colorAccent)
                                    )
                                )
                            } else {
                                findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                    PieModel(
                                        "Active", countryJsonObject.getString("active").toFloat(),
                                        resources.getColor(R.color.colorSkyBlue)
                                    )
                                )
                            }

                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                PieModel(
                                    "Recovered",
                                    countryJsonObject.getString("recovered").toFloat(),
                                    resources.getColor(R.color.colorgreen)
                                )
                            )
                            findViewById<PieChart>(R.id.piechart_percountry).addPieSlice(
                                PieModel(
                                    "Deceased",
                                    countryJsonObject.getString("deaths").toFloat(),
                                    resources.getColor(R.color.colorSubmitDark)
                                )
                            )
                            // The labels show the raw strings from the same fields that the slices
                            // parse as floats, so the chart and the numbers always come from one
                            // entry.
                            findViewById<TextView>(R.id.percountry_confirmed_textview).text =
                                countryJsonObject.getString("cases")
                            findViewById<TextView>(R.id.percountry_active_textView).text =
                                countryJsonObject.getString("active")
                            findViewById<TextView>(R.id.percountry_death_textView).text =
                                countryJsonObject.getString("deaths")
                            findViewById<TextView>(R.id.percountry_recovered_textView).text =
                                countryJsonObject.getString("recovered")
                            // The animation starts after all three slices are added, and break
                            // makes sure the slices are added only once, even if a later entry
                            // also matches.
                            findViewById<PieChart>(R.id.piechart_percountry).startAnimation()
                            break

                        }
                    }
                } catch (e : Exception){
                    // A parse failure that happens after the chart was made visible hides it again
                    // here.
                    findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                findViewById<LinearLayout>(R.id.llPieChart).visibility = View.GONE
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Reapplies the light or dark palette on every resume, so a mode changed on another screen
     * takes effect on return. It then registers the receiver for the CONNECTIVITY_CHANGE
     * broadcast; each registration is paired with the unregister in onPause, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    override fun onResume() {
        super.onResume()
        if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
            setLightMode()
        }else{
            setDarkMode()
        }
        registerReceiver(internetConnectionReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }


    /**
     * Unregisters the receiver that onResume registered, which keeps registrations balanced across
     * the time the screen is visible.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Applies the light palette to backgrounds, icon filters and text colours, then sets the
     * status bar through Alert. The llActive tint uses colorAccent, the same colour as the Active
     * pie slice in light mode.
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

        findViewById<LinearLayout>(R.id.llActive).backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)

        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Dark counterpart of setLightMode. It also recolours rl_dash_background, and it uses
     * colorSkyBlue for ivActive and llActive to match the Active slice colour that
     * getCountriesData picks in dark mode.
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

        findViewById<LinearLayout>(R.id.llActive).backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorSkyBlue)

        Alert.setStatusBarColorDarkMode(this)
    }


    /**
     * Dispatches by view id for the three views registered in setClickListener; a null view or any
     * other id is ignored. Each tap on btHomeBasedcare sends a new assessment request instead of
     * reusing the cached STATUS_ARRAY.
     */
    override fun onClick(v: View?) {
        if(v != null){
            when(v.id){
                R.id.btHomeBasedcare -> {
                    getResidentStatus()
                }
                R.id.btDailyTests -> {
                    startActivity(Intent(context, DailyCasesActivity::class.java))
                }
                R.id.llBack -> {
                    onBackPressed()
                }
            }
        }
    }


    /**
     * Builds a new full-screen dialog with a transparent background on each call. It binds the
     * dialog views into the lateinit fields, wires the terms toggle and the OK button, starts
     * loading the instruction content, and applies the mode palette before showing the dialog. The
     * OK handler checks isCheckedTerms itself, so it shows a snackbar instead of continuing unless
     * the toggle has been set, whatever the button's initial enabled state in the layout.
     * Accepting stores RESIDENT_TRAVELER as the questionnaire user type, opens
     * QuestionAnswerActivity and closes the dialog.
     */
    fun questionnairePopUp() {
        isCheckedTerms = false
        questionnaireDialog = Dialog((context))
        questionnaireDialog.setContentView(R.layout.before_questionnaire_screen)
        questionnaireDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        questionnaireDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        questionnaireDialog.window!!.attributes.gravity = Gravity.CENTER
        ivCheckedTerms = questionnaireDialog.findViewById(R.id.ivCheckedTerms)
        rlBaseQuestionnaire = questionnaireDialog.findViewById(R.id.rlBaseQuestionnaire)
        llInstructions = questionnaireDialog.findViewById(R.id.llInstructions)
        ivImage = questionnaireDialog.findViewById(R.id.ivImage)
        tvGiveCorrectAnswer = questionnaireDialog.findViewById(R.id.tvGiveCorrectAnswer)
        tvTermsAndConditions = questionnaireDialog.findViewById(R.id.tvTermsAndConditions)
        tvMessage = questionnaireDialog.findViewById(R.id.tvMessage)
        btOk = questionnaireDialog.findViewById(R.id.btOk)

        // Each tap flips isCheckedTerms and keeps the enabled state and tint of btOk in step with
        // it. In light mode the filter goes white when unchecked and dark text colour when
        // checked; in dark mode it goes accent when unchecked and white when checked.
        ivCheckedTerms.setOnClickListener {
            if(isCheckedTerms){
                btOk.isEnabled = false
                isCheckedTerms = false
                btOk.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorTextlightgrey)
                if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                }else{
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorAccent))
                }
            }else{
                btOk.isEnabled = true
                isCheckedTerms = true
                btOk.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorSubmitDark)
                if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE){
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorTextBlackLight))
                }else{
                    ivCheckedTerms.setColorFilter(resources.getColor(R.color.colorWhite))
                }
            }

        }

            btOk.setOnClickListener {
                if (isCheckedTerms) {
                    // Written before the activity starts, so the user type is already stored when
                    // QuestionAnswerActivity opens.
                    prefManager.setPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE, Constants.RESIDENT_TRAVELER)
                    context.startActivity(Intent(context, QuestionAnswerActivity::class.java))
                    questionnaireDialog.dismiss()
                } else {
                    Alert.showSnackBar(
                        it,
                        getString(R.string.please_agree_terms)
                    )
                }
            }

        // Called after the dialog views are bound, because its response writes into ivImage,
        // tvMessage and tvGiveCorrectAnswer. The dialog is shown before that response arrives.
        getQuestionInstructions()

            // Picks the palette for the dialog body and the unchecked checkbox from the same
            // MODE_TYPE preference that the activity uses; these are the same unchecked looks the
            // toggle restores.
            if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
                rlBaseQuestionnaire.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                tvGiveCorrectAnswer.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
                llInstructions.background =
                    context.getDrawable(R.drawable.confirmed_background_grey)

                ivCheckedTerms.setColorFilter(context.resources.getColor(R.color.colorWhite))
                ivCheckedTerms.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorWhite)
            } else {
                rlBaseQuestionnaire.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
                tvGiveCorrectAnswer.setTextColor(context.resources.getColor(R.color.colorWhite))
                llInstructions.background =
                    context.getDrawable(R.drawable.cornered_white_instructions)

                ivCheckedTerms.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
                ivCheckedTerms.setColorFilter(context.resources.getColor(R.color.colorAccent))
            }

        questionnaireDialog.show()
    }


    /**
     * Passes the base context to the superclass without wrapping it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Fetches the confirmation content under "Resident Questionnaire Confirmation" and fills the
     * dialog from the first element only: the image URL through Glide, and the description and
     * title through Html.fromHtml. An empty array throws at index 0 and ends in the catch toast,
     * leaving the dialog texts unchanged.
     */
    private fun getQuestionInstructions() {
        Alert.showProgressDialog(context)
        APIClient.getClient().create(ApiInterface::class.java).getResidentQuestionInstructions().enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The progress dialog is dismissed first in both callbacks, so a parse error
                // cannot leave it on screen.
                Alert.dismissDialog()
                try {
                    var responseObj = JSONObject(response.body()?.string().toString())
                    val instructionsArray = JSONArray(responseObj.getJSONArray("Resident Questionnaire Confirmation").toString())
                    Alert.showLog("JsonObject", instructionsArray.toString())

                    // Glide loads the image asynchronously and ties the request to the activity
                    // context.
                    Glide.with(context).load(instructionsArray.getJSONObject(0).getString("image")).into(ivImage)
                    tvMessage.text = Html.fromHtml(instructionsArray.getJSONObject(0).getString("description"))
                    tvGiveCorrectAnswer.text = Html.fromHtml(instructionsArray.getJSONObject(0).getString("title"))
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

}
