/*
 * Holds one child's arrival-form entries, plus flags for whether the child is selected and whether
 * a passport number is filled.
 */
package com.fendalio.libtravel.model

class ChildArrivalFormModel(
    var child_user_id: String,
    var child_name: String,
    var child_passport_number: String,
    var temperature: String,
    var covidTestReport: String,
    var isSelected: Boolean,
    var isPassportNumberFilled: Boolean,
    var childDob: String,
    var childGender: String
) {
}
