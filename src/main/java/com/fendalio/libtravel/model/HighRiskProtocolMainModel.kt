/*
 * Top-level response object; its Observation_facility key leads to HighRiskProtocolFacilityModel
 * and from there to the facility list.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HighRiskProtocolMainModel : Serializable {

    @SerializedName("Observation_facility")
    @Expose
    var observationFacility: HighRiskProtocolFacilityModel? = null
}
