/*
 * Holds one health screening form as strings: its ids, readings, fluids given, notes, clinician
 * and screener details, and a list of the medications administered.
 */
package com.fendalio.libtravel.activity.arrivalform.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of this object needs every field to be serializable; the list entries are
 * MedicationsAdministeredModel, which is Serializable, and java.util.ArrayList is too.
 */
class HealthFormScreeningModel (
    var formId: String, var arrivalId: String, var userId: String,
    var painLevel: String,
    var consciousLevel: String, var lungSound: String, var bowelSound: String,
    var normalSaline: String,
    var salineAmount: String,
    var locatedRinger: String,
    var ringerAmount: String,
    var notes: String, var clinicalName: String, var clinicalTitle: String, var clinicianPhone: String, var clinicianEmail: String, var clinicianAddress: String, var screenerId: String,
    var screenerName: String, var screenerEmail: String, var screenerPhone: String, var medicationAdministrated: ArrayList<MedicationsAdministeredModel>
):Serializable
