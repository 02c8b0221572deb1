/*
 * Drives the phone-number change in Robolectric against the stub server. A logged-in user goes
 * from the dashboard through Settings and Profile to a security check, and on success to the
 * update screen. Each test starts from openProfile, which sets up the server, account and log-in
 * in that order. It then chains the open extension to click a view and start the screen that click
 * launched. The check extension fills the credential type, value and birth date on the security
 * screen and submits it. Assertions read the stub server's user record, the saved preference and
 * what a newly built profile screen shows.
 */
package com.fendalio.libtravel.account

import android.app.Activity
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.auth.UpdatePhoneNumberActivity
import com.fendalio.libtravel.activity.auth.UpdatePhoneNumberSecurityMethod
import com.fendalio.libtravel.activity.comman.SettingsActivity
import com.fendalio.libtravel.activity.profile.ProfileActivity
import com.fendalio.libtravel.utils.PrefManager
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class UpdatePhoneTest {

    /**
     * Clicks the view and passes this activity and the expected screen class to
     * AccountSteps.waitForStart. It starts what that call returns and gives back the new activity,
     * so calls can be chained screen by screen.
     */
    private fun Activity.open(viewId: Int, screen: Class<*>): Activity {
        findViewById<android.view.View>(viewId).performClick()
        return TestSupport.start(AccountSteps.waitForStart(this, screen)).get()
    }

    /** Settings, then Profile, from the dashboard of a logged-in user. */
    private fun openProfile(): Activity {
        TestSupport.server()
        TestSupport.createAccount()
        val dashboard = TestSupport.start(TestSupport.logIn()).get()
        // The dashboard's got-it button is pressed before the Settings entry is clicked.
        dashboard.findViewById<Button>(R.id.btGotIt).performClick()
        return dashboard.open(R.id.llSettings, SettingsActivity::class.java).open(R.id.llProfile, ProfileActivity::class.java)
    }

    /** Fills the security check with a user id (0) or passport (1) and a date of birth, and submits it. */
    private fun Activity.check(type: Int, value: String, day: Int, month: Int, year: Int) {
        AccountSteps.pick(findViewById(R.id.actCredentialType), type)
        findViewById<EditText>(R.id.etCredential).setText(value)
        findViewById<TextView>(R.id.etDOB).performClick()
        val dialog = AccountSteps.latestDialog()
        // DatePicker months count from zero, so month 1 in the arguments becomes 0 here: check(0,
        // "traveller1", 1, 1, 1990) sets 1 January 1990.
        dialog.findViewById<DatePicker>(R.id.datepicker_bday).updateDate(year, month - 1, day)
        dialog.findViewById<TextView>(R.id.tvDoneDatePicker).performClick()
        findViewById<Button>(R.id.btSubmit).performClick()
    }

    @Test
    fun newPhoneNumberIsSavedAndShown() {
        val security = openProfile().open(R.id.ivEdit, UpdatePhoneNumberSecurityMethod::class.java)
        // The birth date here is the one this test expects the check to accept for this user id.
        security.check(0, "traveller1", 1, 1, 1990)
        // A passing check opens the update screen, which shows the user id that was checked.
        val update = TestSupport.start(AccountSteps.waitForStart(security, UpdatePhoneNumberActivity::class.java)).get()
        assertEquals("traveller1", update.findViewById<TextView>(R.id.tvUserId).text.toString())
        update.findViewById<CountryCodePicker>(R.id.ccpUpdatePhoneNumber).setCountryForPhoneCode(231)
        update.findViewById<EditText>(R.id.etPhone).setText("770000077")
        update.findViewById<Button>(R.id.btSubmit).performClick()
        AccountSteps.waitForStart(update, DashboardActivity::class.java)
        // The number is stored as the picked country code followed by the typed digits, so 231 and
        // 770000077 give +231770000077. single fails the test if the stub holds no user, or more
        // than one, with this id.
        assertEquals("+231770000077", StubServer.start().users.single { it.userId == "traveller1" }.phone)
        assertEquals("+231770000077", PrefManager(update).getPreferenceData("user_phone"))
        // A new profile screen is built so the shown number must come from saved data. Its text is
        // polled rather than read once.
        val profile = org.robolectric.Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        TestSupport.waitFor("profile") { profile.findViewById<TextView>(R.id.tvPhone).text.toString() == "+231770000077" }
    }

    @Test
    fun securityCheckRefusesOtherUsersAndWrongBirthDates() {
        val security = openProfile().open(R.id.ivEdit, UpdatePhoneNumberSecurityMethod::class.java)
        assertEquals(security.getString(R.string.please_enter_valid_user_id), TestSupport.snackbar(security) { security.check(0, "someoneelse", 1, 1, 1990) })
        // The right user id with a birth date one day later than the one the first test accepts.
        security.check(0, "traveller1", 2, 1, 1990)
        assertEquals("The date of birth does not match our records.", AccountSteps.waitForAlert("check answer"))
    }

    @Test
    fun failedServerAnswersAreReported() {
        val security = openProfile().open(R.id.ivEdit, UpdatePhoneNumberSecurityMethod::class.java)
        val failed = security.getString(R.string.something_went_wrong)
        // From here the stub fails the user-check endpoint, so the submitted check is expected to
        // end in the generic failure toast.
        StubServer.start().fail("api.php?check_user_passport_or_user_id")
        security.check(0, "traveller1", 1, 1, 1990)
        TestSupport.waitFor("check message") { ShadowToast.getTextOfLatestToast() == failed }
        // Clears the recorded toast; otherwise the next wait would pass at once on the toast just
        // seen.
        ShadowToast.reset()
        // The update screen is built directly, skipping the security check, because the check
        // endpoint still fails.
        val update = org.robolectric.Robolectric.buildActivity(UpdatePhoneNumberActivity::class.java).setup().get()
        StubServer.start().fail("api.php?update_phone")
        update.findViewById<EditText>(R.id.etPhone).setText("770000077")
        update.findViewById<Button>(R.id.btSubmit).performClick()
        TestSupport.waitFor("update message") { ShadowToast.getTextOfLatestToast() == failed }
        // The failed update must leave the saved phone at a value other than the typed one.
        assertEquals("+231770000001", PrefManager(update).getPreferenceData("user_phone"))
    }
}
