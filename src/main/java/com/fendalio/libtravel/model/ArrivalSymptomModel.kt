/*
 * Pairs a symptom title with whether it is currently selected.
 */
package com.fendalio.libtravel.model

class ArrivalSymptomModel(var title :String,var isSelected :Boolean) {
}
