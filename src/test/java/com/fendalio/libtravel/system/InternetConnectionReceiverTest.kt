/*
 * Robolectric tests of InternetConnectionReceiver as the login screen registers it for
 * CONNECTIVITY_ACTION. networkBecomes first sets the active network on the shadow
 * ConnectivityManager. It then finds the single receiver registered with that screen's base
 * context, calls it the way Android would, and idles. The tests check that a missing or
 * disconnected network brings up a non-cancelable "no internet" dialog, that a connected network
 * brings up none, and that the dialog's positive button finishes the screen.
 */
package com.fendalio.libtravel.system

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class InternetConnectionReceiverTest {

    /**
     * This is a getter, so every use reads the current application rather than a value captured
     * when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The network changes to [info] and the system tells the receiver [screen] registered. Android hands the receiver
     * the context it was registered on (the screen); Robolectric's sendBroadcast would hand it the screen's base
     * context, so the registered receiver is called here as Android calls it.
     */
    private fun networkBecomes(screen: Activity, info: NetworkInfo?) {
        // The network is set before the receiver runs, because the receiver reads the active
        // network when it is called.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        // single fails the test when no matching receiver, or more than one, is registered, so
        // this also checks that the screen registered exactly one.
        val registered = shadowOf(app).registeredReceivers
            .single { it.context === screen.baseContext && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
        assertTrue(registered.broadcastReceiver is InternetConnectionReceiver)
        registered.broadcastReceiver.onReceive(screen, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling lets the work the receiver posted, such as showing the dialog, run before the
        // assertions.
        TestSupport.idle()
    }

    @Test
    fun withoutNetworkTheScreenBlocksAndOkClosesTheApp() {
        TestSupport.server()
        val login = TestSupport.openLogin()
        // A null NetworkInfo stands for no active network at all.
        networkBecomes(login, null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(login.getString(R.string.no_internet_is_available), shadowOf(dialog).message.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(login.isFinishing)
    }

    @Test
    fun connectedNetworkShowsNothingDisconnectedOneBlocks() {
        TestSupport.server()
        val login = TestSupport.openLogin()
        // Both infos pass true as the availability flag, so only their connected or disconnected
        // state differs between the two calls.
        networkBecomes(login, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED))
        // No dialog has appeared earlier in this test, so null here means the connected state
        // produced none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        networkBecomes(login, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
            NetworkInfo.State.DISCONNECTED))
        assertEquals(login.getString(R.string.no_internet_is_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Showing the dialog does not finish the screen; only its positive button does, as the
        // first test shows.
        assertFalse(login.isFinishing)
    }
}
