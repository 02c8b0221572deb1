/*
 * Gson wrapper for the list under the "Get Counties" key, left null when that key is absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountyMainModel {

    @SerializedName("Get Counties")
    @Expose
    var getCounties: List<GetCountySubModel>? = null

}
