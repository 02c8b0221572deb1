package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Single district entry. The name stays null if "District" is absent.
 */
class DistrcitSubModel {

    @SerializedName("District")
    @Expose
    var district: String? = null

}
