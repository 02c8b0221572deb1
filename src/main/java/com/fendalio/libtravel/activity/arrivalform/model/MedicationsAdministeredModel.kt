/*
 * Holds one administered medication's name, dose and route as plain strings.
 */
package com.fendalio.libtravel.activity.arrivalform.model

import java.io.Serializable

class MedicationsAdministeredModel(var medicationName:String, var medicationDose:String,var medicationRoute:String):Serializable
