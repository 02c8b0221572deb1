/*
 * Holds one question with its OptionsModel list and answer state; it is Serializable, which works
 * because OptionsModel is Serializable too.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class QuestionsModel(question_id: String, question: String, optionsModelArrayList: ArrayList<OptionsModel>, isAnyAnsweres: Boolean, isShow: Boolean, answer: String, isMCQ: Boolean, selectedOptionId: String, myCountry: String, isRedFlag: Boolean) : Serializable {
    var question_id:String
    var question: String
    /**
     * The list is stored by reference, so changes made to it through another holder also show up
     * here.
     */
    var optionsModelArrayList: ArrayList<OptionsModel>
    /**
     * Each Boolean default of false is replaced in init by the constructor argument, so these
     * defaults never remain.
     */
    var isAnyAnsweres: Boolean = false
    var isShow: Boolean = false
    var answer: String
    var isMCQ: Boolean = false
    /**
     * selectedOptionId is a plain string; nothing here checks that it matches an option_id in
     * optionsModelArrayList.
     */
    var selectedOptionId: String
    var myCountry: String
    var isRedFlag: Boolean = false


    init {
        this.question_id = question_id
        this.question = question
        this.optionsModelArrayList = optionsModelArrayList
        this.isAnyAnsweres = isAnyAnsweres
        this.isShow = isShow
        this.answer = answer
        this.isMCQ = isMCQ
        this.selectedOptionId = selectedOptionId
        this.myCountry = myCountry
        this.isRedFlag = isRedFlag
    }
}
