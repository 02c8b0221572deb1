/*
 * Opens Settings from a loaded dashboard and follows each item into its screen or dialog, checking
 * what the stub server's data makes them show and what they send back. settings() is the common
 * entry: it builds the dashboard, keeps its controller in a field and waits for Home. It then
 * clicks the settings row, starts the resulting intent and waits for the user info load. opened()
 * and row() turn started intents and list positions into live activities and bound rows. Server
 * data is staged on the StubServer from loggedIn(), by posting arrival forms, issuing
 * certificates, editing its state or making endpoints fail.
 */
package com.fendalio.libtravel.dashboard

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.comman.SettingsActivity
import com.fendalio.libtravel.activity.covidresultcertificate.CovidResultCertificatesActivity
import com.fendalio.libtravel.activity.latestAdvice.AdviceDetailScreenActivity
import com.fendalio.libtravel.activity.profile.ProfileActivity
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.LatestAdviceActivity
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Certificate
import stubs.server.StubServer
import stubs.server.Upload
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Kept as the controller, not just the activity, so a test can drive the dashboard through
     * pause and resume after changing a setting; each settings() call replaces it.
     */
    private lateinit var dashboard: ActivityController<DashboardActivity>

    /** The dashboard (Home loaded), then Settings opened from its toolbar. */
    private fun settings(): SettingsActivity {
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("show_information", "Yes")
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val d = dashboard.get()
        TestSupport.waitFor("home") { (d.supportFragmentManager.findFragmentById(R.id.container) as? HomeFragment)?.rvTools?.adapter != null }
        d.findViewById<View>(R.id.llSettings).performClick()
        // Settings is launched for a result, so the intent comes from
        // nextStartedActivityForResult; asserting its class first makes a wrong launch fail here
        // rather than as a cast error.
        val intent = shadowOf(d).nextStartedActivityForResult.intent
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val s = TestSupport.start(intent).get() as SettingsActivity
        // usersList filling marks the end of the user info load that the items below depend on.
        TestSupport.waitFor("user info") { s.usersList.isNotEmpty() }
        return s
    }

    /**
     * Consumes the next intent started by from and brings that activity up through TestSupport.
     */
    private fun opened(from: Activity): Activity = TestSupport.start(shadowOf(from).nextStartedActivity).get()

    private fun row(rv: RecyclerView, position: Int): View {
        // The height of 20000 gives every row of these lists room to be laid out, so a holder is
        // found; the !! fails the test when the position has no item.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Throws ClassCastException when the background is not a ColorDrawable; the colour checks
     * below expect toolbars painted with one plain colour.
     */
    private fun color(v: View) = (v.background as ColorDrawable).color

    private fun arrivalForm(s: StubServer, childId: String? = null) {
        // With a child id, the child_data JSON carries that child's passport number marked as
        // selected; without one an empty array is sent, so only the user's number is on the form.
        val children = childId?.let { """[{"child_id":"$it","child_passport_no":"C7654321","isSelected":"1"}]""" } ?: "[]"
        TestSupport.post("API/add_arrival_form.php?arrival_screening", FormBody.Builder().add("user_id", s.users.first().id)
            .add("passport_no", "P1234567").add("child_data", children).build())
    }

    @Test
    fun darkModeSwitchRecoloursTheScreens() {
        TestSupport.loggedIn()
        val settings = settings()
        val d = dashboard.get()
        val switch = settings.findViewById<SwitchCompat>(R.id.switchDarkMode)
        // The switch starts checked, with the dashboard toolbar in the dark colour.
        assertTrue(switch.isChecked)
        assertEquals(d.getColor(R.color.colorToolbarDark), color(d.findViewById(R.id.rlToolbar)))
        // Unchecking stores "0" under mode_type, toasts the disabled message and recolours
        // Settings at once; the dashboard recolours only after it is paused and resumed.
        switch.isChecked = false
        assertEquals("0", ModePrefManager(settings).getPreferenceData("mode_type"))
        assertEquals(settings.getString(R.string.dark_mode_disabled), ShadowToast.getTextOfLatestToast())
        assertEquals(settings.getColor(R.color.colorAccent), color(settings.findViewById(R.id.rlToolbar)))
        dashboard.pause().resume()
        assertEquals(d.getColor(R.color.colorAccent), color(d.findViewById(R.id.rlToolbar)))
        switch.isChecked = true
        assertEquals("1", ModePrefManager(settings).getPreferenceData("mode_type"))
        assertEquals(settings.getColor(R.color.colorToolbarDark), color(settings.findViewById(R.id.rlToolbar)))
    }

    @Test
    fun qrCodeOfTheUser() {
        TestSupport.loggedIn()
        val settings = settings()
        settings.findViewById<View>(R.id.llGenerateQrCode).performClick()
        val qr = ShadowDialog.getLatestDialog()
        assertEquals("Ada Traveller", qr.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertNotNull(qr.findViewById<ImageView>(R.id.ivMyQrCode).drawable)
        qr.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(!qr.isShowing)
    }

    @Test
    fun policiesFromTheServer() {
        TestSupport.loggedIn()
        val settings = settings()
        for ((item, text) in listOf(R.id.llPrivacyPolicy to "Privacy Policy", R.id.llTermsAndConditions to "Terms & Conditions",
                R.id.llUsefulLinks to "Useful Links", R.id.llDiscalimer to "")) {
            val before = ShadowDialog.getLatestDialog()
            settings.findViewById<View>(item).performClick()
            // Comparing with the dialog seen before the click stops a previous policy dialog from
            // satisfying the wait; the webViewTermsAndConditions view is read as a TextView.
            TestSupport.waitFor("policy") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing && it.findViewById<View>(R.id.webViewTermsAndConditions) != null } }
            val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.webViewTermsAndConditions).text.toString()
            // The disclaimer has no expected text, so for it only non-blank content is checked.
            assertTrue(shown, shown.isNotBlank() && shown.contains(text))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.llOk).performClick()
        }
    }

    @Test
    fun updatePassportNumbersOfUserAndChild() {
        val s = TestSupport.loggedIn(children = listOf(Triple("Kid", "01/01/2015", "Male")))
        val child = s.users.first { it.parentId.isNotEmpty() }
        var settings = settings()
        // Without an arrival form the passport item is hidden; settings() is called again after
        // posting one, so a new screen loads the form.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.llUpdatePassportNumber).visibility)
        arrivalForm(s, child.id)
        settings = settings()
        TestSupport.waitFor("passport item") { settings.findViewById<View>(R.id.llUpdatePassportNumber).visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.llUpdatePassportNumber).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        TestSupport.idle()
        // getGlobalVisibleRect returns false when no part of the view is visible, so this checks
        // that the Update button is on screen.
        assertTrue("Update on screen", dialog.findViewById<View>(R.id.btUpdate).getGlobalVisibleRect(Rect()))
        val own = dialog.findViewById<EditText>(R.id.etEditPassportNumber)
        // Both fields start from the numbers on the arrival form: the user's in the dialog, the
        // child's in the first row of its list.
        assertEquals("P1234567", own.text.toString())
        own.setText("P7777777")
        val childField = row(dialog.findViewById(R.id.rvChildPassportNumber), 0).findViewById<TextView>(R.id.etEditPassportNumber)
        assertEquals("C7654321", childField.text.toString())
        childField.text = "C1111111"
        dialog.findViewById<View>(R.id.btUpdate).performClick()
        // The submitted-ok view in the latest dialog marks success; both new numbers must then be
        // stored in the stub's users.
        TestSupport.waitFor("done") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFormSubmittedOk) != null }
        assertEquals("P7777777", s.users.first().passportNumber)
        assertEquals("C1111111", s.users.first { it.parentId.isNotEmpty() }.passportNumber)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFormSubmittedOk).performClick()
        // Closing the confirmation must reload the user, refreshing the stored user_passportno
        // preference.
        TestSupport.waitFor("reloaded") { PrefManager(settings).getPreferenceData("user_passportno") == "P7777777" }
    }

    @Test
    fun covidCertificatesViewDownloadAndRefresh() {
        val s = TestSupport.loggedIn()
        val user = s.users.first()
        // The URL returned by issueCertificate is what the view action must open.
        val pdf = s.issueCertificate(user.id)!!
        val settings = settings()
        settings.findViewById<View>(R.id.llCovidCertificate).performClick()
        val list = opened(settings) as CovidResultCertificatesActivity
        val rv = list.findViewById<RecyclerView>(R.id.rvCovidResultCertificates)
        TestSupport.waitFor("certificates") { (rv.adapter?.itemCount ?: 0) == 1 }
        row(rv, 0).findViewById<View>(R.id.llViewFile).performClick()
        val view = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(pdf, view.dataString)
        // Storage permissions are granted before Download so the click reaches DownloadManager,
        // whose shadow then counts one request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        row(rv, 0).findViewById<View>(R.id.llDownloadFile).performClick()
        val downloads = shadowOf(list.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // an image certificate, shown after pulling to refresh, opens in the image viewer
        synchronized(s) {
            s.state.uploads["9_result.png"] = Upload("result.png", "image/png", byteArrayOf(1, 2, 3))
            s.state.certificates += Certificate(user.id, "9_result.png", "2021-08-01 10:00:00")
        }
        list.onRefresh()
        TestSupport.waitFor("refreshed") { (rv.adapter?.itemCount ?: 0) == 2 }
        row(rv, 0).findViewById<View>(R.id.llViewFile).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.ivFullscreen))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun covidCertificatesServerErrorIsReportedAndEmptiesTheList() {
        val s = TestSupport.loggedIn()
        s.issueCertificate(s.users.first().id)
        val settings = settings()
        settings.findViewById<View>(R.id.llCovidCertificate).performClick()
        val list = opened(settings) as CovidResultCertificatesActivity
        val rv = list.findViewById<RecyclerView>(R.id.rvCovidResultCertificates)
        TestSupport.waitFor("certificates") { (rv.adapter?.itemCount ?: 0) == 1 }
        // Laying out the row first gives position 0 a holder, so its absence after each failed
        // refresh shows the list was emptied.
        row(rv, 0)
        // a refresh answered with an error status (no body), then with an answer of another shape
        for ((status, body) in listOf(500 to "", 200 to "{}")) {
            s.fail("API/vaccination_certificates.php?get_covid_result", status, body)
            // Counting shown toasts instead of reading the latest text lets the second round see
            // its new toast even though its text matches the first.
            val toasts = ShadowToast.shownToastCount()
            list.onRefresh()
            TestSupport.waitFor("error shown") { ShadowToast.shownToastCount() > toasts }
            assertEquals(list.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
            assertFalse(Alert.progressDialog!!.isShowing)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 20000)
            assertNull("no row left for a certificate no longer listed", rv.findViewHolderForAdapterPosition(0))
        }
    }

    @Test
    fun certificateIssuedAtNoonShowsTwelve() {
        val s = TestSupport.loggedIn()
        // The stored time 12:30:00 must appear with hour 12 and minute 30 in the row's time text.
        synchronized(s) { s.state.certificates += Certificate(s.users.first().id, "9_result.pdf", "2021-08-01 12:30:00") }
        val settings = settings()
        settings.findViewById<View>(R.id.llCovidCertificate).performClick()
        val rv = opened(settings).findViewById<RecyclerView>(R.id.rvCovidResultCertificates)
        TestSupport.waitFor("certificates") { (rv.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Aug 01,2021 12:30", row(rv, 0).findViewById<TextView>(R.id.tvTime).text.toString())
    }

    @Test
    fun latestAdviceListAndDetail() {
        TestSupport.loggedIn()
        val settings = settings()
        settings.findViewById<View>(R.id.llLatestAdvice).performClick()
        val list = opened(settings) as LatestAdviceActivity
        val rv = list.findViewById<RecyclerView>(R.id.rvAdvice)
        TestSupport.waitFor("advice") { (rv.adapter?.itemCount ?: 0) > 0 }
        // The first advice row opens the detail screen, whose WebView must have been given
        // non-blank content through loadDataWithBaseURL.
        row(rv, 0).performClick()
        val detail = opened(list) as AdviceDetailScreenActivity
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.webViewAdvice)).lastLoadDataWithBaseURL.data.isNotBlank())
    }

    @Test
    fun profileShowsUserAndChildrenAndUploadsPhotos() {
        val s = TestSupport.loggedIn(children = listOf(Triple("Kid", "01/01/2015", "Male")))
        val settings = settings()
        settings.findViewById<View>(R.id.llProfile).performClick()
        val profile = opened(settings) as ProfileActivity
        // The user name filling marks the end of the profile load.
        TestSupport.waitFor("profile") { profile.findViewById<TextView>(R.id.tvUserName).text.isNotEmpty() }
        assertEquals("Ada Traveller", profile.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals("traveller1@mail.example", profile.findViewById<TextView>(R.id.tvEmail).text.toString())
        val rvChildren = profile.findViewById<RecyclerView>(R.id.rvChildDetails)
        assertEquals("Kid", row(rvChildren, 0).findViewById<TextView>(R.id.tvChildName).text.toString())
        // The child header toggles the child list: one click hides it, a second shows it again.
        profile.findViewById<View>(R.id.rlChild).performClick()
        assertEquals(View.GONE, rvChildren.visibility)
        profile.findViewById<View>(R.id.rlChild).performClick()
        assertEquals(View.VISIBLE, rvChildren.visibility)
        // a new photo for the user, then one for the child
        val photo = File(profile.cacheDir, "me.png")
        // An 8 by 8 PNG in the cache directory serves as the picked image; receiveResult hands its
        // file Uri back as the picker's result.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        profile.findViewById<View>(R.id.ivEditProfilePic).performClick()
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Success is seen on the server, as a non-empty profile for the user, and on screen, as a
        // drawable in the profile image.
        TestSupport.waitFor("own photo") { s.users.first().profile.isNotEmpty() }
        TestSupport.waitFor("own photo shown") { profile.findViewById<ImageView>(R.id.rivProImage).drawable != null }
        row(rvChildren, 0).findViewById<View>(R.id.rivChild).performClick()
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestSupport.waitFor("child photo") { profile.childList[0].childphotoUrl.isNotEmpty() }
        val child = s.users.first { it.parentId.isNotEmpty() }
        // The child's photo URL on screen must end with the file name the stub stored for the
        // child.
        assertTrue(profile.childList[0].childphotoUrl.endsWith(child.profile))
    }

    @Test
    fun profilePhotoUploadsThatFailCloseTheWaitAndSaySo() {
        val s = TestSupport.loggedIn()
        val settings = settings()
        settings.findViewById<View>(R.id.llProfile).performClick()
        val profile = opened(settings) as ProfileActivity
        TestSupport.waitFor("profile") { profile.findViewById<TextView>(R.id.tvUserName).text.isNotEmpty() }
        val photo = File(profile.cacheDir, "me.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the server answers with an error, then cannot be reached
        for (fail in listOf({ s.fail("API/user_details.php?update_user_image") }, { s.stop() })) {
            fail()
            ShadowToast.reset()
            profile.findViewById<View>(R.id.ivEditProfilePic).performClick()
            // The latest dialog right after the click is the wait dialog, which must be closed
            // once the error toast shows.
            val wait = ShadowDialog.getLatestDialog()
            shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            TestSupport.waitFor("message") { ShadowToast.getTextOfLatestToast() == profile.getString(R.string.something_went_wrong) }
            assertTrue(!wait.isShowing)
        }
    }
}
