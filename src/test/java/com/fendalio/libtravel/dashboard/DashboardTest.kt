/*
 * Checks the dashboard's fragment navigation. A fresh login shows the first-run overlay, and "Got
 * it" records the choice and opens Home. The bottom tabs swap fragments and the title, and Back or
 * a pause and resume leads to or keeps Home. The nphil extra opens the surveyor tab only until the
 * user picks another. Each test logs in first, and several end by pumping the main looper so that
 * posted work runs before the test returns.
 */
package com.fendalio.libtravel.dashboard

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.fragments.ContactsFragment
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.NPHILFragment
import com.fendalio.libtravel.fragments.NotificationsFragment
import com.fendalio.libtravel.fragments.ReportsFragment
import com.fendalio.libtravel.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * Whatever fragment currently occupies the container.
     */
    private fun current(d: DashboardActivity) = d.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun firstRunOverlayShowsFourToolsAndGotItOpensHome() {
        TestSupport.loggedIn()
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The overlay is visible because show_information is not yet stored after a fresh login.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.rlInfo).visibility)
        // The tool headings are filled asynchronously, so the test waits for the fourth one.
        TestSupport.waitFor("overlay tools") { d.findViewById<TextView>(R.id.tvHeaderTextFour).text.isNotEmpty() }
        assertEquals("Arrival Form", d.findViewById<TextView>(R.id.tvHeaderTextOne).text.toString())
        assertEquals("Home Based Quarantine", d.findViewById<TextView>(R.id.tvHeaderTextFour).text.toString())
        d.findViewById<View>(R.id.btGotIt).performClick()
        TestSupport.idle()
        assertEquals(View.GONE, d.findViewById<View>(R.id.rlInfo).visibility)
        // "Got it" stores the resource's yes string under show_information.
        assertEquals(d.getString(R.string.yes), PrefManager(d).getPreferenceData("show_information"))
        assertTrue(current(d) is HomeFragment)
    }

    @Test
    fun tabsSwitchFragmentsAndBackReturnsHome() {
        TestSupport.loggedIn()
        val c = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val d = c.get()
        d.findViewById<View>(R.id.btGotIt).performClick()
        // Each tab is tapped in turn, ending on Home, and must show its own fragment type.
        for ((tab, type) in listOf(R.id.llReports to ReportsFragment::class.java, R.id.llContacts to ContactsFragment::class.java,
                R.id.llNotifications to NotificationsFragment::class.java, R.id.llHome to HomeFragment::class.java)) {
            d.findViewById<View>(tab).performClick()
            TestSupport.idle()
            assertTrue(type.isInstance(current(d)))
        }
        d.findViewById<View>(R.id.llReports).performClick()
        TestSupport.idle()
        // Back from Reports lands on Home.
        d.onBackPressed()
        TestSupport.idle()
        assertTrue(current(d) is HomeFragment)
        // leaving and coming back keeps Home
        c.pause().resume()
        TestSupport.idle()
        assertTrue(current(d) is HomeFragment)
        // Runs the looper twenty times, 20 ms apart, so that work posted late is handled before
        // the test ends.
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
    }

    @Test
    fun titleFollowsTheTabInDarkMode() {
        TestSupport.loggedIn()
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        d.findViewById<View>(R.id.btGotIt).performClick()
        // Home appears twice so the title is checked again after returning from another tab.
        for ((tab, title) in listOf(R.id.llReports to R.string.reports, R.id.llHome to R.string.home,
                R.id.llContacts to R.string.contacts, R.id.llHome to R.string.home)) {
            d.findViewById<View>(tab).performClick()
            TestSupport.idle()
            assertEquals(d.getString(title), d.findViewById<TextView>(R.id.tvTitle).text.toString())
        }
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
    }

    @Test
    fun nphilExtraOpensTheSurveyorTabOnce() {
        TestSupport.loggedIn()
        val prefs = PrefManager(RuntimeEnvironment.getApplication())
        // Storing "Yes" skips the first-run overlay, and the two nphil keys give the surveyor tab
        // a user.
        prefs.setPreferenceData("show_information", "Yes")
        prefs.setPreferenceData("nphil_user_id", "1")
        prefs.setPreferenceData("nphil_user_name", "surveyor1")
        val c = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java).putExtra("nphil", true)).setup()
        val d = c.get()
        TestSupport.idle()
        // The nphil extra opens the surveyor fragment at launch.
        assertTrue(current(d) is NPHILFragment)
        d.findViewById<View>(R.id.llHome).performClick()
        TestSupport.idle()
        // leaving and coming back keeps the tab the user chose
        c.pause().resume()
        TestSupport.idle()
        // After the user picks Home, resuming does not reopen the surveyor tab even though the
        // extra is still on the intent.
        assertTrue(current(d) is HomeFragment)
        assertEquals(d.getString(R.string.home), d.findViewById<TextView>(R.id.tvTitle).text.toString())
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
    }
}
