/*
 * Checks the two quarantine dashboards reached from the Home tool grid: the incoming travellers'
 * board from Symptoms Checker, and the residents' board from Home Based Quarantine once a request
 * is approved. Follow-up days are seeded by posting answers straight to the stub server. Each
 * board is then checked for the country figures, the per-user day cards, and the path through the
 * terms dialog into the questionnaire, or the status list when nobody is eligible. Further tests
 * cover the daily cases bar chart, also under a comma-decimal locale. Others check that failures
 * of the assessment and instruction calls end in the generic failure toast with no screen started.
 */
package com.fendalio.libtravel.quarantine

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DailyCasesActivity
import com.fendalio.libtravel.activity.IncomingTraveleresQuarantineDashboard
import com.fendalio.libtravel.activity.accesshealth.QuestionAnswerActivity
import com.fendalio.libtravel.homebased.ResidentsQuarantineDashboard
import com.fendalio.libtravel.quarantine.QuarantineSteps.after
import com.fendalio.libtravel.quarantine.QuarantineSteps.alertMessage
import com.fendalio.libtravel.quarantine.QuarantineSteps.home
import com.fendalio.libtravel.quarantine.QuarantineSteps.next
import com.fendalio.libtravel.quarantine.QuarantineSteps.row
import com.fendalio.libtravel.quarantine.QuarantineSteps.screenedUser
import com.fendalio.libtravel.quarantine.QuarantineSteps.tapTool
import com.fendalio.libtravel.utils.PrefManager
import okhttp3.FormBody
import org.eazegraph.lib.charts.BarChart
import org.eazegraph.lib.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/**
 * One child as (name, birth date, gender), so each account made with it has a parent user and a
 * child user.
 */
private val CHILD = listOf(Triple("Ben Traveller", "01/01/2018", "Male"))

@RunWith(RobolectricTestRunner::class)
class QuarantineDashboardTest {

    // The child is the only user with a non-empty parent id. single throws if there is none, or
    // more than one.
    private fun childId(s: StubServer) = s.users.single { it.parentId.isNotEmpty() }.id

    /** A day of follow-up answered for [user] ("traveller1" or a server id) on the server. */
    private fun answered(user: String, status: String, resident: Boolean, times: Int = 1) = repeat(times) {
        TestSupport.post(if (resident) "api.php?submit_resident_answers" else "api.php?submit_answers", FormBody.Builder()
            .add("user_id", user).add("status", status).add("data", """[{"question_id":"13","submitted_option_id":"132"}]""").build())
    }

    /** The residents' dashboard: home quarantine requested and approved, then Home's tool. */
    private fun residentsBoard(s: StubServer): Activity {
        // An empty request is posted directly and then approved, so the tool opens the residents'
        // board without going through the instructions screen.
        TestSupport.post("api.php?home_quarantine_request", FormBody.Builder().add("user_id", "traveller1").add("data", "[]").build())
        s.approveHomeQuarantine("traveller1")
        val dash = home()
        tapTool(dash, "Home Based Quarantine")
        return next(dash).also { assertTrue(it is ResidentsQuarantineDashboard) }
    }

    private fun incomingBoard(): Activity {
        val dash = home()
        tapTool(dash, "Symptoms Checker")
        return next(dash).also { assertTrue(it is IncomingTraveleresQuarantineDashboard) }
    }

    /** Liberia's figures from the stand-in in the pie and its counters; the status card of each user with a day. */
    private fun checkFiguresAndCards(board: Activity, cards: List<String>) {
        // The pie becomes visible only after a delay, so 600 ms of the main looper's clock are
        // advanced before waiting.
        after(600, "pie") { board.findViewById<LinearLayout>(R.id.llPieChart).visibility == View.VISIBLE }
        assertEquals("5682", board.findViewById<TextView>(R.id.percountry_confirmed_textview).text.toString())
        assertEquals("2407", board.findViewById<TextView>(R.id.percountry_active_textView).text.toString())
        // The slices are the active count 2407, then 3125 and 150. They add up to the confirmed
        // count: 2407 + 3125 + 150 = 5682.
        assertEquals(listOf(2407f, 3125f, 150f), board.findViewById<PieChart>(R.id.piechart_percountry).data.map { it.value })
        val rv = board.findViewById<RecyclerView>(R.id.rvStatus)
        // The status cards load asynchronously, so the wait ends only when the adapter holds
        // exactly as many rows as expected.
        TestSupport.waitFor("status cards") { rv.adapter?.itemCount == cards.size }
        // Each card is read as "name: status title", in adapter order.
        assertEquals(cards, cards.indices.map {
            val card = row(rv, it).itemView
            card.findViewById<TextView>(R.id.tvUserName).text.toString() + ": " + card.findViewById<TextView>(R.id.tvStatusTitle).text
        })
    }

    /** The check-assessment button with someone eligible: the terms dialog, OK only once ticked, then the questionnaire. */
    private fun termsThenQuestionnaire(board: Activity, button: Int, userType: String) {
        board.findViewById<Button>(button).performClick()
        TestSupport.waitFor("terms dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ivCheckedTerms) != null }
        val terms: Dialog = ShadowDialog.getLatestDialog()
        TestSupport.waitFor("terms text") { terms.findViewById<TextView>(R.id.tvMessage).text.isNotEmpty() }
        // OK pressed before the box is ticked must start nothing; only the second OK, after the
        // tick, opens the questionnaire.
        terms.findViewById<Button>(R.id.btOk).performClick()
        assertNull(shadowOf(board).peekNextStartedActivity())
        terms.findViewById<ImageView>(R.id.ivCheckedTerms).performClick()
        terms.findViewById<Button>(R.id.btOk).performClick()
        assertEquals(QuestionAnswerActivity::class.java.name, shadowOf(board).nextStartedActivity.component!!.className)
        // The board records in preferences which kind of user the questionnaire is for.
        assertEquals(userType, PrefManager(board).getPreferenceData("questionnaire_user_type"))
    }

    @Test
    fun incomingDashboardShowsStatusFiguresAndOpensQuestionnaire() {
        screenedUser(CHILD)
        // One incoming day for the parent only, so the single card shows Day 1 for the parent.
        answered("traveller1", "Orange", resident = false)
        val board = incomingBoard()
        assertEquals("Symptoms Checker", board.findViewById<TextView>(R.id.tvTitle).text.toString())
        checkFiguresAndCards(board, listOf("Ada Traveller: Day 1 status"))
        termsThenQuestionnaire(board, R.id.btAccessAgain, "incoming_traveler")
    }

    @Test
    fun residentsDashboardShowsStatusFiguresAndOpensQuestionnaire() {
        val s = screenedUser(CHILD)
        // Two resident days for the child only, so the single card is the child's, at Day 2.
        answered(childId(s), "Red", resident = true, times = 2)
        val board = residentsBoard(s)
        checkFiguresAndCards(board, listOf("Ben Traveller: Day 2 status"))
        termsThenQuestionnaire(board, R.id.btHomeBasedcare, "resident_traveler")
    }

    @Test
    fun withNobodyEligibleEachUsersStatusIsListed() {
        val s = screenedUser(CHILD)
        // Fourteen days on both endpoints for both users complete every follow-up, leaving nobody
        // eligible on either board.
        for (resident in listOf(false, true)) {
            answered("traveller1", "Yellow", resident, times = 14)
            answered(childId(s), "Orange", resident, times = 14)
        }
        for ((board, button) in listOf(incomingBoard() to R.id.btAccessAgain, residentsBoard(s) to R.id.btHomeBasedcare)) {
            // The previous alert is kept so that the wait can tell when a new one has appeared.
            val before = ShadowAlertDialog.getLatestAlertDialog()
            board.findViewById<Button>(button).performClick()
            TestSupport.waitFor("status list") { ShadowAlertDialog.getLatestAlertDialog() !== before }
            // The list gives each user's last status, separated by a blank line.
            assertEquals("Ada Traveller: The 14-day follow-up is complete. Last status: Yellow.\n\n" +
                "Ben Traveller: The 14-day follow-up is complete. Last status: Orange.", alertMessage())
            assertNull(shadowOf(board).peekNextStartedActivity())
        }
    }

    @Test
    fun dailyCasesChartTheLastSevenDays() {
        screenedUser()
        val board = incomingBoard()
        board.findViewById<Button>(R.id.btDailyTests).performClick()
        val daily = next(board)
        assertTrue(daily is DailyCasesActivity)
        val chart = daily.findViewById<BarChart>(R.id.barChart)
        // The bars arrive asynchronously; seven of them, one per day, mark the chart as loaded.
        TestSupport.waitFor("bars") { chart.data.size == 7 }
        // the stand-in's new cases, oldest first; more than 20 is red
        val today = LocalDate.now(ZoneId.of("Africa/Monrovia"))
        // The labels are the seven days before today in the Monrovia zone, oldest first.
        // substring(5) drops the year and its dash from the ISO date.
        assertEquals((7 downTo 1).map { today.minusDays(it.toLong()).toString().substring(5) }, chart.data.map { it.legendLabel })
        assertEquals(listOf(3f, 0f, 26f, 11f, 2f, 12f, 10f), chart.data.map { it.value })
        val red = daily.getColor(R.color.colorRed)
        val yellow = daily.getColor(R.color.coloryellow)
        // Only the third bar, 26, is above 20, so it alone is red.
        assertEquals(listOf(yellow, yellow, red, yellow, yellow, yellow, yellow), chart.data.map { it.color })
        // The seven values sum to 3 + 0 + 26 + 11 + 2 + 12 + 10 = 64, and 64 / 7 is about 9.14,
        // shown as 9.
        assertTrue(daily.findViewById<TextView>(R.id.tvAverageCases).text.endsWith(" 7 " + daily.getString(R.string.days_semicolon) + " 9"))
    }

    @Test
    fun dailyCasesAverageUnderACommaDecimalLocale() {
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma. The old default is restored in finally
        // so that later tests run unaffected.
        Locale.setDefault(Locale.GERMANY)
        try {
            TestSupport.server()
            // The activity is built directly, without the login or the dashboard.
            val daily = Robolectric.buildActivity(DailyCasesActivity::class.java).setup().get()
            val chart = daily.findViewById<BarChart>(R.id.barChart)
            // The wait accepts either outcome, so a switch to the error screen shows up as the
            // assertion below rather than as a timeout.
            TestSupport.waitFor("bars or the error screen") { chart.data.size == 7 || shadowOf(daily).peekNextStartedActivity() != null }
            assertNull(shadowOf(daily).peekNextStartedActivity())
            assertTrue(daily.findViewById<TextView>(R.id.tvAverageCases).text.endsWith(" 7 " + daily.getString(R.string.days_semicolon) + " 9"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    /** The three screens that check the assessment, with their check button. */
    private val boards = listOf<Pair<Class<out Activity>, Int>>(IncomingTraveleresQuarantineDashboard::class.java to R.id.btAccessAgain,
        ResidentsQuarantineDashboard::class.java to R.id.btHomeBasedcare,
        com.fendalio.libtravel.activity.ResidentsQuarantineDashboard::class.java to R.id.btHomeBasedcare)

    private fun failureShown(what: String, action: () -> Unit) {
        // Toasts are reset so that a failure toast left by an earlier step cannot satisfy the
        // wait.
        ShadowToast.reset()
        action()
        val message = RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong)
        TestSupport.waitFor(what) { ShadowToast.getTextOfLatestToast() == message }
    }

    @Test
    fun assessmentServerErrorShowsTheFailureMessage() {
        val s = TestSupport.loggedIn()
        // Both assessment endpoints fail, so the incoming and the residents' boards each hit an
        // error.
        s.fail("api.php?check_assessment")
        s.fail("api.php?check_resident_assessment")
        for ((type, button) in boards) {
            lateinit var board: Activity
            // Building the board already triggers a call that fails and shows the toast. lateinit
            // lets the lambda assign the board for the click step that follows.
            failureShown("day status of ${type.name}") { board = Robolectric.buildActivity(type).setup().get() }
            failureShown("assessment of ${type.name}") { board.findViewById<Button>(button).performClick() }
            assertNull(shadowOf(board).peekNextStartedActivity())
        }
    }

    @Test
    fun questionnaireInstructionsErrorShowsTheFailureMessage() {
        val s = TestSupport.loggedIn()
        // The incoming endpoint answers 200 with an empty confirmation list, while the resident
        // endpoint fails outright. Both must end in the failure toast.
        s.fail("api.php?questionnaire_confirmation", 200, """{"Questionnaire Confirmation":[]}""")
        s.fail("api.php?resident_questionnaire_confirmation")
        for ((type, button) in boards) {
            val board = Robolectric.buildActivity(type).setup().get()
            failureShown("instructions of ${type.name}") { board.findViewById<Button>(button).performClick() }
        }
    }
}
