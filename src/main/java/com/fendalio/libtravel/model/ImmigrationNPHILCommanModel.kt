/*
 * Pairs a purpose label with a selection flag, both set by the constructor; this class is not
 * Serializable.
 */
package com.fendalio.libtravel.model

class ImmigrationNPHILCommanModel {
    var purposeName = ""
    var isSelected = false

    constructor(purposeName: String, isSelected: Boolean) {
        this.purposeName = purposeName
        this.isSelected = isSelected
    }
}
