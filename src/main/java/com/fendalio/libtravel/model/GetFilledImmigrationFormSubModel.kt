/*
 * Maps the filled immigration form record that sits under the wrapper's top-level key. Gson fills
 * each property from the key string in its annotation, so a property can be renamed but changing a
 * key string breaks parsing. Every value, including dates and ids, is a nullable string that stays
 * null when its key is missing. The record holds the traveller's answers, fields with the _officer
 * suffix, and a nested children list.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetFilledImmigrationFormSubModel : Serializable {

    @SerializedName("address_in_libera")
    @Expose
    var addressInLibera: String? = null

    @SerializedName("arrival_departure")
    @Expose
    var arrivalDeparture: String? = null

    /**
     * Parsed element by element into ChildImmigrationModel; it is null when the key is absent,
     * which is not the same as an empty list.
     */
    @SerializedName("children")
    @Expose
    var children: List<ChildImmigrationModel>? = null

    @SerializedName("commercial_goods_to_declare")
    @Expose
    var commercialGoodsToDeclare: String? = null

    @SerializedName("country_of_current_residence")
    @Expose
    var countryOfCurrentResidence: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    /**
     * Officer-side values such as this one arrive in the same record as the traveller's entries
     * and are keyed with an _officer suffix.
     */
    @SerializedName("created_at_officer")
    @Expose
    var createdAtOfficer: String? = null

    /**
     * The property name leaves out the _byuser suffix of its JSON key; the key string, not the
     * property name, decides the mapping.
     */
    @SerializedName("currency_to_declare_byuser")
    @Expose
    var currencyToDeclare: String? = null

    @SerializedName("date_of_birth")
    @Expose
    var dateOfBirth: String? = null

    @SerializedName("date_of_issue")
    @Expose
    var dateOfIssue: String? = null

    /**
     * An error message, when present, arrives inside this record and not in the wrapper.
     */
    @SerializedName("error")
    @Expose
    var error: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("flight_vessel_vehicle_no")
    @Expose
    var flightVesselVehicleNo: String? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("immigration_officer_id")
    @Expose
    var immigrationOfficerId: String? = null

    @SerializedName("length_of_stay_in_libera")
    @Expose
    var lengthOfStayInLibera: String? = null

    @SerializedName("middle_name")
    @Expose
    var middleName: String? = null

    @SerializedName("nationality")
    @Expose
    var nationality: String? = null

    @SerializedName("occupation")
    @Expose
    var occupation: String? = null

    @SerializedName("passport_no")
    @Expose
    var passportNo: String? = null

    @SerializedName("place_of_birth")
    @Expose
    var placeOfBirth: String? = null

    @SerializedName("place_of_issue")
    @Expose
    var placeOfIssue: String? = null

    @SerializedName("place_of_issue_officer")
    @Expose
    var placeOfIssueOfficer: String? = null

    @SerializedName("port_of_embarkation")
    @Expose
    var portOfEmbarkation: String? = null

    @SerializedName("purpose_of_visit")
    @Expose
    var purposeOfVisit: String? = null

    @SerializedName("remarks")
    @Expose
    var remarks: String? = null

    @SerializedName("signature")
    @Expose
    var signature: String? = null

    @SerializedName("signature_officer")
    @Expose
    var signatureOfficer: String? = null

    /**
     * The key is spelled telephone_no_liberia, while the address key is address_in_libera; each
     * must match its server key exactly.
     */
    @SerializedName("telephone_no_liberia")
    @Expose
    var telephoneNoLiberia: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("visa_type_resident_permit")
    @Expose
    var visaTypeResidentPermit: String? = null
}
