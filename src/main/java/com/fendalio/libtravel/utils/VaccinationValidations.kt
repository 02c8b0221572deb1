/*
 * Checks the vaccination form fields only when the vaccinated flag is 1. It checks vaccine name,
 * country, date and certificate path in that order, and shows a snackbar for the first empty one.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.view.View
import com.fendalio.libtravel.R

fun checkVaccinateValidations(
    v: View, context: Context, covidVaccineInjcted: Int,
    vaccinationKind: String, vaccinationCountryName: String,
    vaccinationDate: String, vaccinationPath: String
): Boolean {
    var validationCheck = true
    // Any other flag value, such as 0, skips every check and returns true.
    if (covidVaccineInjcted == 1) {
        // The else-if chain stops at the first empty field. For example, if both name and date are
        // empty, only the name message appears.
        if (vaccinationKind.isEmpty()) {
            val messageValue = context.getString(R.string.please_enter_vaccine_name)
            Alert.showSnackBar(v, messageValue)
            validationCheck = false
        } else if (vaccinationCountryName.isEmpty()) {
            val messageValue = context.getString(R.string.please_enter_country_name)
            Alert.showSnackBar(v, messageValue)
            validationCheck = false
        } else if (vaccinationDate.isEmpty()) {
            val messageValue = context.getString(R.string.please_enter_vaccination_date)
            Alert.showSnackBar(v, messageValue)
            validationCheck = false
        } else if (vaccinationPath.isEmpty()) {
            val messageValue = context.getString(R.string.please_upload_vaccine_certificate)
            Alert.showSnackBar(v, messageValue)
            validationCheck = false
        }

    }
    return validationCheck
}
