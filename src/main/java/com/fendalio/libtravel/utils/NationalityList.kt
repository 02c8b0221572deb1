package com.fendalio.libtravel.utils

import android.content.Context

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.LocalCountryJsonModel
import com.fendalio.libtravel.model.NationalityModel
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both lists get the same entries from callGetNationalityListApi. nationalityModelList is the one
 * the picker shows and filters; nationalityModelListFull keeps every entry so the picker can be
 * refilled from it.
 */
var nationalityModelList: ArrayList<NationalityModel> = ArrayList()
var nationalityModelListFull: ArrayList<NationalityModel> = ArrayList()

/**
 * Loads the nationalities from api.php?get_all_nationality, whose reply is
 * {"Get All Nationality": [{"id", "nationality"}, ...]}. Both lists are replaced only when the
 * reply parses; otherwise they keep what they held.
 */
fun callGetNationalityListApi(context: Context) {
    val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
    apiInterface.getNationalitiesApi().enqueue(object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                val jsonArray = JSONObject(response.body()!!.string()).getJSONArray("Get All Nationality")
                val nationalities = ArrayList<NationalityModel>()
                for (i in 0 until jsonArray.length()) {
                    val nationalityObj = jsonArray.getJSONObject(i)
                    nationalities.add(NationalityModel(nationalityObj.getString("id"), nationalityObj.getString("nationality")))
                }
                nationalityModelList.clear()
                nationalityModelList.addAll(nationalities)
                nationalityModelListFull.clear()
                nationalityModelListFull.addAll(nationalities)
            } catch (e: Exception) {
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Alert.showToast(context, context.getString(R.string.something_went_wrong))
        }
    })
}

/**
 * The country list that setCountryJSON (CountryCityList.kt) fills from the asset. It lives in this
 * file because a function of this name next to localCountryList would clash with that property's
 * JVM getter.
 */
fun getLocalCountryList(): ArrayList<LocalCountryJsonModel> {
    return localCountryList
}
