/*
 * Holds one submitted survey as Gson reads it from JSON. School, monitor, principal, district,
 * county, location, school type, surveyor id and creation time are all kept as strings. Each field
 * is nullable and starts as null, so a key absent from the JSON leaves that field null.
 * Implementing Serializable lets the object go through Java serialization.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NphilSubmittedSurveyModel :Serializable{

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name_of_school")
    @Expose
    var nameOfSchool: String? = null

    @SerializedName("moniter_name")
    @Expose
    var moniterName: String? = null

    @SerializedName("monitor_contact")
    @Expose
    var monitorContact: String? = null

    @SerializedName("principal_name")
    @Expose
    var principalName: String? = null

    @SerializedName("principal_contact")
    @Expose
    var principalContact: String? = null

    @SerializedName("district")
    @Expose
    var district: String? = null

    @SerializedName("health_district")
    @Expose
    var healthDistrict: String? = null

    @SerializedName("county")
    @Expose
    var county: String? = null

    @SerializedName("location")
    @Expose
    var location: String? = null

    @SerializedName("school_type")
    @Expose
    var schoolType: String? = null

    @SerializedName("surveyor_id")
    @Expose
    var surveyorId: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    /**
     * The answered activities, each of the element type that NphilActivityAnswerTitleAdapter lists
     * as one titled row.
     */
    @SerializedName("data")
    @Expose
    var data: List<NphilSubmittedSurveyActivityNameModel>? = null

}
