package com.fendalio.libtravel

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendalio.libtravel.activity.auth.LoginActivity
import com.fendalio.libtravel.activity.comman.SplashActivity
import com.google.android.material.snackbar.Snackbar
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import java.time.Duration

/** Shared steps of the job tests: the stand-in server, waiting for answers, an account and its login. */
object TestSupport {

    /** The stand-in server on this machine, back to its reference data. */
    fun server(): StubServer = StubServer.start().also { it.reset() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (server answers arrive on it), or fails after [millis]. */
    fun waitFor(what: String = "condition", millis: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Creates an account on the server the way the sign-up screen sends it; children as (name, dob, gender). */
    fun createAccount(
        userId: String = "traveller1", password: String = "Secret123", phone: String = "+231770000001",
        name: String = "Ada Traveller", dob: String = "01/01/1990", children: List<Triple<String, String, String>> = emptyList(),
    ) {
        val childData = children.joinToString(",", "[", "]") { (n, d, g) ->
            """{"child_name":"$n","child_dob":"$d","child_gender":"$g","child_image_name":""}"""
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("user_id", userId).addFormDataPart("password", password).addFormDataPart("phone", phone)
            .addFormDataPart("country_code", "+231").addFormDataPart("name", name).addFormDataPart("email", "$userId@mail.example")
            .addFormDataPart("dob", dob).addFormDataPart("gender", "Female").addFormDataPart("child_data", childData).build()
        post("api.php?signup", body)
    }

    fun post(path: String, body: okhttp3.RequestBody = FormBody.Builder().build()): String =
        OkHttpClient().newCall(Request.Builder().url(StubServer.start().baseUrl + path).post(body).build()).execute()
            .use { it.body!!.string() }

    /** The app's start for a new user: the splash screen, then the login screen it opens. */
    fun openLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return start(shadowOf(splash).nextStartedActivity).get() as LoginActivity
    }

    /** Logs in through the login screen by user id; returns the screen it opened. */
    fun logIn(userId: String = "traveller1", password: String = "Secret123"): Intent {
        val login = openLogin()
        val type = login.findViewById<AutoCompleteTextView>(R.id.actLoginType)
        type.onItemClickListener!!.onItemClick(null, null, 1, 1L)
        login.findViewById<EditText>(R.id.etLoginCredential).setText(userId)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btSubmit).performClick()
        var next: Intent? = null
        waitFor("login") { next = shadowOf(login).nextStartedActivity; next != null }
        return next!!
    }

    /** An account with [children] logged in through the login screen. */
    fun loggedIn(children: List<Triple<String, String, String>> = emptyList()): StubServer {
        val s = server()
        createAccount(children = children)
        logIn()
        return s
    }

    /**
     * Runs [action] and returns the text of the snackbar it shows in [root]'s window, or null when none shows within
     * 2 s of app time. Snackbars queue app-wide, across tests too, and one that waits behind another is held only
     * weakly, so a garbage collection can drop it: the queue is emptied first through a snackbar held here, and the
     * new one shows at once.
     */
    fun snackbar(root: View, action: () -> Unit): String? {
        val own = Snackbar.make(root.rootView.findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE)
        own.show()
        runClock("earlier snackbars to go") { own.isShown }
        own.dismiss()
        runClock("the queue to empty") { !own.isShownOrQueued }
        val before = snackbarTexts(root).toSet()
        action()
        return runClock(null) { snackbarTexts(root).lastOrNull { it !in before } }?.text?.toString()
    }

    fun snackbar(activity: Activity, action: () -> Unit) = snackbar(activity.window.decorView, action)

    fun snackbar(dialog: Dialog, action: () -> Unit) = snackbar(dialog.window!!.decorView, action)

    /** The text of the newest snackbar in [root]'s window, or null; for failure messages. */
    fun shownSnackbar(root: View): String? = snackbarTexts(root).lastOrNull()?.text?.toString()

    private fun snackbarTexts(root: View): List<TextView> {
        val found = ArrayList<TextView>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found += v as TextView
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root.rootView)
        return found
    }

    /** Moves the app's clock on in 100 ms steps until [value] is not null or false; after 2 s fails, or with no [what] gives null. */
    private fun <T> runClock(what: String?, value: () -> T?): T? {
        repeat(20) {
            idle()
            value()?.takeIf { it != false }?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("timed out waiting for $what", what == null)
        return null
    }

    /** Starts the screen that [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}
