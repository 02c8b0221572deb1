package com.fendalio.libtravel.utils

import java.util.regex.Pattern

object DateValidatorRegex {

    /**
     * dd/MM/yyyy with two-digit day and month and a four-digit year.
     */
    private val DATE_PATTERN: Pattern =
        Pattern.compile("^(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[0-2])/([0-9]{4})$")

    /**
     * True for a real calendar date in dd/MM/yyyy, so "31/04/2020" and "29/02/2021" fail while
     * "29/02/2020" passes. Null or any other shape is false.
     */
    fun isValid(date: String?): Boolean {
        if (date == null) return false
        if (!DATE_PATTERN.matcher(date).matches()) return false
        // The pattern fixes the positions: dd at 0, MM at 3, yyyy at 6.
        val day = date.substring(0, 2).toInt()
        val month = date.substring(3, 5).toInt()
        val year = date.substring(6, 10).toInt()
        val isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
        val daysInMonth = when (month) {
            2 -> if (isLeapYear) 29 else 28
            4, 6, 9, 11 -> 30
            else -> 31
        }
        return day <= daysInMonth
    }
}
