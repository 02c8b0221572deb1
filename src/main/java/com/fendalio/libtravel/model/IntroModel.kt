/*
 * Holds one intro entry's id, image and text as strings, all set by the constructor.
 */
package com.fendalio.libtravel.model

class IntroModel : java.io.Serializable {

    var id = ""
    var image = ""
    var text = ""

    constructor(id: String, image: String, text: String) {
        this.id = id
        this.image = image
        this.text = text
    }
}
