// Stand-in for ImagePicker's picker screen (com.github.dhaval2404:imagepicker): takes a camera picture
// or a gallery image, copies it into cacheDir/image_picker/, re-encodes it as JPEG until it fits the
// asked size and returns Uri.fromFile(copy) as data, or ImagePicker.RESULT_ERROR with the message.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImagePickerActivity : Activity() {

    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Recreated while the camera or gallery was open: wait for its result.
            cameraFile = savedInstanceState.getString(STATE_CAMERA_FILE)?.let { File(it) }
            return
        }
        try {
            if (intent.getBooleanExtra(ImagePicker.EXTRA_CAMERA, false)) startCamera() else startGallery()
        } catch (e: Exception) {
            finishWithError(e.message ?: "Could not open the image source")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(STATE_CAMERA_FILE, it.path) }
    }

    private fun startCamera() {
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = newCacheFile("jpg")
        try {
            val output = FileProvider.getUriForFile(this, "$packageName.provider", file)
            capture.putExtra(MediaStore.EXTRA_OUTPUT, output)
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraFile = file
        } catch (e: Exception) {
            // No FileProvider path for the cache dir: the camera returns only its thumbnail.
            file.delete()
            cameraFile = null
        }
        try {
            startActivityForResult(capture, REQUEST_CAMERA)
        } catch (e: ActivityNotFoundException) {
            finishWithError("No camera app found")
        }
    }

    private fun startGallery() {
        val getContent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(getContent, REQUEST_GALLERY)
        } catch (e: ActivityNotFoundException) {
            try {
                startActivityForResult(
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
                    REQUEST_GALLERY
                )
            } catch (e2: ActivityNotFoundException) {
                finishWithError("No gallery app found")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return
        if (resultCode != RESULT_OK) {
            cameraFile?.delete()
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        try {
            val picked = if (requestCode == REQUEST_CAMERA) cameraImage(data) else copyToCache(data?.data)
            // The picked image goes straight to size fitting, with no crop step, whereas the
            // library's own picker opens a crop screen first when crop() was asked for.
            val file = fitSize(picked, intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0))
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
            finish()
        } catch (e: Exception) {
            finishWithError(e.message ?: "Could not read the image")
        }
    }

    /** The full picture the camera wrote, else the thumbnail it returned. */
    private fun cameraImage(data: Intent?): File {
        val file = cameraFile
        if (file != null && file.length() > 0) return file
        @Suppress("DEPRECATION")
        val thumbnail = data?.getParcelableExtra<Bitmap>("data")
            ?: throw IOException("The camera returned no picture")
        val out = file ?: newCacheFile("jpg")
        out.writeBytes(jpeg(thumbnail, 100))
        return out
    }

    private fun copyToCache(uri: Uri?): File {
        if (uri == null) throw IOException("No image was picked")
        // The type only names the copy; some providers throw for it.
        val type = try { contentResolver.getType(uri) } catch (e: Exception) { null }
        val extension = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
        val file = newCacheFile(extension)
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Could not open the picked image")
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    /** Re-encodes [file] as JPEG, lowering the quality and then the scale, until it is at most [maxKb] KB. */
    private fun fitSize(file: File, maxKb: Int): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(file, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            file.delete()
            throw IOException("The picked file is not an image")
        }
        val maxBytes = maxKb * 1024L
        if (maxKb <= 0 || file.length() <= maxBytes) return file

        var sampleSize = 1
        // Decode at most about 16 megapixels at a time.
        while (bounds.outWidth.toLong() * bounds.outHeight / (sampleSize * sampleSize) > MAX_PIXELS) sampleSize *= 2
        while (bounds.outWidth / sampleSize > 0 && bounds.outHeight / sampleSize > 0) {
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = decode(file, options) ?: throw IOException("Could not read the image")
            for (quality in 90 downTo 30 step 20) {
                val bytes = jpeg(bitmap, quality)
                if (bytes.size <= maxBytes) {
                    bitmap.recycle()
                    val out = newCacheFile("jpg")
                    out.writeBytes(bytes)
                    file.delete()
                    return out
                }
            }
            bitmap.recycle()
            sampleSize *= 2
        }
        throw IOException("Could not make the image smaller than $maxKb KB")
    }

    private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
        file.inputStream().use { BitmapFactory.decodeStream(it, null, options) }

    private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
        return bytes.toByteArray()
    }

    private fun newCacheFile(extension: String): File {
        val dir = File(cacheDir, "image_picker")
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Could not create $dir")
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".$extension", dir)
    }

    private fun finishWithError(message: String) {
        setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, message))
        finish()
    }

    private companion object {
        const val REQUEST_CAMERA = 1
        const val REQUEST_GALLERY = 2
        const val STATE_CAMERA_FILE = "camera_file"
        const val MAX_PIXELS = 16_000_000L
    }
}
