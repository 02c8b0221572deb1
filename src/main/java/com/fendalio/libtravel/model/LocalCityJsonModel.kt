/*
 * Holds one city's id and name as plain strings set at construction.
 */
package com.fendalio.libtravel.model

class LocalCityJsonModel : java.io.Serializable {
    var cityId = ""
    var cityName = ""

    constructor(cityId: String, cityName: String) {
        this.cityId = cityId
        this.cityName = cityName
    }
}
