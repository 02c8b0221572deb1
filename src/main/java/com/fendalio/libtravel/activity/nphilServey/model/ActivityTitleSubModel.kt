package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One survey activity: its title and its questions. Both are null when their key is missing.
 */
class ActivityTitleSubModel {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("questions")
    @Expose
    var questions: List<ActivityQuestionModel>? = null

}
