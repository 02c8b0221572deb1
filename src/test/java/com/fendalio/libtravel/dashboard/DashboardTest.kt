package com.fendalio.libtravel.dashboard

import android.view.View
import android.widget.TextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.fragments.ContactsFragment
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.NotificationsFragment
import com.fendalio.libtravel.fragments.ReportsFragment
import com.fendalio.libtravel.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private fun current(d: DashboardActivity) = d.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun firstRunOverlayShowsFourToolsAndGotItOpensHome() {
        TestSupport.loggedIn()
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.rlInfo).visibility)
        TestSupport.waitFor("overlay tools") { d.findViewById<TextView>(R.id.tvHeaderTextFour).text.isNotEmpty() }
        assertEquals("Arrival Form", d.findViewById<TextView>(R.id.tvHeaderTextOne).text.toString())
        assertEquals("Home Based Quarantine", d.findViewById<TextView>(R.id.tvHeaderTextFour).text.toString())
        d.findViewById<View>(R.id.btGotIt).performClick()
        TestSupport.idle()
        assertEquals(View.GONE, d.findViewById<View>(R.id.rlInfo).visibility)
        assertEquals(d.getString(R.string.yes), PrefManager(d).getPreferenceData("show_information"))
        assertTrue(current(d) is HomeFragment)
    }

    @Test
    fun tabsSwitchFragmentsAndBackReturnsHome() {
        TestSupport.loggedIn()
        val c = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val d = c.get()
        d.findViewById<View>(R.id.btGotIt).performClick()
        for ((tab, type) in listOf(R.id.llReports to ReportsFragment::class.java, R.id.llContacts to ContactsFragment::class.java,
                R.id.llNotifications to NotificationsFragment::class.java, R.id.llHome to HomeFragment::class.java)) {
            d.findViewById<View>(tab).performClick()
            TestSupport.idle()
            assertTrue(type.isInstance(current(d)))
        }
        d.findViewById<View>(R.id.llReports).performClick()
        TestSupport.idle()
        d.onBackPressed()
        TestSupport.idle()
        assertTrue(current(d) is HomeFragment)
        // leaving and coming back keeps Home
        c.pause().resume()
        TestSupport.idle()
        assertTrue(current(d) is HomeFragment)
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
    }
}
