/*
 * Holds a user's id, name, phone and QR_Code strings, each copied unchanged from the constructor
 * in init.
 */
package com.fendalio.libtravel.model

class QRCodeUserModel(id: String, name: String, phone: String, QR_Code: String) {
    var id: String
    var name: String
    var phone: String
    var QR_Code: String

    init {
        this.id = id
        this.name = name
        this.phone = phone
        this.QR_Code = QR_Code
    }
}
