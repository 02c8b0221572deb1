// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper),
// which the registry doesn't serve. start() opens CropImageActivity for request code 203; it lets
// the user pick an image (no crop step) and returns a copy in the cache dir.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {

    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    internal const val EXTRA_ERROR = "com.theartofdev.edmodo.cropper.extra.ERROR"

    fun activity(): ActivityBuilder = ActivityBuilder()

    /** The picked image's Uri (Uri.EMPTY if none) and the error, if the pick failed. */
    fun getActivityResult(data: Intent?): ActivityResult {
        @Suppress("DEPRECATION")
        val error = data?.getSerializableExtra(EXTRA_ERROR) as Exception?
        return ActivityResult(data?.data ?: Uri.EMPTY, error)
    }

    class ActivityBuilder internal constructor() {
        fun start(activity: Activity) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(
                Intent(activity, CropImageActivity::class.java),
                CROP_IMAGE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    class ActivityResult internal constructor(val uri: Uri, val error: Exception?)
}
