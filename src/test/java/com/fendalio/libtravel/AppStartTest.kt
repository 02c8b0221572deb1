/*
 * Checks where SplashActivity sends the app on start. launch builds the splash through setup and
 * returns it with the class name of the activity it started next. A new user lands on
 * LoginActivity, the splash finishes and a device_id is stored; a stored user_id leads to
 * DashboardActivity instead.
 */
package com.fendalio.libtravel

import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.auth.LoginActivity
import com.fendalio.libtravel.activity.comman.SplashActivity
import com.fendalio.libtravel.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun launch(): Pair<SplashActivity, String> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // This fails the test if the splash started no activity, or one without an explicit class.
        return splash to shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun newUserStartsAtLoginAndGetsADeviceId() {
        val (splash, next) = launch()
        assertEquals(LoginActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
        assertFalse(PrefManager(splash).getPreferenceData("device_id").isNullOrEmpty())
    }

    @Test
    fun loggedInUserStartsAtDashboard() {
        PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setPreferenceData("user_id", "7")
        assertEquals(DashboardActivity::class.java.name, launch().second)
    }
}
