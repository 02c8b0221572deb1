package com.fendalio.libtravel.utils

import android.content.Context
import android.graphics.Typeface

object FontsOverride {

    /**
     * Loads fontAssetName from assets and puts it into the static Typeface field named
     * staticTypefaceFieldName (for example "SERIF"), so every view drawing with that family uses
     * it. A missing asset throws from createFromAsset. If the field cannot be replaced, the
     * default font stays.
     */
    fun setDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
        val regular = Typeface.createFromAsset(context.assets, fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    private fun replaceFont(staticTypefaceFieldName: String, newTypeface: Typeface) {
        try {
            val staticField = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
            staticField.isAccessible = true
            staticField.set(null, newTypeface)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
