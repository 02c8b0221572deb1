/*
 * Drives the contact dialog that the login, forgot-password and ForgetPasswordActivity screens
 * open, and checks what reaches the stub server. Each test starts the stub server, opens a screen,
 * calls send to fill and submit the dialog, and then calls assertReceived to wait for the
 * thank-you alert and read the newest stored contact message. Each screen runs this pair twice,
 * first without and then with a picked image, so the second check reads a newer message. The
 * refusal test submits incomplete forms and expects a snackbar only, with no alert and nothing
 * stored.
 */
package com.fendalio.libtravel.account

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.auth.ForgetPasswordActivity
import com.fendalio.libtravel.activity.auth.ForgotPasswordActivity
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ContactUsTest {

    /**
     * Text of the alert shown once the server accepts a message; assertReceived compares the
     * awaited alert's message with it.
     */
    private val thanks = "Thank you for contacting us. We will get back to you soon."

    /** Opens the contact dialog from [screen], fills it and sends it. */
    private fun send(screen: Activity, message: String, attach: Boolean): Dialog {
        screen.findViewById<TextView>(R.id.tvContactUs).performClick()
        val dialog = AccountSteps.latestDialog()
        dialog.findViewById<EditText>(R.id.etName).setText("Ada")
        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("ada@mail.example")
        // The dialog's country picker starts at code 231, and assertReceived later expects the
        // phone to be sent as + and that code joined to the digits typed below.
        assertEquals("231", dialog.findViewById<CountryCodePicker>(R.id.ccpContact).selectedCountryCode)
        dialog.findViewById<EditText>(R.id.etPhoneNumber).setText("770000009")
        dialog.findViewById<EditText>(R.id.etMessage).setText(message)
        if (attach) {
            dialog.findViewById<TextView>(R.id.tvChooseFile).performClick()
            // the camera / gallery chooser (the account check screen opens the cropper at once), then the picker's answer
            if (screen !is ForgetPasswordActivity) (AccountSteps.latestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1L)
            // returnPickedImage answers the activity the screen started last for result with this
            // file's uri and then idles, so the file name is already shown when it is checked
            // below.
            AccountSteps.returnPickedImage(screen, AccountSteps.imageFile(screen.cacheDir, "note.jpg"))
            assertEquals("note.jpg", dialog.findViewById<TextView>(R.id.tvFileName).text.toString())
        }
        // The tap returns at once: the alert and the stored message are awaited in assertReceived,
        // not here.
        dialog.findViewById<Button>(R.id.btSubmitContactUs).performClick()
        return dialog
    }

    private fun assertReceived(message: String, withImage: Boolean) {
        assertEquals(thanks, AccountSteps.waitForAlert("contact answer"))
        // last() is the message this round's send produced, because sends and checks alternate and
        // each accepted send adds one message.
        val sent = StubServer.start().contactMessages.last()
        assertEquals(message, sent["message"])
        assertEquals("+231770000009", sent["phone"])
        // Only the presence of a device id is checked, not its value.
        assertTrue(sent["device_id"]!!.isNotEmpty())
        // The stored image field must be non-empty when a file was attached and empty when none
        // was, so withImage tells the two rounds apart.
        assertEquals(withImage, sent["image"]!!.isNotEmpty())
        // Closes the dialog shown last before the next send opens a new contact dialog.
        AccountSteps.latestDialog().dismiss()
    }

    /**
     * Granted on the application so the chooser and picker go ahead without permission prompts;
     * the refusal test skips this because it never attaches a file.
     */
    private fun grantCameraAndStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    @Test
    fun contactUsFromLoginWithAndWithoutAttachment() {
        TestSupport.server()
        grantCameraAndStorage()
        val login = TestSupport.openLogin()
        send(login, "No picture", attach = false)
        assertReceived("No picture", withImage = false)
        send(login, "With picture", attach = true)
        assertReceived("With picture", withImage = true)
    }

    @Test
    fun contactUsFromForgotPasswordWithAndWithoutAttachment() {
        TestSupport.server()
        grantCameraAndStorage()
        val login = TestSupport.openLogin()
        login.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        val forgot = TestSupport.start(shadowOf(login).nextStartedActivity).get() as ForgotPasswordActivity
        send(forgot, "No picture", attach = false)
        assertReceived("No picture", withImage = false)
        send(forgot, "With picture", attach = true)
        assertReceived("With picture", withImage = true)
    }

    @Test
    fun contactUsFromAccountCheckWithAndWithoutAttachment() {
        TestSupport.server()
        grantCameraAndStorage()
        TestSupport.openLogin()
        val check = org.robolectric.Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        send(check, "No picture", attach = false)
        assertReceived("No picture", withImage = false)
        send(check, "With picture", attach = true)
        assertReceived("With picture", withImage = true)
    }

    @Test
    fun incompleteContactFormsAreRefused() {
        TestSupport.server()
        val login = TestSupport.openLogin()
        // Opens a fresh contact dialog on the login screen, fills all four fields and submits,
        // then returns the snackbar text seen during the tap. The dialog must still be showing,
        // and it is dismissed so the next call starts clean.
        fun refused(name: String, email: String, phone: String, message: String): String? {
            login.findViewById<TextView>(R.id.tvContactUs).performClick()
            val dialog = AccountSteps.latestDialog()
            dialog.findViewById<EditText>(R.id.etName).setText(name)
            dialog.findViewById<EditText>(R.id.etEmailAddress).setText(email)
            dialog.findViewById<EditText>(R.id.etPhoneNumber).setText(phone)
            dialog.findViewById<EditText>(R.id.etMessage).setText(message)
            val text = TestSupport.snackbar(dialog) { dialog.findViewById<Button>(R.id.btSubmitContactUs).performClick() }
            assertTrue(dialog.isShowing)
            dialog.dismiss()
            return text
        }
        // Each case breaks one rule while the others hold. The later cases leave the email empty,
        // so an empty email passes and only a malformed one such as "ada@" is refused.
        assertEquals(login.getString(R.string.please_enter_name), refused("", "", "770000009", "Hi"))
        assertEquals(login.getString(R.string.please_enter_valid_email), refused("Ada", "ada@", "770000009", "Hi"))
        // Four digits fail the length rule; the nine used elsewhere pass it.
        assertEquals(login.getString(R.string.mobile_number_length), refused("Ada", "", "7700", "Hi"))
        assertEquals(login.getString(R.string.please_enter_message), refused("Ada", "", "770000009", ""))
        // Idling lets any late answer arrive before checking that no alert is showing and that no
        // contact message was stored.
        TestSupport.idle()
        assertNull(AccountSteps.alertMessage())
        assertTrue(StubServer.start().contactMessages.isEmpty())
    }
}
