/*
 * Robolectric tests of MyFirebaseMessageService that create the service and feed it hand-built
 * RemoteMessages. A notification message must become one notification on the "Default" channel,
 * and tapping it must open SplashActivity. A data-only message must post nothing. A "Home
 * Quarantine request approved" title must make the dashboard's HomeFragment reload its tools,
 * while "Payment received" must not. A token given to onNewToken must reach the test server with
 * the user and device ids once the user next logs in. Posted notifications are read back from the
 * shadow NotificationManager.
 */
package com.fendalio.libtravel.system

import android.app.Notification
import android.app.NotificationManager
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.comman.SplashActivity
import com.fendalio.libtravel.firebase.MyFirebaseMessageService
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.utils.PrefManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    /**
     * Each call creates a fresh service instance, so anything a later step checks must outlive the
     * service object.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessageService::class.java).create().get()

    /** A notification message as FCM delivers it. */
    private fun message(title: String, body: String) = RemoteMessage.Builder("sender@fcm.googleapis.com")
        .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", body).build()

    private fun notifications(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun messageBecomesNotificationOnDefaultChannelThatOpensSplash() {
        service().onMessageReceived(message("Arrival screening completed", "<b>Welcome</b> to Liberia"))
        val n = notifications().single()
        assertEquals("Default", n.channelId)
        assertEquals("Arrival screening completed", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The body is sent as HTML, and the expected plain text shows that the tags do not survive
        // into the notification text.
        assertEquals("Welcome to Liberia", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // The channel must actually exist on the NotificationManager, not just be named on the
        // notification.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java).getNotificationChannel("Default"))
    }

    @Test
    fun dataOnlyMessageIsTakenWithoutANotification() {
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("moredata", "{}").addData("message", "{}").build())
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun quarantineTitleMakesHomeReloadItsToolsOtherTitlesDoNot() {
        TestSupport.server()
        TestSupport.createAccount()
        val dashboard = TestSupport.start(TestSupport.logIn()).get() as DashboardActivity
        dashboard.findViewById<android.view.View>(R.id.btGotIt).performClick()
        TestSupport.idle()
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        TestSupport.waitFor("tools") { home.dashboardToolsList.isNotEmpty() }
        // The list reference is kept so that later checks compare identity: a reload shows up as a
        // new list object, not as changed contents.
        val tools = home.dashboardToolsList

        service().onMessageReceived(message("Payment received", "Thank you"))
        // There is no event to wait for here, so the test idles 20 times with 10 ms sleeps (about
        // 200 ms) to give an unwanted reload the chance to happen before asserting that none did.
        repeat(20) { TestSupport.idle(); Thread.sleep(10) }
        assertSame(tools, home.dashboardToolsList)

        service().onMessageReceived(message("Home Quarantine request approved", "You may stay at home"))
        // The check needs both a new list and a non-empty one, so a cleared list that is still
        // loading does not yet pass.
        TestSupport.waitFor("tools reloaded") { home.dashboardToolsList !== tools && home.dashboardToolsList.isNotEmpty() }
        // each message replaces the last notification
        assertEquals("Home Quarantine request approved", notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun newTokenIsSentWithAddRemoveTokenAtNextLogin() {
        val s = TestSupport.server()
        // The token arrives before any account or login exists; the test expects it to be sent
        // only at the login that follows.
        service().onNewToken("fcm-token-42")
        TestSupport.createAccount()
        TestSupport.logIn()
        TestSupport.waitFor("token on the server") { s.tokens.any { it["device_token"] == "fcm-token-42" } }
        val sent = s.tokens.single { it["device_token"] == "fcm-token-42" }
        // The expected user_id is the server's own id for the user whose userId is traveller1, not
        // the userId string.
        assertEquals(s.users.first { it.userId == "traveller1" }.id, sent["user_id"])
        // The device id must match the one kept under "device_id" in PrefManager preferences.
        assertEquals(PrefManager(RuntimeEnvironment.getApplication()).getPreferenceData("device_id"), sent["device_id"])
    }
}
