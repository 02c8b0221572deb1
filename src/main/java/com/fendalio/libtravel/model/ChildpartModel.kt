/*
 * Holds one child's upload pieces: the name and dob as OkHttp request bodies, plus a multipart
 * image part.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.SerializedName

import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChildpartModel(
    @field:SerializedName("name") var name: RequestBody,
    @field:SerializedName("dob") var dob: RequestBody,
    var child_image: MultipartBody.Part
) {

}
