package com.fendalio.libtravel.utils

import android.Manifest
import android.app.Activity

import androidx.core.app.ActivityCompat

/**
 * Asks for the run-time permissions the camera and file pickers need. The answer comes back in
 * the activity's onRequestPermissionsResult with the request code used here.
 */
class MarshmallowPermissions(var activity: Activity) {

    private val CAMERA_STORAGE_REQUEST_CODE = 101
    private val STORAGE_REQUEST_CODE = 102

    /**
     * Camera first, so grantResults[0] in the result is the camera's answer.
     */
    fun permissionCheck(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            CAMERA_STORAGE_REQUEST_CODE
        )
    }

    fun storagePermissionCheck(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            STORAGE_REQUEST_CODE
        )
    }
}
