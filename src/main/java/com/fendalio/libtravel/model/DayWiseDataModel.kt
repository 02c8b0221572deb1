/*
 * Pairs a day string with that day's new-case count, stored as text.
 */
package com.fendalio.libtravel.model

class DayWiseDataModel(var day : String,var newCasesToday : String) {
}
