/*
 * Holds one certificate entry, a file location and a date-time string, and is serializable.
 */
package com.fendalio.libtravel.activity.covidresultcertificate.model

import java.io.Serializable

class VaccinationCertificateModel(
   var file: String,
   var dateTime: String
) : Serializable {
}
