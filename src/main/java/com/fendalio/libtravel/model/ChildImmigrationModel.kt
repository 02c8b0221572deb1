/*
 * A serializable child record that Gson fills from the child_id, child_name and child_passport_no
 * keys.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChildImmigrationModel : Serializable {
    /**
     * Each field starts as null and stays null when its key is missing.
     */
    @Expose
    @SerializedName("child_id")
    var childId: String? = null


    @Expose
    @SerializedName("child_name")
    var childName: String? = null


    @Expose
    @SerializedName("child_passport_no")
    var childPassportNo: String? = null

}
