/*
 * Robolectric tests that point one app endpoint, through a system property, at a test-server path
 * that answers with non-JSON, and then check that the app starts DefaultErrorActivity.
 * unreadableAnswers swaps the property only for the block and then restores it. errorScreen checks
 * which screen the caught intent targets and launches it. The tests then drive the error screen's
 * back press and its two buttons.
 */
package com.fendalio.libtravel.system

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.AutoCompleteTextView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DailyCasesActivity
import com.fendalio.libtravel.utils.DefaultErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DefaultErrorActivityTest {

    /** Runs [block] while the server named by [property] answers with something that is not JSON (an image). */
    private fun <T> unreadableAnswers(property: String, block: () -> T): T {
        // Only the base URL changes, so the app's requests still work but get back something that
        // cannot be read as JSON.
        val url = TestSupport.server().baseUrl + "static/"
        val before = System.setProperty(property, url)
        try {
            return block()
        } finally {
            // setProperty returned the earlier value or null, so a property that was unset before
            // is cleared again and the override cannot leak into later tests in the same JVM.
            if (before == null) System.clearProperty(property) else System.setProperty(property, before)
        }
    }

    private fun errorScreen(started: Intent?): DefaultErrorActivity {
        // The !! calls make a missing intent or component fail the test with an exception rather
        // than an assertion message.
        assertEquals(DefaultErrorActivity::class.java.name, started!!.component!!.className)
        return TestSupport.start(started).get() as DefaultErrorActivity
    }

    @Test
    fun unreadableLoginAnswerOpensErrorScreenWhoseCloseAppCloses() {
        TestSupport.server()
        TestSupport.createAccount()
        // Only the login runs under the override, so the account is still created against the
        // readable server.
        val started = unreadableAnswers("libtravel.api.url") { TestSupport.logIn() }
        val error = errorScreen(started)
        error.findViewById<Button>(R.id.btCloseApp).performClick()
        assertTrue(error.isFinishing)
    }

    @Test
    fun reportErrorThanksThenClosesBackDoesNothingDailyCasesAlsoOpensIt() {
        val daily = unreadableAnswers("libtravel.covid.daywise.url") {
            // The screen is built inside the block, so the request it makes during setup goes to
            // the unreadable URL.
            val a = Robolectric.buildActivity(DailyCasesActivity::class.java).setup().get()
            var next: Intent? = null
            // This polls until the screen has started another activity and keeps that intent,
            // because the failure shows up some time after setup.
            TestSupport.waitFor("error screen") { next = shadowOf(a).nextStartedActivity; next != null }
            next
        }
        val error = errorScreen(daily)
        error.onBackPressed()
        assertFalse(error.isFinishing)
        error.findViewById<Button>(R.id.btReportError).performClick()
        assertEquals(error.getString(R.string.thanks_for_your_valuable_feedback), ShadowToast.getTextOfLatestToast())
        // The click alone does not finish the screen; it finishes only after the main looper has
        // advanced 500 ms.
        assertFalse(error.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(error.isFinishing)
    }
}
