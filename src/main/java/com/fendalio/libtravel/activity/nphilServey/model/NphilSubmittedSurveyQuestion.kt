package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One answered question of a submitted survey. answer is the yes or no text; comments may be
 * empty or null.
 */
class NphilSubmittedSurveyQuestion : Serializable {

    @SerializedName("question")
    @Expose
    var question: String? = null

    @SerializedName("answer")
    @Expose
    var answer: String? = null

    @SerializedName("comments")
    @Expose
    var comments: String? = null

}
