/*
 * Mutable user record with a selection flag, serializable so it can be passed as one object.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class UserModel (var user_id:String, var user_name:String, var user_profile_img:String, var isSelected:Boolean):
    Serializable {}
