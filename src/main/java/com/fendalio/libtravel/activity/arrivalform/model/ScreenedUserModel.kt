/*
 * Holds a user's passport number, temperature and COVID report, plus two mutable flags: whether
 * the user is selected and whether the passport number is filled.
 */
package com.fendalio.libtravel.activity.arrivalform.model

class ScreenedUserModel(var user_id:String, var user_name: String, var passport_number: String, var temperature: String, var covidTestReport: String, var isSelected: Boolean, var isPassportNumberFilled: Boolean)
