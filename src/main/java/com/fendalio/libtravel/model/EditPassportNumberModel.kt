/*
 * Holds a user's id, name, passport number and an availability flag, all set together by the one
 * four-argument constructor and kept Serializable so the whole object can be passed on.
 */
package com.fendalio.libtravel.model

class EditPassportNumberModel : java.io.Serializable {

    var userId = ""
    var userName = ""
    var passportNumber = ""
    var isPassportNumberAvailable = false

    constructor(
        userId: String,
        userName: String,
        passportNumber: String,
        isPassportNumberAvailable: Boolean
    ) {
        this.userId = userId
        this.userName = userName
        this.passportNumber = passportNumber
        this.isPassportNumberAvailable = isPassportNumberAvailable
    }
}
