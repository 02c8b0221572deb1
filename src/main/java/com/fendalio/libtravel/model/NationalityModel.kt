package com.fendalio.libtravel.model

class NationalityModel : java.io.Serializable{

    var id = ""
    var nationality = ""

    /**
     * The sole constructor: both fields are always supplied by the caller.
     */
    constructor(id: String, nationality: String) {
        this.id = id
        this.nationality = nationality
    }
}
