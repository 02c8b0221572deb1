package com.fendalio.libtravel.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the private "Mode" preferences file, which holds only the display mode under "mode_type":
 * Constants.DARK_MODE ("1") or Constants.LIGHT_MODE ("0"). Unset reads as null.
 */
class ModePrefManager(context: Context) {
    private val pref: SharedPreferences =
        context.getSharedPreferences(Constants.MODE_SHAREDPREF_NAME, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = pref.edit()

    fun setPreferenceData(key: String, value: String) {
        editor.putString(key, value)
        // commit() writes synchronously, so the value is stored when this returns.
        editor.commit()
    }

    fun getPreferenceData(key: String): String? {
        return pref.getString(key, null)
    }
}
