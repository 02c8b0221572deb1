/*
 * Gson wrapper for the list under the "Get Schools Data" key, left null when that key is absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetSchoolAllDataMainModel {

    @SerializedName("Get Schools Data")
    @Expose
    var getSchoolsData: List<GetSchoolAllDataSubModel>? = null

}
