/*
 * Gson wrapper for the list under the "Get School Type" key, left null when that key is absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SchoolTypeMainModel {

    @SerializedName("Get School Type")
    @Expose
    var getSchoolType: List<SchoolTypeSubModel>? = null

}
