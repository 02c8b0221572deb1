/*
 * A serializable option of a question, with a selection flag and an entered-value string.
 */
package com.fendalio.libtravel.homebased.model

import java.io.Serializable

class HomeBasedQuesSubQuesModel( var id :String, var question :String, var isSelected : Boolean,
                                 var isValueEntered : String):Serializable {
}
