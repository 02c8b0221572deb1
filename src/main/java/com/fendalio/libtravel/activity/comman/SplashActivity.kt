/*
 * Runs once at launch and has no screen logic beyond routing. It makes sure a device id is stored,
 * then chooses the next screen by whether a user ID is saved. It finishes itself so that Back
 * cannot return here.
 */
package com.fendalio.libtravel.activity.comman

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.auth.LoginActivity
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import java.util.UUID

/**
 * The launcher. Stores the device id that login, sign-up, recovery and contact-us send, then opens
 * the dashboard for a logged-in user and the login screen otherwise.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val prefManager = PrefManager(this)
        // The id is written only when it is missing, so it stays the same across launches.
        if (prefManager.getPreferenceData(SharedPreferencesKey.DEVICE_ID).isNullOrEmpty()) {
            // ANDROID_ID can be null. In that case a random UUID is stored instead, and because it
            // is saved it is reused from then on.
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            prefManager.setPreferenceData(SharedPreferencesKey.DEVICE_ID, androidId ?: UUID.randomUUID().toString())
        }

        // Any stored user ID that is not empty counts as logged in; there is no server check at
        // this point.
        val next = if (prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).isNullOrEmpty()) {
            LoginActivity::class.java
        } else {
            DashboardActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
