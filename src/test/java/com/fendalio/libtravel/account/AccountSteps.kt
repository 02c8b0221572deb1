package com.fendalio.libtravel.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.AutoCompleteTextView
import com.fendalio.libtravel.TestSupport
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps the account tests share: dropdown picks, messages on screen, picked images. */
internal object AccountSteps {

    /** Picks entry [position] of a dropdown as a tap on its list does: the text, then the listener. */
    fun pick(view: AutoCompleteTextView, position: Int) {
        // some screens set the list only when the field is touched
        if (view.adapter == null) view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.setText(view.adapter.getItem(position).toString(), false)
        view.onItemClickListener?.onItemClick(null, null, position, position.toLong())
    }

    /** The message of the latest alert dialog, or null while none is showing. */
    fun alertMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    /** Waits until an alert dialog shows, then returns its message. */
    fun waitForAlert(what: String): String {
        TestSupport.waitFor(what) { alertMessage() != null }
        return alertMessage()!!
    }

    /** Waits until [activity] starts the screen [screen] (other started intents are skipped), and returns its intent. */
    fun waitForStart(activity: Activity, screen: Class<*>): Intent {
        var found: Intent? = null
        TestSupport.waitFor(screen.simpleName) {
            found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    /** Logs in by user id on the login screen [login]; null when it opens the dashboard, else the alert it shows. */
    fun logInOn(login: com.fendalio.libtravel.activity.auth.LoginActivity, userId: String, password: String): String? {
        pick(login.findViewById(com.fendalio.libtravel.R.id.actLoginType), 1)
        login.findViewById<android.widget.EditText>(com.fendalio.libtravel.R.id.etLoginCredential).setText(userId)
        login.findViewById<android.widget.EditText>(com.fendalio.libtravel.R.id.etPassword).setText(password)
        val earlierAlert = ShadowAlertDialog.getLatestAlertDialog()
        login.findViewById<android.widget.Button>(com.fendalio.libtravel.R.id.btSubmit).performClick()
        val dashboard = com.fendalio.libtravel.activity.DashboardActivity::class.java.name
        var opened = false
        // screens started meanwhile by late answers to earlier screens are skipped (started screens are listed app-wide)
        val skipped = ArrayList<String?>()
        try {
            TestSupport.waitFor("login answer") {
                opened = generateSequence { shadowOf(login).nextStartedActivity }
                    .map { it.component?.className }.onEach { skipped += it }.any { it == dashboard }
                opened || (ShadowAlertDialog.getLatestAlertDialog() !== earlierAlert && alertMessage() != null)
            }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; screens started meanwhile: $skipped")
        }
        return if (opened) null else alertMessage()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A small JPEG, as an image picker or the camera leaves it. */
    fun imageFile(dir: File, name: String, color: Int = 0xFF3366CC.toInt()): File {
        val bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        dir.mkdirs()
        val file = File(dir, name)
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Answers the image-picker screen [activity] started last with [file], as ImagePicker returns it. */
    fun returnPickedImage(activity: Activity, file: File) {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestSupport.idle()
    }
}

/**
 * Robolectric's legacy ImageDecoder shadow leaves the SDK 35 file-descriptor decoder unshadowed, so
 * ImageView.setImageURI(file) fails; this one decodes the file's bytes instead.
 */
@org.robolectric.annotation.Implements(value = android.graphics.ImageDecoder::class, minSdk = 35)
class FileImageDecoderShadow : org.robolectric.shadows.ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @org.robolectric.annotation.Implementation
        fun nCreate(fd: java.io.FileDescriptor, length: Long, preferAnimation: Boolean, src: android.graphics.ImageDecoder.Source): android.graphics.ImageDecoder {
            val bytes = java.io.FileInputStream(fd).readBytes()
            return org.robolectric.shadows.ShadowImageDecoder::class.java.getDeclaredMethod(
                "nCreate", ByteArray::class.java, Int::class.java, Int::class.java, Boolean::class.java, android.graphics.ImageDecoder.Source::class.java,
            ).apply { isAccessible = true }.invoke(null, bytes, 0, bytes.size, preferAnimation, src) as android.graphics.ImageDecoder
        }
    }
}
