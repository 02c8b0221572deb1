package com.fendalio.libtravel.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats typed digits into a mask where '#' stands for one digit and any other character is put
 * in as typed, so with "##/##/####" typing 01021990 shows 01/02/1990.
 */
object Mask {

    fun insert(mask: String, editText: EditText): TextWatcher {
        return object : TextWatcher {
            /**
             * True while this watcher writes the formatted text back, so that change is skipped.
             */
            var isUpdating = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isUpdating || s == null) return
                val digits = s.toString().filter { it.isDigit() }
                val masked = StringBuilder()
                var i = 0
                // A separator is written only when a digit follows it, so deleting never gets
                // stuck on a separator. Digits beyond the mask are dropped.
                for (m in mask) {
                    if (i >= digits.length) break
                    if (m == '#') {
                        masked.append(digits[i])
                        i++
                    } else {
                        masked.append(m)
                    }
                }
                if (masked.toString() != s.toString()) {
                    isUpdating = true
                    editText.setText(masked.toString())
                    editText.setSelection(masked.length)
                    isUpdating = false
                }
            }
        }
    }
}
