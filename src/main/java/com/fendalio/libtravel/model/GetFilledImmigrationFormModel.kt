/*
 * Wraps the response whose single top-level key, which contains spaces, holds the filled
 * immigration form.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetFilledImmigrationFormModel : Serializable {
    @SerializedName("Get Immigration Data")
    @Expose
    var getImmigrationData: GetFilledImmigrationFormSubModel? = null
}
