/*
 * Passes each text change to the city adapter's filter, so the list narrows as the user types. The
 * other two callbacks do nothing.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.text.Editable
import android.text.TextWatcher
import com.fendalio.libtravel.adapter.SelectCityAdapter

class CityFilterTextWatcher(private val adapter: SelectCityAdapter) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        adapter.filter.filter(s)
    }
}
