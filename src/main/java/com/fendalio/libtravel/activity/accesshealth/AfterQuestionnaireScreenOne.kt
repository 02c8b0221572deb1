/*
 * Shows a result handed over in the launching intent: a status word, coloured by a
 * case-insensitive match, and a quarantine day number. Every way out of the screen leads back to
 * the dashboard. onCreate reads the extras once and points both clickable views at the same
 * listener. onResume reapplies the light or dark colours each time the screen returns, which
 * relies on onCreate having created modePrefManager first.
 */
package com.fendalio.libtravel.activity.accesshealth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

/**
 * Shown after the questionnaire is submitted: the health status the client worked out ("Red",
 * "Orange" or "Yellow", coloured as StatusAdapter colours it) and the day of quarantine. The
 * button, the toolbar back and Back all return to a fresh DashboardActivity.
 */
class AfterQuestionnaireScreenOne : AppCompatActivity(), View.OnClickListener {

    var context: Context = this@AfterQuestionnaireScreenOne
    lateinit var modePrefManager: ModePrefManager

    /**
     * These getters call findViewById on every access, so they only work after setContentView has
     * run.
     */
    private val tvHealthStatus: TextView get() = findViewById(R.id.tvHealthStatus)
    private val tvDayOfQuarantine: TextView get() = findViewById(R.id.tvDayOfQuarantine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_questionnaire_screen_one)
        modePrefManager = ModePrefManager(context)
        Alert.setTextViewFonts(context, findViewById(R.id.tvTitle))
        Alert.setTextViewFonts(context, tvHealthStatus)
        // A missing extra is null, and toString() turns it into the text "null", which fails both
        // colour tests below.
        val healthStatus = intent.getStringExtra("healthStatus").toString()
        tvHealthStatus.text = healthStatus
        // The match ignores case, so "red" and "RED" both get the red colour, while any other
        // text, including an empty one, gets yellow.
        tvHealthStatus.setTextColor(
            resources.getColor(
                if (healthStatus.equals("Red", true)) R.color.colorHeartRed
                else if (healthStatus.equals("Orange", true)) R.color.colorHealthStatusOrange
                else R.color.colorHeartYellow
            )
        )
        // The day arrives as a string and is shown after "Day ", so "3" becomes "Day 3".
        tvDayOfQuarantine.text = "Day " + intent.getStringExtra("dayOfQuarantine")
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btGoToDashboard).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The back area and the button both take the same path, so the clicked view is not
        // examined.
        goToDashboard()
    }

    override fun onBackPressed() {
        goToDashboard()
    }

    private fun goToDashboard() {
        // NEW_TASK together with CLEAR_TASK empties the task before the dashboard starts, so Back
        // from the dashboard cannot reach this screen or the ones before it.
        startActivity(
            Intent(context, DashboardActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        )
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The mode is read on every resume, so a change made on another screen shows when the user
        // comes back. Only the dark branch colours the day text; the light branch leaves it as it
        // is.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            findViewById<RelativeLayout>(R.id.rlBase).setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvDayOfQuarantine.setTextColor(resources.getColor(R.color.colorWhite))
            Alert.setStatusBarColorDarkMode(this)
        } else {
            findViewById<RelativeLayout>(R.id.rlToolbar).setBackgroundColor(resources.getColor(R.color.colorAccent))
            findViewById<RelativeLayout>(R.id.rlBase).setBackgroundColor(resources.getColor(R.color.colorWhite))
            Alert.setStatusBarColorLightMode(this)
        }
    }
}
