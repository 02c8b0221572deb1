/*
 * Gson wrapper for the list under the "Get Questions" key, left null when that key is absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActivityMainModel {

    @SerializedName("Get Questions")
    @Expose
    var getQuestions: List<ActivityTitleSubModel>? = null

}
