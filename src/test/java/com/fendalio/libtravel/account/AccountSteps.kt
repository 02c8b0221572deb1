package com.fendalio.libtravel.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.fendalio.libtravel.TestSupport
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps the account tests share: dropdown picks, messages on screen, picked images. */
internal object AccountSteps {

    /** Picks entry [position] of a dropdown as a tap on its list does: the text, then the listener. */
    fun pick(view: AutoCompleteTextView, position: Int) {
        view.setText(view.adapter.getItem(position).toString(), false)
        view.onItemClickListener?.onItemClick(null, null, position, position.toLong())
    }

    /** The text of the snackbar shown under [root] (an activity or dialog window), or null. */
    fun snackbar(root: View): String? {
        TestSupport.idle()
        return find(root.rootView) { it.id == com.google.android.material.R.id.snackbar_text }?.let { (it as TextView).text.toString() }
    }

    fun snackbar(activity: Activity): String? = snackbar(activity.window.decorView)

    fun snackbar(dialog: Dialog): String? = snackbar(dialog.window!!.decorView)

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The message of the latest alert dialog, or null while none is showing. */
    fun alertMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    /** Waits until an alert dialog shows, then returns its message. */
    fun waitForAlert(what: String): String {
        TestSupport.waitFor(what) { alertMessage() != null }
        return alertMessage()!!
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
