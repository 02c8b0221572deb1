/*
 * Holds one submitted answer record for a day, carrying the chosen option's id and text plus a
 * separate subjective_answer string.
 */
package com.fendalio.libtravel.model

class ReportModel(id: String, day: String, question_id: String, question: String, submitted_option_id: String, submitted_option: String, subjective_answer: String, created_at: String) {
     var id: String
     var day: String
     var question_id: String
     var question: String
     /**
      * submitted_option_id and submitted_option are set independently, and nothing here keeps them
      * consistent.
      */
     var submitted_option_id: String
     var submitted_option: String
     var subjective_answer: String
    /**
     * Every field, including day and created_at, is a String, so date or number handling happens
     * outside this class.
     */
    var created_at: String

    init {
        this.id = id
        this.day = day
        this.question_id = question_id
        this.question = question
        this.submitted_option_id = submitted_option_id
        this.submitted_option = submitted_option
        this.subjective_answer = subjective_answer
        this.created_at = created_at
    }
}
