/*
 * Stores string values by key in the app's private SharedPreferences. One editor is created at
 * construction and reused for every write.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.content.SharedPreferences

class PrefManager(context: Context) {
    private val IS_LAUNCHED = "IsLaunched"
    private val pref: SharedPreferences =
        context.getSharedPreferences(Constants.APP_SHAREDPREF_NAME, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = pref.edit()

    fun setPreferenceData(key: String, value: String) {
        editor.putString(key, value)
        // commit writes synchronously, so getPreferenceData sees the value at once.
        editor.commit()
    }

    fun getPreferenceData(key: String): String? {
        // Returns null when the key was never set or has been removed.
        return pref.getString(key, null)
    }

    /**
     * Removes only the two NPHIL keys; every other stored value stays.
     */
    fun nphilLogout() {
        editor.remove(SharedPreferencesKey.NPHIL_USER_ID)
        editor.remove(SharedPreferencesKey.NPHIL_USER_NAME)
        editor.commit()
    }
}
