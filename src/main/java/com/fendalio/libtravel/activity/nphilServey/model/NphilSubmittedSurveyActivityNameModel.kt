package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One activity of a submitted survey with its answered questions. It is Serializable because it
 * travels inside NphilSubmittedSurveyModel in the "surveyList" extra.
 */
class NphilSubmittedSurveyActivityNameModel : Serializable {

    @SerializedName("activityName")
    @Expose
    var activityName: String? = null

    @SerializedName("questions")
    @Expose
    var questions: List<NphilSubmittedSurveyQuestion>? = null

}
