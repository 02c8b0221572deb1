/*
 * Pairs an id with a single cityCountry label string for one selectable entry.
 */
package com.fendalio.libtravel.model

class SelectCityCountryModel(id: String, cityCountry: String) {

    var id: String
    var cityCountry: String

    init {
        this.id = id
        this.cityCountry = cityCountry
    }
}
