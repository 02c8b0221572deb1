/*
 * Maps one entry of a facility's package list; every JSON value, including ids and prices, arrives
 * as a nullable string.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FacilityPackageModel : Serializable {

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("facility_id")
    @Expose
    var facilityId: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("package_detail")
    @Expose
    var packageDetail: String? = null

    @SerializedName("package_name")
    @Expose
    var packageName: String? = null

    @SerializedName("package_price")
    @Expose
    var packagePrice: String? = null

    @SerializedName("package_price_per_person")
    @Expose
    var packagePricePerPerson: String? = null

    @SerializedName("transportation_fee")
    @Expose
    var transportationFee: String? = null

    /**
     * Unlike the other fields, this has no Gson annotations; it starts false and is kept as a
     * selection flag next to the parsed data.
     */
    var isSelected: Boolean = false
}
