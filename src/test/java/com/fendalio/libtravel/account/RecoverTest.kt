/*
 * Walks through account recovery: the forgot-password screen sends a user id or a code,
 * OTPActivity checks the code, and the reset screen saves a new password and leads back to login.
 * openForgot sets up the server, the account and the forgot screen and submits it; resetWith goes
 * on from the code screen to a new login screen. The tests start each next screen from the intent
 * that AccountSteps.waitForStart found, read codes from the stub server with lastOtp, and read
 * results from toasts, alerts and snackbars.
 */
package com.fendalio.libtravel.account

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.auth.ForgotPasswordActivity
import com.fendalio.libtravel.activity.auth.LoginActivity
import com.fendalio.libtravel.activity.auth.OTPActivity
import com.fendalio.libtravel.activity.auth.ResetPasswordActivity
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class RecoverTest {

    /** The forgot-password screen from the login screen, set to recover [what] (0 user id, 1 password) by [way] (0 email, 1 phone). */
    private fun openForgot(what: Int, way: Int, value: String): ForgotPasswordActivity {
        TestSupport.server()
        TestSupport.createAccount()
        val login = TestSupport.openLogin()
        login.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        val forgot = TestSupport.start(shadowOf(login).nextStartedActivity).get() as ForgotPasswordActivity
        // The recovery target is picked first, then the method; the method list's arrow image is
        // tapped before AccountSteps.pick chooses an entry.
        AccountSteps.pick(forgot.findViewById(R.id.autoForgotUserPswd), what)
        forgot.findViewById<android.widget.ImageView>(R.id.ivCredentialTypeDropDown).performClick()
        AccountSteps.pick(forgot.findViewById(R.id.actCredentialType), way)
        // the picker starts at Liberia
        assertEquals("LR", forgot.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryNameCode)
        // The value is typed after the method is picked, so the field is already set up for that
        // method; the email test checks its input type.
        forgot.findViewById<EditText>(R.id.etForgotPswdCredential).setText(value)
        forgot.findViewById<Button>(R.id.btSubmit).performClick()
        return forgot
    }

    /** Enters [code] on the code screen and sets [password] on the reset screen it opens; returns the login screen it leads to. */
    private fun resetWith(otp: OTPActivity, code: String, password: String): LoginActivity {
        otp.findViewById<EditText>(R.id.etOtp).setText(code)
        otp.findViewById<TextView>(R.id.btVerify).performClick()
        // waitForStart skips other started screens and returns the reset screen's intent, which
        // TestSupport.start turns into a running activity.
        val reset = TestSupport.start(AccountSteps.waitForStart(otp, ResetPasswordActivity::class.java)).get()
        // The reset screen must show the user id of the account being recovered.
        assertEquals("traveller1", reset.findViewById<TextView>(R.id.tvUserId).text.toString())
        reset.findViewById<EditText>(R.id.etPassword).setText(password)
        reset.findViewById<EditText>(R.id.etConfirmPassword).setText(password)
        reset.findViewById<Button>(R.id.btSubmit).performClick()
        // The returned login screen is used by the callers for a fresh login with the new
        // password.
        return TestSupport.start(AccountSteps.waitForStart(reset, LoginActivity::class.java)).get() as LoginActivity
    }

    @Test
    fun passwordByPhoneGoesThroughTheCodeAndTheNewPasswordLogsIn() {
        val forgot = openForgot(1, 1, "770000001")
        val otp = TestSupport.start(AccountSteps.waitForStart(forgot, OTPActivity::class.java)).get() as OTPActivity
        // Waits for both the code stored on the stub server and a toast, so the code is read only
        // after the screen has reported the send.
        TestSupport.waitFor("code sent") { StubServer.start().lastOtp("traveller1") != null && ShadowToast.getTextOfLatestToast() != null }
        val login = resetWith(otp, StubServer.start().lastOtp("traveller1")!!, "NewPass77")
        // logInOn returns null when the dashboard opens, so this asserts that the new password
        // works.
        assertNull(AccountSteps.logInOn(login, "traveller1", "NewPass77"))
    }

    @Test
    fun passwordByEmailRefusesAWrongCode() {
        val forgot = openForgot(1, 0, "traveller1@mail.example")
        // an address is typed on a text keyboard for addresses
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            forgot.findViewById<EditText>(R.id.etForgotPswdCredential).inputType)
        val otp = TestSupport.start(AccountSteps.waitForStart(forgot, OTPActivity::class.java)).get() as OTPActivity
        val code = StubServer.start().lastOtp("traveller1")!!
        // Appending a digit makes the entry longer than the real code, so it cannot match.
        otp.findViewById<EditText>(R.id.etOtp).setText(code + "9")
        otp.findViewById<TextView>(R.id.btVerify).performClick()
        assertEquals(otp.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast())
        // After the wrong code the screen stays usable: the right code still leads through reset
        // to a working login.
        assertNull(AccountSteps.logInOn(resetWith(otp, code, "NewPass77"), "traveller1", "NewPass77"))
    }

    @Test
    fun aPasswordTheServerFailsToSaveIsReported() {
        // The stub is told to fail the save_password call; the reset screen is then built directly
        // with a phone extra and must toast the generic failure text.
        TestSupport.server().fail("api.php?save_password")
        val reset = org.robolectric.Robolectric.buildActivity(ResetPasswordActivity::class.java,
            android.content.Intent().putExtra("phone", "+231770000001")).setup().get()
        reset.findViewById<EditText>(R.id.etPassword).setText("NewPass77")
        reset.findViewById<EditText>(R.id.etConfirmPassword).setText("NewPass77")
        reset.findViewById<Button>(R.id.btSubmit).performClick()
        TestSupport.waitFor("message") { ShadowToast.getTextOfLatestToast() == reset.getString(R.string.something_went_wrong) }
    }

    @Test
    fun userIdByEmailIsSentAndUnknownAddressesAreRefused() {
        val forgot = openForgot(0, 0, "traveller1@mail.example")
        // Sending the user id by email finishes the forgot screen, and the toast must contain the
        // recovered user id.
        TestSupport.waitFor("answer") { forgot.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("traveller1"))
        // openForgot starts the server again and opens a second forgot screen, this time asking
        // for the user id by phone with a number no account has.
        val other = openForgot(0, 1, "779999999")
        assertEquals("No account has this phone number.", AccountSteps.waitForAlert("answer"))
        // an address that is no address never leaves the screen
        other.findViewById<android.widget.ImageView>(R.id.ivCredentialTypeDropDown).performClick()
        AccountSteps.pick(other.findViewById(R.id.actCredentialType), 0)
        other.findViewById<EditText>(R.id.etForgotPswdCredential).setText("traveller1@")
        assertEquals(other.getString(R.string.please_enter_valid_email), TestSupport.snackbar(other) { other.findViewById<Button>(R.id.btSubmit).performClick() })
    }
}
