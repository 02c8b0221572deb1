/*
 * Drives the dashboard's Home screen against the stub server under Robolectric. Each test logs in
 * through TestSupport, builds DashboardActivity and waits for HomeFragment's tools grid to fill,
 * then acts on it and checks the screens, alerts, toasts and progress dialog that follow. home()
 * yields the activity and fragment, and clickTool() lays out the grid so a row exists to click.
 * started() and alertMessage() wait for the outcome and consume it, so each later check sees only
 * newer starts or dialogs. Server behaviour is staged through the StubServer from loggedIn(), by
 * posting arrival forms, screening them or making an endpoint fail.
 */
package com.fendalio.libtravel.dashboard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.IncomingTraveleresQuarantineDashboard
import com.fendalio.libtravel.activity.arrivalform.AllArrivalFormsActivity
import com.fendalio.libtravel.activity.immigrationForm.ImmigrationForm
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.homebased.HomeQuarantineInstructActivity
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.PrefManager
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /** The dashboard of a logged-in user whose first-run overlay was already dismissed, on Home. */
    private fun home(): Pair<DashboardActivity, HomeFragment> {
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("show_information", "Yes")
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        TestSupport.idle()
        val home = d.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        // Waiting for at least one tool lets callers click grid rows straight away; with nothing
        // loaded, the holder lookup in clickTool would find no row.
        TestSupport.waitFor("tools") { (home.rvTools.adapter?.itemCount ?: 0) > 0 }
        return d to home
    }

    private fun clickTool(home: HomeFragment, position: Int) {
        val rv = home.rvTools
        // A RecyclerView binds view holders only for laid-out positions, so the grid is measured
        // and laid out at an exact 1080 by 8000 size, tall enough for every tool row, before a
        // holder is looked up; the !! fails the test when the position has no row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun started(d: Activity, what: String): android.content.Intent {
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so each call
        // waits for a new start, and a later null means nothing else was launched.
        TestSupport.waitFor(what) { next = shadowOf(d).nextStartedActivity; next != null }
        return next!!
    }

    /** The message of the next alert, which is then closed. */
    private fun alertMessage(): String {
        TestSupport.waitFor("alert") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // Dismissing before returning leaves the latest alert not showing, so the next call waits
        // for a fresh alert instead of reading this one again.
        alert.dismiss()
        return shadowOf(alert).message.toString()
    }

    private fun arrivalForm(s: StubServer) {
        // Later checks depend on this form for the first stub user: Home then shows a case id, and
        // the immigration tool opens instead of asking for a form.
        TestSupport.post("API/add_arrival_form.php?arrival_screening",
            FormBody.Builder().add("user_id", s.users.first().id).add("passport_no", "P1234567").build())
    }

    @Test
    fun profileLineToolsGridAndPullToRefresh() {
        val s = TestSupport.loggedIn()
        val (_, home) = home()
        val user = s.users.first()
        assertEquals("Your ID is ${user.id}", home.tvUrId!!.text.toString())
        assertEquals(View.GONE, home.tvUrcaseId.visibility)
        // The grid holds five tools; the other tests address them by position 0 to 4.
        assertEquals(5, home.rvTools.adapter!!.itemCount)
        assertFalse(Alert.progressDialog!!.isShowing)
        // an arrival form gives a case id; pulling to refresh shows it
        arrivalForm(s)
        home.onRefresh()
        TestSupport.waitFor("case id") { home.tvUrcaseId.visibility == View.VISIBLE }
        assertEquals("Your case ID is ${s.users.first().caseId}", home.tvUrcaseId.text.toString())
    }

    @Test
    fun disabledToolShowsTheServersMessage() {
        TestSupport.loggedIn()
        val (d, home) = home()
        // Position 4 is the disabled vaccination booking tool: its alert text comes from the
        // server, and no activity is started.
        clickTool(home, 4)
        assertEquals("Vaccination booking is not available yet. Please check again later.", alertMessage())
        assertEquals(null, shadowOf(d).nextStartedActivity)
    }

    @Test
    fun enabledToolsOpenTheirFlows() {
        val s = TestSupport.loggedIn()
        val (d, home) = home()
        clickTool(home, 0)
        assertEquals(AllArrivalFormsActivity::class.java.name, started(d, "arrival forms").component!!.className)
        // immigration and the health tools need an arrival form, then a screened one
        clickTool(home, 1)
        // Without a form, tool 1 refuses with the fill-the-form message and tool 2 with the
        // not-verified one; after the form, tool 1 opens, but tool 2 still waits for
        // screenArrival.
        assertEquals(d.getString(R.string.please_fill_arrival_form_first), alertMessage())
        clickTool(home, 2)
        assertEquals(d.getString(R.string.your_arrival_details_is_not_verified_yet), alertMessage())
        arrivalForm(s)
        clickTool(home, 1)
        assertEquals(ImmigrationForm::class.java.name, started(d, "immigration").component!!.className)
        s.screenArrival(s.users.first().id)
        clickTool(home, 2)
        val symptoms = started(d, "symptoms checker")
        assertEquals(IncomingTraveleresQuarantineDashboard::class.java.name, symptoms.component!!.className)
        assertEquals("Symptoms Checker", symptoms.getStringExtra("title"))
        clickTool(home, 3)
        val quarantine = started(d, "home quarantine")
        assertEquals(HomeQuarantineInstructActivity::class.java.name, quarantine.component!!.className)
        assertEquals("new_request", quarantine.getStringExtra("request_type"))
        // Idling after the last start lets pending callbacks finish, so the progress dialog is
        // checked after every tool check has answered.
        TestSupport.idle()
        assertFalse(Alert.progressDialog!!.isShowing)
    }

    @Test
    fun checkUserErrorOrUnreadableAnswerClosesTheProgressDialog() {
        TestSupport.loggedIn()
        val prefs = PrefManager(RuntimeEnvironment.getApplication())
        prefs.setPreferenceData("show_information", "Yes")
        // an account the server no longer knows: check_user answers with an error
        prefs.setPreferenceData("login_user_id", "nobody")
        prefs.setPreferenceData("user_phone", "+231000")
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        TestSupport.waitFor("error answer handled") { !Alert.progressDialog!!.isShowing }
        val home = d.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        assertEquals("", home.tvUrId!!.text.toString())
        // a body that is not the expected JSON (the server answers 404 here)
        val key = "libtravel.api.url"
        // The base URL is swapped through a system property for this refresh only and restored in
        // finally, cleared when it was unset, so later tests reach the normal stub server.
        val before = System.getProperty(key)
        System.setProperty(key, StubServer.start().baseUrl + "missing/")
        try {
            home.onRefresh()
            // The dialog is already open when onRefresh returns, which proves the later wait sees
            // it close rather than never open.
            assertTrue(Alert.progressDialog!!.isShowing)
            TestSupport.waitFor("unreadable answer handled") { !Alert.progressDialog!!.isShowing }
        } finally {
            if (before == null) System.clearProperty(key) else System.setProperty(key, before)
        }
    }

    /** Runs [action] and waits for the "something went wrong" toast with the progress dialog closed. */
    private fun wentWrong(action: () -> Unit) {
        // Clearing earlier toasts keeps a leftover error toast from satisfying the wait before
        // action has run.
        ShadowToast.reset()
        action()
        val expected = RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong)
        TestSupport.waitFor("something went wrong") { ShadowToast.getTextOfLatestToast() == expected && !Alert.progressDialog!!.isShowing }
    }

    @Test
    fun failedReloadsAreReportedAndKeepTheToolsUsable() {
        val s = TestSupport.loggedIn()
        val (d, home) = home()
        // the tools fail to reload: the grid on screen still opens its tools
        s.fail("api.php?dashboard_icons")
        wentWrong { home.onRefresh() }
        clickTool(home, 0)
        assertEquals(AllArrivalFormsActivity::class.java.name, started(d, "arrival forms").component!!.className)
        // the profile fails to reload
        s.fail("api.php?check_user")
        wentWrong { home.onRefresh() }
    }

    @Test
    fun failingToolChecksAreReported() {
        val s = TestSupport.loggedIn()
        val (_, home) = home()
        arrivalForm(s)
        s.screenArrival(s.users.first().id)
        // A failing quarantine status check is reported in an alert, while failing screening
        // checks for tools 1 and 2 are reported by toast.
        s.fail("api.php?check_home_quarantine_status")
        clickTool(home, 3)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong), alertMessage())
        assertFalse(Alert.progressDialog!!.isShowing)
        s.fail("api.php?get_user_all_arriving_screening")
        wentWrong { clickTool(home, 1) }
        wentWrong { clickTool(home, 2) }
    }

    @Test
    fun dashboardReloadReachesOnlyTheHomeOnScreen() {
        TestSupport.loggedIn()
        val (d, first) = home()
        // Switching to Reports and back replaces the Home fragment; the first instance's list
        // reference is kept to check that the broadcast does not reach it.
        d.findViewById<View>(R.id.llReports).performClick()
        TestSupport.idle()
        val kept = first.dashboardToolsList
        d.findViewById<View>(R.id.llHome).performClick()
        TestSupport.idle()
        val home = d.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        TestSupport.waitFor("tools") { (home.rvTools.adapter?.itemCount ?: 0) > 0 }
        val shown = home.dashboardToolsList
        LocalBroadcastManager.getInstance(d).sendBroadcast(Intent("updateDashboard"))
        // A new list instance with five tools shows that the broadcast reloaded the Home on
        // screen.
        TestSupport.waitFor("reload") { home.dashboardToolsList !== shown && home.rvTools.adapter!!.itemCount == 5 }
        // Twenty short idle-and-sleep rounds give any reload on the first fragment time to land
        // before asserting its list is still the same object.
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
        assertSame(kept, first.dashboardToolsList)
    }
}
