// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), which the registry doesn't serve.
// The builder hands over an intent for ImagePickerActivity, which takes a camera picture or picks a
// gallery image, keeps it under the asked size and returns its file Uri. crop() adds no crop step.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker {

    companion object {
        const val RESULT_ERROR = 64

        internal const val EXTRA_ERROR = "com.github.dhaval2404.imagepicker.extra.ERROR"
        internal const val EXTRA_CAMERA = "com.github.dhaval2404.imagepicker.extra.CAMERA"
        internal const val EXTRA_MAX_SIZE_KB = "com.github.dhaval2404.imagepicker.extra.MAX_SIZE_KB"

        fun with(activity: Activity): Builder = Builder(activity)

        fun with(fragment: Fragment): Builder = Builder(fragment.requireContext())

        fun getError(data: Intent?): String =
            data?.getStringExtra(EXTRA_ERROR) ?: "Unknown error"
    }

    class Builder internal constructor(private val context: Context) {
        private var camera = false
        private var maxSizeKb = 0

        /** Accepted for the callers' chain; the picked image is returned whole. */
        fun crop(): Builder = this

        /** Keeps the returned image at most [maxSize] KB. */
        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun cameraOnly(): Builder {
            camera = true
            return this
        }

        fun galleryOnly(): Builder {
            camera = false
            return this
        }

        fun createIntent(onResult: (Intent) -> Unit) {
            onResult(
                Intent(context, ImagePickerActivity::class.java)
                    .putExtra(EXTRA_CAMERA, camera)
                    .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb)
            )
        }
    }
}
