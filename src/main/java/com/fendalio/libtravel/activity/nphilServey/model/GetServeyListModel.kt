/*
 * Gson wrapper for the list under the "Get Submitted Surveys" key, left null when that key is
 * absent.
 */
package com.fendalio.libtravel.activity.nphilServey.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetServeyListModel {

    @SerializedName("Get Submitted Surveys")
    @Expose
    var testSubmittedSurveys: List<NphilSubmittedSurveyModel>? = null

}
