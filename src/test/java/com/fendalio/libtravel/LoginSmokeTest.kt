/*
 * Creates an account on a reset server, logs in through the login screen and expects the dashboard
 * next.
 */
package com.fendalio.libtravel

import com.fendalio.libtravel.activity.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginSmokeTest {
    @Test
    fun loginOpensDashboard() {
        TestSupport.server()
        TestSupport.createAccount()
        val next = TestSupport.logIn()
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        TestSupport.start(next)
        // Gives the dashboard's startup work time to run; nothing after it is checked.
        repeat(30) { TestSupport.idle(); Thread.sleep(30) }
    }
}
