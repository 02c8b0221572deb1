/*
 * Application subclass whose onCreate runs before any activity. It first stores itself and the
 * application context in companion lateinit fields. It then passes a font override, starts
 * Firebase and Crashlytics, and pins AppCompat to the light theme. Reading the companion fields
 * before onCreate has run throws UninitializedPropertyAccessException. The three companion helpers
 * do the same thing: on KITKAT and later they set FLAG_FULLSCREEN on the given activity's window.
 */
package com.fendalio.libtravel.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDelegate

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

class AppController : Application() {

    companion object {
        /**
         * Set once in onCreate and then shared app-wide, so it lives as long as the process.
         */
        lateinit var instance: AppController
        private lateinit var crashlytics: FirebaseCrashlytics

        lateinit var context: Context

        fun setFullScreenBackGround(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window: Window = activity.window
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

        fun setFullScreen(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window: Window = activity.window
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

        fun setScreenBackGroundColor(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window: Window = activity.window
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext

        // Runs before any screen is inflated, so every view is created after the font override.
        FontsOverride.setDefaultFont(this, "SERIF", "GothamLight.ttf")

        // The default FirebaseApp, from the google_app_id and related resource values
        FirebaseApp.initializeApp(this)
        // Kept in a private field that none of the code here reads again.
        crashlytics = Firebase.crashlytics

        // Forces AppCompat's light resources whatever the system setting. Dark styling elsewhere
        // depends on the stored MODE_TYPE preference instead.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    }
}
