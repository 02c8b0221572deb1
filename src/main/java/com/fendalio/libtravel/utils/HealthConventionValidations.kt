/*
 * Checks the physician and allergy fields in a fixed order and stops at the first problem. That
 * problem is shown as a snackbar on the given view, and false is returned. Only one message ever
 * appears: if the name is empty and the email is invalid, just the name message shows. The email
 * must be non-empty and must also match Android's EMAIL_ADDRESS pattern. The other fields need
 * only be non-empty, so a value of spaces alone passes. True is returned only when every check
 * passes.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.util.Patterns
import android.view.View

import com.fendalio.libtravel.R

fun checkHealthFormConventionValidations(
    view: View,
    context: Context,
    physicianName: String,
    physicianEmailAddress: String,
    physicianNbr: String,
    medicationAllergies: String,
    foodAllergies: String,
    otherAllergies: String,
    currentMedication: String
): Boolean {

    if (physicianName.isEmpty()) {
        val wrongName = context.resources.getString(R.string.please_enter_physician_name)
        Alert.showSnackBar(view, wrongName)
        return false
    } else if (physicianEmailAddress.isEmpty()) {
        val wrongEmailMessage =
            context.resources.getString(R.string.please_enter_physician_email_address)
        Alert.showSnackBar(view, wrongEmailMessage)
        return false
    } else if (!Patterns.EMAIL_ADDRESS.matcher(physicianEmailAddress).matches()) {
        val wrongEmailMessage =
            context.resources.getString(R.string.please_enter_valid_email)
        Alert.showSnackBar(view, wrongEmailMessage)
        return false
    } else if (physicianNbr.isEmpty()) {
        val wrongContactNbrMessage =
            context.resources.getString(R.string.please_enter_physician_contact_number)
        Alert.showSnackBar(view, wrongContactNbrMessage)
        return false
    } else if (medicationAllergies.isEmpty()) {
        val wrongMedicationAllergies =
            context.resources.getString(R.string.please_enter_medications_allergies)
        Alert.showSnackBar(view, wrongMedicationAllergies)
        return false
    } else if (foodAllergies.isEmpty()) {
        val wrongFoodAllergies =
            context.resources.getString(R.string.please_enter_food_allergies)
        Alert.showSnackBar(view, wrongFoodAllergies)
        return false
    } else if (otherAllergies.isEmpty()) {
        val wrongOtherAllergies =
            context.resources.getString(R.string.please_enter_other_allergies)
        Alert.showSnackBar(view, wrongOtherAllergies)
        return false
    } else if (currentMedication.isEmpty()) {
        val wrongCurrentMedication =
            context.resources.getString(R.string.please_enter_current_medications)
        Alert.showSnackBar(view, wrongCurrentMedication)
        return false
    }
    // Reached only when no branch above returned.
    return true
}
