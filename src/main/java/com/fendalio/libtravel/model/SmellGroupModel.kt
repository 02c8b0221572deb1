/*
 * Wraps the array under a JSON key containing spaces, which SerializedName maps to a nullable
 * list.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SmellGroupModel : Serializable {
    @SerializedName("Smell Group Category")
    @Expose
    var smellGroupCategory: List<SmellGroupCategory>? = null

}
