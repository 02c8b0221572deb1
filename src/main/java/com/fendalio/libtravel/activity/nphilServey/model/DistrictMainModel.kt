/*
 * Gson wrapper for the list under the "Get Districts" key, left null when that key is absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DistrictMainModel {

    @SerializedName("Get Districts")
    @Expose
    var getDistricts: List<DistrcitSubModel>? = null

}
