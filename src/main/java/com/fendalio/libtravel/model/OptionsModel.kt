/*
 * Represents one answer option tied to its question by question_id; it is Serializable so it can
 * be carried inside QuestionsModel's option list.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class OptionsModel(option_id: String,question_id:String ,answers: String, isSelected: Boolean) : Serializable {
    var option_id:String
    var question_id:String
    var answers: String
    /**
     * The default false never lasts, because init always overwrites it with the constructor's
     * isSelected.
     */
    var isSelected: Boolean = false

    init {
        this.option_id = option_id
        this.question_id = question_id
        this.answers = answers
        this.isSelected = isSelected
    }
}
