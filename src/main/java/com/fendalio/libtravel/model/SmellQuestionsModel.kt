package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One question of a smell group. Serializable because SmellGroupCategory, which lists it, is.
 * Fields are nullable because Gson leaves a field null when its JSON key is absent.
 */
class SmellQuestionsModel : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("question")
    @Expose
    var question: String? = null
}
