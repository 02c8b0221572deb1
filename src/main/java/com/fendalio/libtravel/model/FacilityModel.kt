/*
 * Maps one facility JSON object for Gson: each field is read from the snake_case key named in its
 * annotation, and any field whose key is absent stays null.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FacilityModel : Serializable {

    @SerializedName("facility_address")
    @Expose
    var facilityAddress: String? = null

    @SerializedName("facility_description")
    @Expose
    var facilityDescription: String? = null

    @SerializedName("facility_email")
    @Expose
    var facilityEmail: String? = null

    @SerializedName("facility_name")
    @Expose
    var facilityName: String? = null

    /**
     * A nested array in which each element is parsed as a FacilityPackageModel.
     */
    @SerializedName("facility_package")
    @Expose
    var facilityPackage: List<FacilityPackageModel>? = null

    @SerializedName("facility_phone")
    @Expose
    var facilityPhone: String? = null
}
