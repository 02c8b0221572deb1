/*
 * A serializable pair of a temperature string and its date-time string.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class ConventionReportModel(var temp :String , var dateTime :String):Serializable {

}
