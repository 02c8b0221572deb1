/*
 * Runs the sign-up screen end to end against the stub server: photos from a faked camera app, the
 * date dialogs, the child dialog and the form's refusals. openSignUp grants permissions, makes the
 * capture intent resolvable and clears FileProvider's cache, then opens sign-up from the login
 * screen. takePhoto, pickDate, addChild and fill drive the dialogs, and submit taps the button
 * after moving the clock. The success test reads the created users, photos and preferences and
 * logs in again; the refusal test walks the checks one at a time.
 */
package com.fendalio.libtravel.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.MediaStore
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.auth.SignUpActivity
import com.fendalio.libtravel.utils.PrefManager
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
import java.io.File

/**
 * FileImageDecoderShadow decodes image files from their bytes, so the photo views can show the
 * written pictures under SDK 35.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [FileImageDecoderShadow::class])
class SignUpTest {

    /** The sign-up screen, opened from the login screen's link, with a camera app on the device. */
    private fun openSignUp(): SignUpActivity {
        TestSupport.server()
        val app = RuntimeEnvironment.getApplication()
        // FileProvider keeps the folders of the first test that used it; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers an activity for the image-capture intent so the app finds a camera to start;
        // its package and class only need to resolve.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" }
        })
        val login = TestSupport.openLogin()
        login.findViewById<LinearLayout>(R.id.llSignUp).performClick()
        return TestSupport.start(shadowOf(login).nextStartedActivity).get() as SignUpActivity
    }

    /** Takes a photo with the camera app through the instructions dialog; the camera writes to the file it was given. */
    private fun SignUpActivity.takePhoto(editButton: ImageView, color: Int) {
        editButton.performClick()
        AccountSteps.latestDialog().findViewById<Button>(R.id.btChoosePhoto).performClick()
        // The camera is started for result, and its intent carries the output uri the screen
        // chose.
        val camera = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The picture is written into this folder under the last path segment of the output uri,
        // as a camera writes to the file it was given.
        val target = File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "LibTravel")
        val written = camera.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        AccountSteps.imageFile(target, written, color)
        // The result has no data intent, so the photo reaches the screen only through the written
        // file.
        shadowOf(this).receiveResult(camera.intent, Activity.RESULT_OK, null)
        TestSupport.idle()
    }

    /** Picks [day]/[month]/[year] in the date dialog that [field] opens. */
    private fun pickDate(field: TextView, day: Int, month: Int, year: Int) {
        field.performClick()
        val dialog = AccountSteps.latestDialog()
        // DatePicker months count from 0, so month - 1 converts the 1-based month given here; for
        // example 15, 1, 1990 sets 15 January 1990, which is later stored as 15/01/1990.
        dialog.findViewById<DatePicker>(R.id.datepicker_bday).updateDate(year, month - 1, day)
        dialog.findViewById<TextView>(R.id.tvDoneDatePicker).performClick()
    }

    private fun SignUpActivity.addChild(name: String, color: Int) {
        findViewById<LinearLayout>(R.id.llAddChild).performClick()
        val dialog = AccountSteps.latestDialog()
        // The child's photo goes through the same instructions dialog and camera as the main
        // photo, opened from the child dialog's edit image.
        takePhoto(dialog.findViewById(R.id.ivEditChild), color)
        dialog.findViewById<EditText>(R.id.etChildName).setText(name)
        // Born on 3 April five years before the current year, so the child's age is the same
        // whatever the run date.
        pickDate(dialog.findViewById(R.id.etChildDOB), 3, 4, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 5)
        AccountSteps.pick(dialog.findViewById(R.id.actChildSex), 0)
        dialog.findViewById<TextView>(R.id.tvChildOk).performClick()
        TestSupport.idle()
    }

    /** Fills the form for user id [userId], all but photo and terms. */
    private fun SignUpActivity.fill(userId: String) {
        findViewById<EditText>(R.id.etFirstName).setText("Ada")
        findViewById<EditText>(R.id.etMiddleName).setText("B")
        findViewById<EditText>(R.id.etLastName).setText("Lovelace")
        findViewById<EditText>(R.id.etEmail).setText("ada@mail.example")
        // The message is remembered before typing, so the wait below ends only when it has changed
        // and ends with a full stop.
        val before = findViewById<TextView>(R.id.tvUseridAvailableMessage).text.toString()
        findViewById<EditText>(R.id.etUserId).setText(userId)
        TestSupport.waitFor("user id check") { findViewById<TextView>(R.id.tvUseridAvailableMessage).text.toString().let { it != before && it.endsWith(".") } }
        pickDate(findViewById(R.id.etDOB), 15, 1, 1990)
        AccountSteps.pick(findViewById(R.id.actSex), 1)
        findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(231)
        findViewById<EditText>(R.id.etPhone).setText("770000055")
        findViewById<EditText>(R.id.etPassword).setText("Secret99")
        // The referral question is answered no, and the terms box is left for the caller to tick.
        findViewById<RadioButton>(R.id.rbReferralNo).isChecked = true
    }

    /** Taps submit (a second after any earlier tap: quicker taps count as one); returns the snackbar shown, if any. */
    private fun SignUpActivity.submit(): String? {
        // Moving the system clock two seconds on puts this tap outside the window in which
        // repeated taps count as one.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
        return TestSupport.snackbar(this) { findViewById<Button>(R.id.btSubmit).performClick() }
    }

    @Test
    fun signUpWithChildrenCreatesTheAccountAndLogsIn() {
        val signUp = openSignUp()
        // Each person gets a different colour so that their uploaded photos can be told apart
        // below.
        signUp.takePhoto(signUp.findViewById(R.id.ivEdit), 0xFF0000FF.toInt())
        signUp.fill("adalove")
        assertEquals("This User ID is available.", signUp.findViewById<TextView>(R.id.tvUseridAvailableMessage).text.toString())
        signUp.addChild("Tom", 0xFF00FF00.toInt())
        signUp.addChild("Eve", 0xFFFF0000.toInt())
        signUp.addChild("Gone", 0xFF888888.toInt())
        // the third child is removed again from its row
        val rows = signUp.findViewById<RecyclerView>(R.id.rvChild)
        // The assertion message is whatever snackbar is found from the list, to explain a count
        // other than 3.
        assertEquals(TestSupport.shownSnackbar(rows), 3, rows.adapter!!.itemCount)
        @Suppress("UNCHECKED_CAST") val adapter = rows.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder for position 2, the third child, is created and bound by hand so that its
        // close button can be tapped.
        val row = adapter.createViewHolder(rows, 0).also { adapter.bindViewHolder(it, 2) }
        row.itemView.findViewById<LinearLayout>(R.id.llClose).performClick()
        assertEquals(2, rows.adapter!!.itemCount)
        // The terms are ticked last; the submit must then show no snackbar and start the
        // dashboard.
        signUp.findViewById<ImageView>(R.id.ivCheckedTerms).performClick()
        assertNull(signUp.submit())
        AccountSteps.waitForStart(signUp, DashboardActivity::class.java)

        val server = StubServer.start()
        // single fails unless exactly one stub user has this id.
        val user = server.users.single { it.userId == "adalove" }
        assertEquals("Ada B Lovelace", user.name)
        assertEquals("+231770000055", user.phone)
        // Comes from pickDate(15, 1, 1990), stored as day/month/year with zero-padded fields.
        assertEquals("15/01/1990", user.dob)
        val children = server.users.filter { it.parentId == user.id }
        // Children are the users whose parent id is the new user's id; the removed third child
        // must be absent, and the order follows the order they were added.
        assertEquals(listOf("Tom", "Eve"), children.map { it.name })
        // each photo is the one taken for that person
        val photos = (listOf(user) + children).map { TestSupport.post("uploads/" + it.profile, okhttp3.FormBody.Builder().build()) }
        assertEquals(3, photos.toSet().size)
        assertEquals("adalove", PrefManager(signUp).getPreferenceData("login_user_id"))
        assertEquals(user.id, PrefManager(signUp).getPreferenceData("user_id"))
        // the password is not kept on the device unless the login is remembered
        assertTrue(signUp.getSharedPreferences("LIB Travel", 0).all.values.none { it == "Secret99" })
        // the same credentials log in later
        val login = org.robolectric.Robolectric.buildActivity(com.fendalio.libtravel.activity.auth.LoginActivity::class.java).setup().get()
        assertNull(AccountSteps.logInOn(login, "adalove", "Secret99"))
    }

    @Test
    fun signUpRefusesIncompleteOrInvalidForms() {
        val signUp = openSignUp()
        // The taken id is created after the screen opens, so the availability check during fill
        // sees it.
        TestSupport.createAccount(userId = "takenid")
        signUp.fill("takenid")
        signUp.findViewById<ImageView>(R.id.ivCheckedTerms).performClick()
        // With a taken id and no photo, the photo refusal is the one reported, so that check runs
        // before the id check.
        assertEquals(signUp.getString(R.string.please_select_your_photo), signUp.submit())
        signUp.takePhoto(signUp.findViewById(R.id.ivEdit), 0xFF0000FF.toInt())
        // a taken user id is shown as such and refused
        assertEquals("This User ID is already taken.", signUp.findViewById<TextView>(R.id.tvUseridAvailableMessage).text.toString())
        assertEquals(signUp.getString(R.string.user_id_already_taken), signUp.submit())
        // Refilling with a free id clears the id refusal, and the terms stay ticked from before.
        signUp.fill("freshid1")
        // Today's date with the year set back 17: dropLast(4) removes the year from dd/MM/yyyy. On
        // 10/06 of year Y this gives 10/06/(Y-17), one year short of the age rule.
        signUp.findViewById<EditText>(R.id.etDOB).setText(java.text.SimpleDateFormat("dd/MM/yyyy").format(java.util.Date()).dropLast(4) + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17))
        assertEquals(signUp.getString(R.string.age_must_be_eighteen_year_old), signUp.submit())
        pickDate(signUp.findViewById(R.id.etDOB), 15, 1, 1990)
        // This second tap unticks the terms box ticked earlier, so the next refusal is about the
        // terms.
        signUp.findViewById<ImageView>(R.id.ivCheckedTerms).performClick()
        assertEquals(signUp.getString(R.string.please_agree_terms), signUp.submit())
        // None of the refused submits may have created the account.
        assertNull(StubServer.start().users.firstOrNull { it.userId == "freshid1" })
    }
}
