/*
 * Holds a user's child profile as plain strings and is Serializable, so the whole object can be
 * written out with Java serialization.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class ProfileChildModel(user_id: String,  imagePath: String, childName: String, childDOB: String, childSex: String, childphotoUrl: String): Serializable {
    var user_id: String
    /**
     * imagePath and childphotoUrl are separate fields; the constructor sets both as given and
     * checks neither.
     */
    var imagePath: String
    var childName: String
    var childDOB: String
    var childSex: String
    var childphotoUrl: String
    init {
        this.user_id=user_id
        this.imagePath = imagePath
        this.childName = childName
        this.childDOB = childDOB
        this.childSex = childSex
        this.childphotoUrl = childphotoUrl
    }
}
