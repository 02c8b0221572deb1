package com.fendalio.libtravel.quarantine

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import okhttp3.FormBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** Shared steps of the quarantine job tests. */
internal object QuarantineSteps {

    /** A logged-in account (with [children]) whose arrival form a screening officer has screened. */
    fun screenedUser(children: List<Triple<String, String, String>> = emptyList()): StubServer {
        val s = TestSupport.loggedIn(children)
        TestSupport.post("API/add_arrival_form.php?arrival_screening",
            FormBody.Builder().add("user_id", "traveller1").add("passport_no", "P1234567").build())
        s.screenArrival("traveller1")
        return s
    }

    /** The dashboard that the login opens, on its Home tab with the tool grid loaded. */
    fun home(): DashboardActivity {
        val dash = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)).setup().get()
        dash.findViewById<Button>(R.id.btGotIt).performClick()
        TestSupport.waitFor("tool grid") { (dash.findViewById<RecyclerView>(R.id.rvTools)?.adapter?.itemCount ?: 0) > 0 }
        return dash
    }

    /** Taps the Home tool whose header is [header]; waits until its answers have been handled. */
    fun tapTool(dash: DashboardActivity, header: String) {
        val tools = dash.findViewById<RecyclerView>(R.id.rvTools)
        val position = (0 until tools.adapter!!.itemCount).first {
            row(tools, it).itemView.findViewById<TextView>(R.id.tvHeaderText).text == header
        }
        while (shadowOf(dash).nextStartedActivity != null) Unit
        val alertBefore = ShadowAlertDialog.getLatestAlertDialog()
        val dialogBefore = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        row(tools, position).itemView.performClick()
        TestSupport.waitFor("$header tool") {
            shadowOf(dash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() !== alertBefore ||
                org.robolectric.shadows.ShadowDialog.getLatestDialog().let { it !== dialogBefore && it?.findViewById<TextView>(R.id.tvYes) != null }
        }
    }

    /** The row holder at [position], scrolled into view. */
    fun row(rv: RecyclerView, position: Int): RecyclerView.ViewHolder {
        rv.scrollToPosition(position)
        TestSupport.idle()
        return rv.findViewHolderForAdapterPosition(position)
            ?: error("no row $position in ${rv.resources.getResourceEntryName(rv.id)}")
    }

    /** The next screen [from] started, run as the system would. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        TestSupport.waitFor("next screen") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return TestSupport.start(intent!!).get()
    }

    /** Lets [millis] of the app's clock pass (the screens' delayed steps), then waits for [what]. */
    fun after(millis: Long, what: String, done: () -> Boolean) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
        TestSupport.waitFor(what, done = done)
    }

    fun alertMessage(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
}
