// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-cropper).
// It picks an image (ACTION_GET_CONTENT image/*, else ACTION_PICK), copies it into
// cacheDir/crop_image/ and returns RESULT_OK with Uri.fromFile(copy) as data; on failure
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception. There is no crop step.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When recreated, the picker is already open: wait for its result.
        if (savedInstanceState != null) return
        val getContent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(getContent, REQUEST_PICK)
        } catch (e: ActivityNotFoundException) {
            try {
                startActivityForResult(
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
                    REQUEST_PICK
                )
            } catch (e2: ActivityNotFoundException) {
                finishWithError(IOException("No gallery app found"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        try {
            val file = copyToCache(data?.data)
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
            finish()
        } catch (e: Exception) {
            finishWithError(e)
        }
    }

    private fun copyToCache(uri: Uri?): File {
        if (uri == null) throw IOException("No image was picked")
        // The type only names the copy; some providers throw for it.
        val type = try { contentResolver.getType(uri) } catch (e: Exception) { null }
        val extension = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
        val dir = File(cacheDir, "crop_image")
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Could not create $dir")
        val file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".$extension", dir)
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Could not open the picked image")
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    private fun finishWithError(error: Exception) {
        setResult(
            CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
            Intent().putExtra(CropImage.EXTRA_ERROR, error)
        )
        finish()
    }

    private companion object {
        const val REQUEST_PICK = 1
    }
}
