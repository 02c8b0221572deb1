/*
 * A serializable child profile with an image path, name, birth date, sex and photo URL.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class ChildModel(
    var imagePath: String, var childName: String, var childDOB: String,
    var childSex: String, var childphotoUrl: String
) : Serializable {

}
