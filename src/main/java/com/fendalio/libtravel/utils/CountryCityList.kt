/*
 * Loads the countriescities.json asset into two top-level lists that any caller in the process can
 * read. Each array element with a non-null "cities" array becomes one LocalCountryJsonModel
 * holding its cities. An IOException or JSONException is logged and stops the parse, so the lists
 * keep whatever was added before the error. The progress bar is hidden one second later in every
 * case where the method returns.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.os.Handler
import android.widget.ProgressBar

import com.fendalio.libtravel.model.LocalCityJsonModel
import com.fendalio.libtravel.model.LocalCountryJsonModel

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException

/**
 * Both lists are cleared here and get the same entries.
 */
var localCountryList:ArrayList<LocalCountryJsonModel> = ArrayList()
/**
 * Entries at the same index in both lists share the same city list object, so changing one
 * country's cities changes both.
 */
var localCountryFullList:ArrayList<LocalCountryJsonModel> = ArrayList()

fun setCountryJSON(context: Context, progressBar: ProgressBar) {
    // Clearing first keeps a second call from adding every country twice.
    localCountryList.clear()
    localCountryFullList.clear()

    try {
        val inputStream = context.assets.open("countriescities.json")
        // A null string here throws NullPointerException, which neither catch below handles.
        val json = Alert.inputStreamToString(inputStream)!!
        val jsonArray = JSONArray(json)

        for (i in 0 until  jsonArray.length()) {
            val countryObj = jsonArray.getJSONObject(i)
            var localCityList = ArrayList<LocalCityJsonModel>()

            //Get all cities added with the country
            if (!countryObj.isNull("cities")){
                // org.json isNull is also true for a missing key, so a country without a "cities"
                // array is skipped along with its id and name.
                for (j in  0 until  countryObj.getJSONArray("cities").length()){

                    val cityId = countryObj.getJSONArray("cities").getJSONObject(j).getString("id")
                    val cityName = countryObj.getJSONArray("cities").getJSONObject(j).getString("name")

                    localCityList.add(LocalCityJsonModel(cityId = cityId, cityName = cityName))
                }
                // Id and name are read only after the cities loop, so a bad city entry throws
                // before the country is added.
                val countryId = countryObj.getString("id")
                val countryName = countryObj.getString("name")

                localCountryList.add(LocalCountryJsonModel(
                    countryId = countryId,
                    countryName = countryName, localCityModelList = localCityList ))

                localCountryFullList.add(LocalCountryJsonModel(
                    countryId = countryId,
                    countryName = countryName, localCityModelList = localCityList ))

            }
        }
    } catch (e:IOException) {
        e.printStackTrace()
        Alert.showLog("    ", "onCreate: " + e.message)
    }catch(e:JSONException){
        e.printStackTrace()
        Alert.showLog("    ", "onCreate: " + e.message)
    }

    // Handler() binds to the calling thread's Looper, so this must run on a Looper thread such as
    // the main one.
    Handler().postDelayed({ progressBar.visibility = ProgressBar.GONE }, 1000)
}
