/*
 * Holds a country's id, its name and its cities.
 */
package com.fendalio.libtravel.model

class LocalCountryJsonModel : java.io.Serializable {

    var countryId = ""
    var countryName = ""
    var localCityModelList = java.util.ArrayList<LocalCityJsonModel>()

    constructor(countryId: String, countryName: String, localCityModelList: java.util.ArrayList<LocalCityJsonModel>) {
        this.countryId = countryId
        this.countryName = countryName
        // Stores the caller's list object itself, so later changes to that list show here too.
        this.localCityModelList = localCityModelList
    }
}
