package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One school with its location and principal's contact. Every field is null when its key is
 * missing.
 */
class GetSchoolAllDataSubModel {

    @SerializedName("School_Name")
    @Expose
    var schoolName: String? = null

    @SerializedName("Location")
    @Expose
    var location: String? = null

    @SerializedName("Principal_Name")
    @Expose
    var principalName: String? = null

    @SerializedName("Principal_Contact")
    @Expose
    var principalContact: String? = null

}
