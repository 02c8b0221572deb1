/*
 * Holds a country name with its arrival and departure date strings.
 */
package com.fendalio.libtravel.model

class AddCountryModel(var countryName :String, var arrivalDate :String, var departureDate:String) {

}
