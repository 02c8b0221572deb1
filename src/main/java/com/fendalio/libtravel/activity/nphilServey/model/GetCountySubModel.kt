/*
 * Holds one county name read by Gson from the "County" key, null if missing.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetCountySubModel {

    @SerializedName("County")
    @Expose
    var county: String? = null

}
