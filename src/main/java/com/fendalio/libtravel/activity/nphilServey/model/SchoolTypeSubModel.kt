package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Single school type entry. The type stays null if "School_Type" is absent.
 */
class SchoolTypeSubModel {

    @SerializedName("School_Type")
    @Expose
    var schoolType: String? = null

}
