/*
 * Checks logging in on the login screen against the stub server: by phone, refused credentials,
 * and a remembered login. The private extensions pick the login type (the phone test uses entry 0,
 * the user-id tests entry 1), fill and submit the form, and wait for the next started screen. Each
 * test starts the server and creates the account before opening login, then reads PrefManager and
 * the raw "LIB Travel" preferences to see what was stored.
 */
package com.fendalio.libtravel.account

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.auth.LoginActivity
import com.fendalio.libtravel.utils.PrefManager
import com.hbb20.CountryCodePicker
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * AccountSteps.pick sets the dropdown text and fires its listener as a tap would, before the
     * credential fields are filled.
     */
    private fun LoginActivity.fill(type: Int, credential: String, password: String) {
        AccountSteps.pick(findViewById(R.id.actLoginType), type)
        findViewById<EditText>(R.id.etLoginCredential).setText(credential)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    private fun LoginActivity.submit() = findViewById<Button>(R.id.btSubmit).performClick()

    /**
     * Polls until the login screen has started any screen and returns that intent; unlike
     * AccountSteps.waitForStart it does not filter by class, so callers check the class
     * themselves.
     */
    private fun LoginActivity.waitForNext(): Intent {
        var next: Intent? = null
        TestSupport.waitFor("next screen") { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun logInByPhoneStoresTheUserAndOpensDashboard() {
        TestSupport.server()
        // One child is created so its name and date of birth can be read back from the stored
        // child array below.
        TestSupport.createAccount(children = listOf(Triple("Kid", "02/02/2018", "Male")))
        val login = TestSupport.openLogin()
        login.fill(0, "770000001", "Secret123")
        // The country is set after the number, and the stored phone below is expected to be + and
        // the code joined to the digits.
        login.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(231)
        login.submit()
        assertEquals(DashboardActivity::class.java.name, login.waitForNext().component!!.className)
        val prefs = PrefManager(login)
        assertEquals("traveller1", prefs.getPreferenceData("login_user_id"))
        assertEquals("+231770000001", prefs.getPreferenceData("user_phone"))
        assertEquals("Ada Traveller", prefs.getPreferenceData("user_name"))
        // the password is not kept on the device unless the login is remembered
        assertTrue(login.getSharedPreferences("LIB Travel", 0).all.values.none { it == "Secret123" })
        // child_array holds a JSON array whose first entry must be the created child.
        val child = JSONArray(prefs.getPreferenceData("child_array")).getJSONObject(0)
        assertEquals("Kid", child.getString("name"))
        assertEquals("02/02/2018", child.getString("dob"))
        // the device token went to the server under the stored device id
        TestSupport.waitFor("device token") { stubs.server.StubServer.start().tokens.isNotEmpty() }
        // single() also fails unless exactly one token was sent.
        assertEquals(prefs.getPreferenceData("device_id"), stubs.server.StubServer.start().tokens.single()["device_id"])
    }

    @Test
    fun wrongOrMissingCredentialsAreRefused() {
        TestSupport.server()
        TestSupport.createAccount()
        val login = TestSupport.openLogin()
        // empty fields never reach the server
        login.fill(1, "", "Secret123")
        // TestSupport.snackbar returns the snackbar text shown while the block runs; neither
        // empty-field case may lead to an alert.
        assertEquals(login.getString(R.string.please_enter_required_credential), TestSupport.snackbar(login) { login.submit() })
        login.fill(1, "traveller1", "")
        assertEquals(login.getString(R.string.please_enter_password), TestSupport.snackbar(login) { login.submit() })
        assertNull(AccountSteps.alertMessage())
        // a wrong password shows the server's message and stays here
        login.fill(1, "traveller1", "Wrong999")
        login.submit()
        assertEquals("The password is incorrect.", AccountSteps.waitForAlert("login answer"))
        // After a refused password no screen is started and no user_id is stored.
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(PrefManager(login).getPreferenceData("user_id").isNullOrEmpty())
    }

    @Test
    fun rememberedLoginFillsTheFormWithoutAFingerprintSensor() {
        TestSupport.server()
        TestSupport.createAccount()
        val login = TestSupport.openLogin()
        login.fill(1, "traveller1", "Secret123")
        // Ticking the fingerprint mark before submitting asks for the login to be remembered; the
        // flag below is stored as the string "1".
        login.findViewById<ImageView>(R.id.ivCheckedFingerPrint).performClick()
        login.submit()
        login.waitForNext()
        assertEquals("1", PrefManager(login).getPreferenceData("is_finger_print_freature_enabled"))
        // the login screen again: no fingerprint dialog, the form is filled and works
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Idling lets the new screen fill its form from the stored data before the form is read.
        TestSupport.idle()
        assertEquals("traveller1", again.findViewById<EditText>(R.id.etLoginCredential).text.toString())
        // The type field shows the user-id label, so the remembered login also restores the login
        // type.
        assertEquals(again.getString(R.string.user_id), again.findViewById<AutoCompleteTextView>(R.id.actLoginType).text.toString())
        // The password is not typed here, so reaching the dashboard shows that the remembered form
        // can log in as it stands.
        again.submit()
        assertEquals(DashboardActivity::class.java.name, again.waitForNext().component!!.className)
    }
}
