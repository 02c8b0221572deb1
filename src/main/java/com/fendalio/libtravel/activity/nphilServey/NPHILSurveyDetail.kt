/*
 * Shows the details of one submitted survey that arrives as a serialized NphilSubmittedSurveyModel
 * in the launching intent. onCreate fills fixed text fields from that model and hands its nested
 * activity list to NphilActivityAnswerTitleAdapter in a RecyclerView. Each onResume repaints the
 * screen in light or dark colours from the stored mode and registers a connectivity receiver,
 * which onPause unregisters. The view getters call findViewById on every access, so they only work
 * after setContentView in onCreate.
 */
package com.fendalio.libtravel.activity.nphilServey

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.adapter.NphilActivityAnswerTitleAdapter
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyActivityNameModel
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

/**
 * Implements View.OnClickListener itself so the back row can pass this activity as its listener.
 */
class NPHILSurveyDetail : AppCompatActivity(), View.OnClickListener {

    lateinit var prefManager: PrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var modePrefManager: ModePrefManager

    /**
     * Set to the activity during construction; used where a Context is needed for preferences,
     * fonts and the adapter.
     */
    var context: Context = this@NPHILSurveyDetail


    // Views of nphil_survey_detail, looked up on each access.
    private val contraintSurveyDetails: ConstraintLayout get() = findViewById(R.id.contraintSurveyDetails)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val rvActivitiesActivityTitle: RecyclerView get() = findViewById(R.id.rvActivitiesActivityTitle)
    private val tvActivityHeading: TextView get() = findViewById(R.id.tvActivityHeading)
    private val tvHeading: TextView get() = findViewById(R.id.tvHeading)
    private val tvHealthDistrictHeading: TextView get() = findViewById(R.id.tvHealthDistrictHeading)
    private val tvHealthDistrictValue: TextView get() = findViewById(R.id.tvHealthDistrictValue)
    private val tvMonitorContactHeading: TextView get() = findViewById(R.id.tvMonitorContactHeading)
    private val tvMonitorContactValue: TextView get() = findViewById(R.id.tvMonitorContactValue)
    private val tvMonitorNameHeading: TextView get() = findViewById(R.id.tvMonitorNameHeading)
    private val tvMonitorNameValue: TextView get() = findViewById(R.id.tvMonitorNameValue)
    private val tvNameOfSchoolHeading: TextView get() = findViewById(R.id.tvNameOfSchoolHeading)
    private val tvNameOfSchoolValue: TextView get() = findViewById(R.id.tvNameOfSchoolValue)
    private val tvPrincipalContactHeading: TextView get() = findViewById(R.id.tvPrincipalContactHeading)
    private val tvPrincipalContactValue: TextView get() = findViewById(R.id.tvPrincipalContactValue)
    private val tvPrincipalNameHeading: TextView get() = findViewById(R.id.tvPrincipalNameHeading)
    private val tvPrincipalNameValue: TextView get() = findViewById(R.id.tvPrincipalNameValue)
    private val tvSchoolLocHeading: TextView get() = findViewById(R.id.tvSchoolLocHeading)
    private val tvSchoolLocValue: TextView get() = findViewById(R.id.tvSchoolLocValue)
    private val tvSurveyDate: TextView get() = findViewById(R.id.tvSurveyDate)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    /**
     * setContentView has to come before the other steps because every view getter looks up
     * nphil_survey_detail. initView must also run here, before the first onResume reads
     * modePrefManager and registers the receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nphil_survey_detail)
        initView()
        setTextViewFontStyle()
        getSetIntentData()
        setClickListener()
    }

    /**
     * Creates the receiver once, so onResume and onPause register and unregister the same
     * instance.
     */
    private fun initView() {
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        internetConnectionReceiver = InternetConnectionReceiver()
    }

    private fun setClickListener() {
        llBack.setOnClickListener(this)
    }

    /**
     * Only the heading labels and the date get the font from Alert. The value fields keep the
     * layout's font.
     */
    private fun setTextViewFontStyle() {
        Alert.setTextViewFonts(context, tvMonitorNameHeading)
        Alert.setTextViewFonts(context, tvMonitorContactHeading)
        Alert.setTextViewFonts(context, tvNameOfSchoolHeading)
        Alert.setTextViewFonts(context, tvSchoolLocHeading)
        Alert.setTextViewFonts(context, tvHealthDistrictHeading)
        Alert.setTextViewFonts(context, tvPrincipalNameHeading)
        Alert.setTextViewFonts(context, tvPrincipalContactHeading)
        Alert.setTextViewFonts(context, tvActivityHeading)
        Alert.setTextViewFonts(context, tvSurveyDate)
    }

    /**
     * Requires a NphilSubmittedSurveyModel under the key "surveyList". If the extra is missing or
     * of another type, the cast throws while the activity is being created.
     */
    private fun getSetIntentData() {
        tvTitle.text = getString(R.string.survey_detail)
        val data = intent.getSerializableExtra("surveyList") as NphilSubmittedSurveyModel

        tvMonitorNameValue.text = data.moniterName
        // The monitor number is shown with "+231" in front, for example "770000000" becomes
        // "+231770000000". The principal number at the next lines is shown exactly as stored.
        tvMonitorContactValue.text = "+231" + data.monitorContact
        tvNameOfSchoolValue.text = data.nameOfSchool
        tvSchoolLocValue.text = data.location
        tvHealthDistrictValue.text = data.healthDistrict
        tvPrincipalNameValue.text = data.principalName
        tvPrincipalContactValue.text = data.principalContact
        val createdAt = data.createdAt
        // createdAt holds "date time"; the date part is reformatted, the time part kept
        val datetime = createdAt!!.split(" ")
        tvSurveyDate.text = Alert.returnChangeDateFormat(datetime[0]) + " " + datetime[1]

        // Passes the model's nested list straight through; a null value reaches the cast in
        // setNphilActivityAnswerAdapter.
        setNphilActivityAnswerAdapter(data.data)

    }

    /**
     * The parameter is nullable, but the cast to ArrayList throws for null or for any other List
     * implementation. The LinearLayoutManager gives a vertical list of the activity titles.
     */
    private fun setNphilActivityAnswerAdapter(questionAnswers: List<NphilSubmittedSurveyActivityNameModel>?) {
        val activitiesAdapter = NphilActivityAnswerTitleAdapter(context, questionAnswers as ArrayList<NphilSubmittedSurveyActivityNameModel>)
        rvActivitiesActivityTitle.layoutManager = LinearLayoutManager(context)
        rvActivitiesActivityTitle.adapter = activitiesAdapter
    }

    /**
     * Only llBack is given this listener. Any other id, or a null view, falls through the when and
     * does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llBack ->{
                onBackPressed()
            }
        }
    }

    /**
     * The mode is read on every resume, so a change made on another screen shows when the user
     * comes back here. Any stored value other than Constants.LIGHT_MODE, including none, selects
     * the dark colours.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registration here is paired with unregisterReceiver in onPause. Unregistering a receiver
        // that was never registered throws, so both calls must move together.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }


    /**
     * Recolours the same views as setDarkMode, so switching modes overwrites every colour the
     * other one set. tvTitle is left as the layout defines it in both modes.
     */
    private fun setLightMode() {
        // colorAccent is the toolbar colour in light mode but the page background in dark mode.
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        contraintSurveyDetails.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
        tvSurveyDate.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvMonitorNameHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvMonitorNameValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvMonitorContactHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvMonitorContactValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvNameOfSchoolHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvNameOfSchoolValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvSchoolLocHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvSchoolLocValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvHealthDistrictHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvHealthDistrictValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvPrincipalNameHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvPrincipalNameValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvPrincipalContactHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvPrincipalContactValue.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        tvActivityHeading.setTextColor(resources.getColor(R.color.colorTextBlackLight))
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Mirrors setLightMode view for view: a toolbar-specific colour, an accent background and
     * white text, then the dark status bar through Alert.
     */
    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        contraintSurveyDetails.setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvSurveyDate.setTextColor(resources.getColor(R.color.colorWhite))
        tvHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvMonitorNameHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvMonitorNameValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvMonitorContactHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvMonitorContactValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvNameOfSchoolHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvNameOfSchoolValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvSchoolLocHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvSchoolLocValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvHealthDistrictHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvHealthDistrictValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvPrincipalNameHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvPrincipalNameValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvPrincipalContactHeading.setTextColor(resources.getColor(R.color.colorWhite))
        tvPrincipalContactValue.setTextColor(resources.getColor(R.color.colorWhite))
        tvActivityHeading.setTextColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorDarkMode(this)
    }
}
