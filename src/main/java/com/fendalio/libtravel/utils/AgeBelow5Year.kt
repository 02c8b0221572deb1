/*
 * Builds a day/month/year string for the same calendar day five years back, using the
 * Africa/Monrovia time zone. It then checks a date of birth against that cutoff.
 */
package com.fendalio.libtravel.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

fun getDate5YearsAgo(): String {
    val cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Monrovia"))
    // Adding zero days leaves the calendar on the current day.
    cal.add(Calendar.DATE, 0)

    var yearVal: String = cal.get(Calendar.YEAR).toString()
    var monthVal: String = (cal.get(Calendar.MONTH) + 1).toString()
    var dateVal: String = cal.get(Calendar.DATE).toString()

    // Pads single digits so the text matches dd/MM: month 3 becomes "03".
    monthVal = (if (cal.get(Calendar.MONTH) + 1 < 10) "0$monthVal" else monthVal)
    dateVal = (if (cal.get(Calendar.DATE) < 10) "0$dateVal" else dateVal)
    val fiveYearAgo = "$dateVal/$monthVal/${yearVal.toInt() - 5}"

    return fiveYearAgo
}

fun isAgeLessThan5Years(dob: String): Boolean {
    val format = SimpleDateFormat("dd/MM/yyyy")
    val dateOfBirth = format.parse(dob)
    val fiveYearsAgo = format.parse(getDate5YearsAgo())
    // Returns true when the birth date is on or after the cutoff, so a birth exactly five years
    // ago counts as under five. A dob that does not match dd/MM/yyyy throws ParseException.
    return !dateOfBirth.before(fiveYearsAgo)
}
