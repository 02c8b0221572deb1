/*
 * Fills a login form with remembered values. It sets the text fields and password, switches the
 * main field to plain text entry and hides the country code picker.
 */
package com.fendalio.libtravel.utils

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.hbb20.CountryCodePicker

class RememberMe {
    fun setLoginData(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        editTextHintValue: String,
        editText: EditText,
        countryCodePicker: CountryCodePicker,
        countryPickerValue: String,
        editTextValue: String,
        passwordEditText: EditText,
        passwordValue: String
    ) {

        // The same value becomes the text of the autocomplete view and the hint of the edit text.
        autoCompleteTextView.setText(editTextHintValue)
        editText.setHint(editTextHintValue)
        editText.setText(editTextValue)
        // Replaces any earlier input type, such as phone entry, so any characters can be typed.
        editText.setInputType(InputType.TYPE_CLASS_TEXT)
        passwordEditText.setText(passwordValue)
        // GONE takes the picker out of the layout, so it uses no space.
        countryCodePicker.setVisibility(View.GONE)
    }

}
