/*
 * Maps one smell group category from JSON through Gson, with nested Category and
 * SmellQuestionsModel lists; every mapped field is nullable and starts as null.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SmellGroupCategory : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("group_name")
    @Expose
    var groupName: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("category")
    @Expose
    var category: List<Category>? = null

    @SerializedName("questions")
    @Expose
    var smellQuestionModels: List<SmellQuestionsModel>? = null

    /**
     * isSelected has no Gson annotations, so Gson skips it when only Expose-annotated fields are
     * included.
     */
    var isSelected = false
}
