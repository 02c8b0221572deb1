/*
 * Wraps a file as a multipart form part under the given field name, and sends the file's own name
 * as its filename.
 */
package com.fendalio.libtravel.utils

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

fun prepareFilePart(name: String, file: File): MultipartBody.Part {
    val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
    return MultipartBody.Part.createFormData(name, file.name, requestFile)
}
