/*
 * Holds one question, its answer, a multiple-choice flag and a serializable list of sub-question
 * options.
 */
package com.fendalio.libtravel.homebased.model

import java.io.Serializable

class HomeBasedInstructModel(var questionId :String,var question :String,var answer :String, var isMultipleChoice : Boolean,
 var questionOptionList : ArrayList<HomeBasedQuesSubQuesModel>):Serializable {

}
