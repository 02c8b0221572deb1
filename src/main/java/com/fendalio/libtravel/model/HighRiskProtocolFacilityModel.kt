/*
 * Middle layer of the observation-facility response, holding the facilities list parsed as
 * FacilityModel entries.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HighRiskProtocolFacilityModel : Serializable {

    @SerializedName("facilities")
    @Expose
    var facilities: List<FacilityModel>? = null
}
