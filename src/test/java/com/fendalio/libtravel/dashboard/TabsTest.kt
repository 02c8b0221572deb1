/*
 * Robolectric tests that drive the dashboard's Reports, Contacts, Notifications and surveyor tabs
 * against a stub server seeded through TestSupport. A test first seeds users, answers,
 * temperatures or messages, then builds the dashboard with dashboard() and switches tab with
 * tab(). It polls with TestSupport.waitFor until asynchronously loaded lists, dialogs or web
 * content appear, and only then asserts on rows, dialogs, started intents or what the server
 * recorded. row() forces a full RecyclerView layout so any adapter position has a view holder, and
 * find() digs a list out of a dialog's view tree.
 */
package com.fendalio.libtravel.dashboard

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.nphilServey.NPHILSurveyDetail
import com.fendalio.libtravel.activity.nphilServey.NphilAddSurveyActivity
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.NPHILFragment
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    /**
     * Stores "show_information" as "Yes" before the activity is built, because setup() runs the
     * whole create/start/resume sequence at once. It returns only after the HomeFragment in the
     * container has an adapter on rvTools, so callers start from a dashboard whose home list is
     * ready.
     */
    private fun dashboard(): DashboardActivity {
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("show_information", "Yes")
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        TestSupport.waitFor("home") { (d.supportFragmentManager.findFragmentById(R.id.container) as? HomeFragment)?.rvTools?.adapter != null }
        return d
    }

    /**
     * Clicks the tab view with the given id and runs pending work with TestSupport.idle(). It
     * returns whatever fragment now sits in R.id.container, and the !! throws if the container is
     * empty.
     */
    private fun tab(d: DashboardActivity, id: Int): Fragment {
        d.findViewById<View>(id).performClick()
        TestSupport.idle()
        return d.supportFragmentManager.findFragmentById(R.id.container)!!
    }

    /** Lays out every row of [rv] and returns row [position]. */
    private fun row(rv: RecyclerView, position: Int): View {
        // The exact 1080 x 20000 size is far taller than a screen, so the RecyclerView lays out
        // and binds every row at once. With a screen-sized height, rows below the fold would have
        // no view holder and the !! below would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns 0 while no adapter is set, so waitFor predicates can poll before the list has
     * loaded.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /**
     * Depth-first search: the root itself is returned if it matches, otherwise the first match
     * found among the children in order, and null when nothing matches.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Posts one submit_answers form for one user, with status "Yellow" and a single answer to
     * question_id 13 whose submitted option is [answer]. It goes straight to the server, the way
     * the app would send it.
     */
    private fun answers(s: StubServer, userId: String, answer: String) {
        TestSupport.post("api.php?submit_answers", FormBody.Builder().add("user_id", userId).add("status", "Yellow")
            .add("data", """[{"user_id":"$userId","question_id":"13","submitted_option_id":"$answer","subjective_answer":""}]""").build())
    }

    @Test
    fun reportsPickUserAndDayShowAnswersTemperaturesAndGraph() {
        // Seeds a logged-in parent with one child; the parent is the user with an empty parentId
        // and the child the one with a non-empty parentId.
        val s = TestSupport.loggedIn(children = listOf(Triple("Kid", "01/01/2015", "Male")))
        val parent = s.users.first { it.parentId.isEmpty() }
        val child = s.users.first { it.parentId.isNotEmpty() }
        // The parent gets two answer submissions and the child one. Later assertions expect the
        // day list to hold 2 entries for the parent and 1 for the child.
        answers(s, parent.id, "131"); answers(s, parent.id, "132"); answers(s, child.id, "132")
        s.recordTemperature(parent.id, "37.9"); s.recordTemperature(child.id, "36.4")
        val reports = tab(dashboard(), R.id.llReports).requireView()
        val rvReports = reports.findViewById<RecyclerView>(R.id.rvReports)
        val actDay = reports.findViewById<AutoCompleteTextView>(R.id.actDay)
        val rvTemps = reports.findViewById<RecyclerView>(R.id.rvConventionData)
        val webView = reports.findViewById<WebView>(R.id.webView)
        // The first load shows the first day's single answer row and the parent's single
        // temperature row.
        TestSupport.waitFor("day 1 and temperatures") { count(rvReports) == 1 && count(rvTemps) == 1 }
        assertEquals(2, actDay.adapter.count)
        assertTrue(row(rvReports, 0).findViewById<TextView>(R.id.tvAnswer).text.contains("Yes"))
        // The WebView is expected to load the graph page for the selected user, here the parent,
        // at first.
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("getGraph.php?user_id=${parent.id}"))
        // Fetches the URL the WebView last loaded directly with OkHttp and reads the body, to
        // check that the served graph includes the parent's recorded 37.9.
        val graph = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().use { it.body!!.string() }
        assertTrue(graph.contains("37.9"))
        // Calls the day list's item listener directly with position 1, the second day, passing
        // null parent and view. The reports list should then switch to that day's answer.
        actDay.onItemClickListener.onItemClick(null, null, 1, 1L)
        TestSupport.waitFor("day 2") { count(rvReports) == 1 && row(rvReports, 0).findViewById<TextView>(R.id.tvAnswer).text.contains("No") }
        // the child: its graph, its one day and its own temperatures
        val actUser = reports.findViewById<AutoCompleteTextView>(R.id.actUser)
        assertEquals(2, actUser.adapter.count)
        // Selects position 1 of the user list, the child. The day list, graph URL and temperature
        // list should all follow that user.
        actUser.onItemClickListener.onItemClick(null, null, 1, 1L)
        TestSupport.waitFor("child's days") { actDay.adapter.count == 1 }
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("getGraph.php?user_id=${child.id}"))
        TestSupport.waitFor("child's temperatures") { count(rvTemps) == 1 && row(rvTemps, 0).findViewById<TextView>(R.id.tvConventionTemp).text.contains("36.4") }
    }

    @Test
    fun contactsListDialAndMail() {
        // Contacts test: the server is expected to supply three contact rows.
        TestSupport.loggedIn()
        val d = dashboard()
        val rv = tab(d, R.id.llContacts).requireView().findViewById<RecyclerView>(R.id.rvContacts)
        TestSupport.waitFor("contacts") { count(rv) > 0 }
        assertEquals(3, count(rv))
        // nextStartedActivity removes the intent it returns, so the dial intent and the later
        // chooser intent are read in the order the clicks started them.
        row(rv, 0).findViewById<View>(R.id.tvContact1).performClick()
        val dial = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4455", dial.dataString)
        row(rv, 0).findViewById<View>(R.id.tvEmail2).performClick()
        val chooser = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The email is wrapped in a chooser, so the recipient is checked on the inner intent under
        // EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hotline@libtravel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    /**
     * Fills all four contact-us fields. The message is 30 characters long, which is why the
     * counter at the submit step reads "30/250".
     */
    private fun fillContactUs(dialog: Dialog) {
        dialog.findViewById<EditText>(R.id.etName).setText("Ada Traveller")
        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("ada@mail.example")
        dialog.findViewById<EditText>(R.id.etPhoneNumber).setText("770000001")
        dialog.findViewById<EditText>(R.id.etMessage).setText("Where do I get my certificate?")
    }

    /**
     * Passes once the latest AlertDialog's message contains "Thank you"; the == true comparison
     * treats a missing dialog or message as not yet shown.
     */
    private fun thankYouShown() = TestSupport.waitFor("reply") {
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.contains("Thank you") } == true
    }

    @Test
    fun contactUsWithAndWithoutAFile() {
        // Sends the contact form twice, first with no attachment and then with a gallery picture,
        // and checks what the server stored each time.
        val s = TestSupport.loggedIn()
        val d = dashboard()
        val contacts = tab(d, R.id.llContacts)
        // without a file
        contacts.requireView().findViewById<View>(R.id.btnCustomerSupport).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        fillContactUs(dialog)
        assertEquals("30/250", dialog.findViewById<TextView>(R.id.tvMessageWord).text.toString())
        dialog.findViewById<View>(R.id.btSubmitContactUs).performClick()
        thankYouShown()
        // A message sent without a file is stored with an empty "image" value.
        assertEquals("", s.contactMessages.single()["image"])
        // Clears the remembered latest AlertDialog so the second thankYouShown() cannot pass on
        // the first reply's dialog.
        ShadowAlertDialog.reset()
        // with a picture from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Reopens the dialog from the same Contacts fragment for the second round.
        contacts.requireView().findViewById<View>(R.id.btnCustomerSupport).performClick()
        dialog = ShadowDialog.getLatestDialog()
        fillContactUs(dialog)
        // Choose-file opens a list dialog; item 1 is the option that starts an activity for a
        // result, read back as the picker request.
        dialog.findViewById<View>(R.id.tvChooseFile).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        val picker = shadowOf(d).nextStartedActivityForResult
        // Writes a four-byte file into the cache dir so there is a real file behind the Uri
        // returned as the picker's result.
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "receipt.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Delivers RESULT_OK with the file Uri to the dashboard as the picker's answer; the open
        // dialog should then show the file's name.
        shadowOf(d).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertEquals("receipt.png", dialog.findViewById<TextView>(R.id.tvFileName).text.toString())
        dialog.findViewById<View>(R.id.btSubmitContactUs).performClick()
        thankYouShown()
        // last() because the server now holds two contact messages; the second one carries the
        // attached file's name.
        assertTrue(s.contactMessages.last()["image"]!!.endsWith("receipt.png"))
    }

    @Test
    fun notificationsListAndShowMore() {
        TestSupport.loggedIn()
        // Notifications test: two rows expected, with the first titled "Travel advisory".
        val rv = tab(dashboard(), R.id.llNotifications).requireView().findViewById<RecyclerView>(R.id.rvNotifications)
        TestSupport.waitFor("notifications") { count(rv) > 0 }
        assertEquals(2, count(rv))
        val first = row(rv, 0)
        assertEquals("Travel advisory", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Show more opens a dialog with the full message text, and its OK view dismisses it.
        first.findViewById<View>(R.id.tvShowMore).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tvAssementMessage).text.contains("observation facility"))
        dialog.findViewById<View>(R.id.tvAssesmentOk).performClick()
        assertTrue(!dialog.isShowing)
    }

    /**
     * Opens one of the add-survey pickers, waits for its AlertDialog and finds the list inside the
     * dialog's decor view. It reads every row's name and clicks the row whose name matches. If the
     * name is absent, indexOf gives -1 and row() throws. It then checks that the picker view shows
     * the chosen name.
     */
    private fun pick(add: NphilAddSurveyActivity, picker: Int, name: String) {
        add.findViewById<View>(picker).performClick()
        TestSupport.waitFor("list for $name") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val rv = find(ShadowDialog.getLatestDialog().window!!.decorView, RecyclerView::class.java)!!
        val names = (0 until count(rv)).map { row(rv, it).findViewById<TextView>(R.id.tvHealthDistrict).text.toString() }
        row(rv, names.indexOf(name)).findViewById<View>(R.id.llHealthDistrictMain).performClick()
        assertEquals(name, add.findViewById<TextView>(picker).text.toString())
    }

    @Test
    fun surveyorLogsInSeesOpensAndAddsSurveysAndLogsOut() {
        val s = TestSupport.loggedIn()
        val d = dashboard()
        d.findViewById<View>(R.id.llNPHIL).performClick()
        val login = ShadowDialog.getLatestDialog()
        login.findViewById<EditText>(R.id.etUsername).setText("surveyor1")
        login.findViewById<EditText>(R.id.etPassword).setText("wrong-password")
        // The wrong password must leave the dialog open and show the "Invalid username or
        // password." toast.
        login.findViewById<View>(R.id.tvLogin).performClick()
        TestSupport.waitFor("refused") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Invalid username or password." }
        login.findViewById<EditText>(R.id.etPassword).setText("survey123")
        login.findViewById<View>(R.id.tvLogin).performClick()
        // The right password replaces the container's fragment with NPHILFragment, closes the
        // login dialog and shows the log-out view.
        TestSupport.waitFor("surveyor list") { d.supportFragmentManager.findFragmentById(R.id.container) is NPHILFragment }
        assertTrue(!login.isShowing)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.llLogOut).visibility)
        val nphil = d.supportFragmentManager.findFragmentById(R.id.container) as NPHILFragment
        TestSupport.idle()
        assertEquals(0, count(nphil.rvSurvey))
        // add a survey
        nphil.requireView().findViewById<View>(R.id.linearAddSchoolSurvey).performClick()
        // The add screen is started for a result, and TestSupport.start builds it from that intent
        // so the dashboard can later receive its result.
        val addIntent = shadowOf(d).nextStartedActivityForResult.intent
        val add = TestSupport.start(addIntent).get() as NphilAddSurveyActivity
        val rvActivities = add.findViewById<RecyclerView>(R.id.rvActivityTitle)
        TestSupport.waitFor("questions") { count(rvActivities) > 0 }
        // The monitor name is prefilled with the surveyor's username.
        assertEquals("surveyor1", add.findViewById<EditText>(R.id.etMonitorName).text.toString())
        add.findViewById<EditText>(R.id.etMonitorContact).setText("770123456")
        pick(add, R.id.tvCounty, "Montserrado")
        pick(add, R.id.tvDistrict, "Greater Monrovia")
        pick(add, R.id.tvSchoolType, "Public")
        pick(add, R.id.tvSchoolName, "Sinkor Public School")
        // Picking the school fills in its principal's name.
        assertEquals("Martha Weah", add.findViewById<TextView>(R.id.tvPrincipalName).text.toString())
        // For every activity section, the first question is answered yes and the rest no, and the
        // first question gets a comment. row() relays out each list before reading it.
        for (a in 0 until count(rvActivities)) {
            val questions = row(rvActivities, a).findViewById<RecyclerView>(R.id.rvActivityQuestions)
            for (q in 0 until count(questions)) row(questions, q).findViewById<View>(if (q == 0) R.id.llYes else R.id.llNo).performClick()
            row(row(rvActivities, a).findViewById(R.id.rvActivityQuestions), 0).findViewById<EditText>(R.id.etComment).setText("Done daily")
        }
        add.findViewById<View>(R.id.btSubmitSurvey).performClick()
        // A successful submit finishes the add screen with RESULT_OK, and the server holds exactly
        // one survey.
        TestSupport.waitFor("submitted") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals("Sinkor Public School", s.surveys.single()["name_of_school"])
        // back on the list, which reloads
        shadowOf(d).receiveResult(addIntent, Activity.RESULT_OK, null)
        // After the result arrives, the list reloads to the one saved survey.
        TestSupport.waitFor("reloaded list") { count(nphil.rvSurvey) == 1 }
        row(nphil.rvSurvey, 0).performClick()
        val detailIntent = shadowOf(d).nextStartedActivity
        assertNotNull(detailIntent)
        val detailScreen = TestSupport.start(detailIntent)
        val detail = detailScreen.get()
        assertEquals(NPHILSurveyDetail::class.java, detail.javaClass)
        assertEquals("Sinkor Public School", detail.findViewById<TextView>(R.id.tvNameOfSchoolValue).text.toString())
        // The contact typed as 770123456 is shown with the +231 prefix.
        assertEquals("+231770123456", detail.findViewById<TextView>(R.id.tvMonitorContactValue).text.toString())
        // a row answered yes, recycled for one answered no, shows only the no ticked
        val answers = row(detail.findViewById(R.id.rvActivitiesActivityTitle), 0).findViewById<RecyclerView>(R.id.rvActivityQuestions)
        val yesRow = answers.findViewHolderForAdapterPosition(0)!!
        // A tick counts only when the ImageView's drawable was created from R.drawable.ic_check.
        fun ticked(id: Int) = shadowOf(yesRow.itemView.findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.ic_check
        assertEquals(true to false, ticked(R.id.ivYes) to ticked(R.id.ivNo))
        // Rebinding position 0's holder with position 1 reuses it for a "no" answer. The yes tick
        // must be cleared, not left over from the earlier bind.
        @Suppress("UNCHECKED_CAST") (answers.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(yesRow, 1)
        assertEquals(false to true, ticked(R.id.ivYes) to ticked(R.id.ivNo))
        // light mode chosen elsewhere: back on this screen, the texts are dark again
        ModePrefManager(detail).setPreferenceData("mode_type", "0")
        // pause().resume() runs onPause and onResume on the same instance, so the colours checked
        // next must come from the resume path after mode "0" was stored.
        detailScreen.pause().resume()
        assertEquals(detail.getColor(R.color.colorTextBlackLight), detail.findViewById<TextView>(R.id.tvNameOfSchoolValue).currentTextColor)
        assertEquals(detail.getColor(R.color.colorTextBlackLight), detail.findViewById<TextView>(R.id.tvActivityHeading).currentTextColor)
        // log out
        d.findViewById<View>(R.id.llLogOut).performClick()
        // The log-out view opens a confirmation dialog, and tvLogout in it confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLogout).performClick()
        TestSupport.idle()
        // Logging out returns the container to HomeFragment and clears the stored
        // "nphil_user_name".
        assertTrue(d.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        assertTrue(PrefManager(d).getPreferenceData("nphil_user_name").isNullOrEmpty())
    }
}
