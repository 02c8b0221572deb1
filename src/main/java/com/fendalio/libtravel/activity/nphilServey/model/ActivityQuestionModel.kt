package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One yes/no question of a survey activity. question comes from the server; yesNoValue (the
 * localized yes or no text, "" until answered) and commentValue are filled in on the device.
 */
class ActivityQuestionModel {

    @SerializedName("question")
    @Expose
    var question: String? = null

    var yesNoValue: String = ""

    var commentValue: String? = null

}
