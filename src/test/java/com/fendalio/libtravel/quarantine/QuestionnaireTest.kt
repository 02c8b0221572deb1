/*
 * Walks the symptoms questionnaire as a user would: from the Home tool through the incoming
 * dashboard and the terms dialog into QuestionAnswerActivity. It then answers each question as it
 * appears, until either a screen starts or a retry alert shows. Answers default to CALM, and each
 * test overrides only the questions it is about, so the health status the server stores can be
 * checked against how many answers count red or orange. Other tests cover a tripled tap on one
 * option, a server error or an unreachable server during submit with the retry that follows, and
 * that only the eligible family member is questioned.
 */
package com.fendalio.libtravel.quarantine

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.accesshealth.AfterQuestionnaireScreenOne
import com.fendalio.libtravel.activity.accesshealth.QuestionAnswerActivity
import com.fendalio.libtravel.quarantine.QuarantineSteps.after
import com.fendalio.libtravel.quarantine.QuarantineSteps.home
import com.fendalio.libtravel.quarantine.QuarantineSteps.next
import com.fendalio.libtravel.quarantine.QuarantineSteps.row
import com.fendalio.libtravel.quarantine.QuarantineSteps.screenedUser
import com.fendalio.libtravel.quarantine.QuarantineSteps.tapTool
import com.fendalio.libtravel.utils.Alert
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.DialogInterface
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import stubs.server.StubServer

/** Answers that score nothing red or orange, by question id ("country:" = typed through the country picker). */
private val CALM = mapOf(
    "13" to listOf("No"), "14" to listOf("None of the above"), "15" to listOf("No"), "16" to listOf("No"),
    "17" to listOf("No"), "18" to listOf("No"), "19" to listOf("country:Ghana"), "20" to listOf("18 - 59 years"),
    "22" to listOf("Below 37.5°C"), "23" to listOf("Yes"), "24" to listOf("More than 4 hours"), "25" to listOf("More than 4 times"),
)

@RunWith(RobolectricTestRunner::class)
class QuestionnaireTest {

    /** Symptoms Checker → the incoming travellers' dashboard → terms ticked → the questionnaire. */
    private fun openQuestionnaire(
        loaded: (QuestionAnswerActivity) -> Boolean = { it.findViewById<RecyclerView>(R.id.rvListing).adapter != null },
    ): QuestionAnswerActivity {
        val dash = home()
        tapTool(dash, "Symptoms Checker")
        val board = next(dash)
        // This button opens the terms dialog, because screenedUser leaves the user eligible.
        board.findViewById<Button>(R.id.btAccessAgain).performClick()
        // the dialog's instructions answer is awaited too, so that no answer is left to arrive in a later test
        TestSupport.waitFor("terms dialog") {
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ivCheckedTerms) != null && Alert.progressDialog?.isShowing != true
        }
        val terms: Dialog = ShadowDialog.getLatestDialog()
        // The box is ticked before OK, since OK alone starts nothing.
        terms.findViewById<ImageView>(R.id.ivCheckedTerms).performClick()
        terms.findViewById<Button>(R.id.btOk).performClick()
        val qa = next(board) as QuestionAnswerActivity
        // By default this waits for the question list's adapter. questionsServerErrorIsReported
        // passes a check for the failure toast instead.
        TestSupport.waitFor("questions") { loaded(qa) }
        return qa
    }

    // Any showing alert dialog is taken as the retry offer made after a failed submit.
    private fun retryOffered() = ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true

    /** Answers question after question as shown, [answers] over CALM; the screen the submit opened, or null when it failed. */
    private fun answer(qa: QuestionAnswerActivity, answers: Map<String, List<String>> = emptyMap()): Activity? {
        val rv = qa.findViewById<RecyclerView>(R.id.rvListing)
        val asked = mutableListOf<String>()
        // Loops until the questionnaire starts a screen. answer returns null instead if a retry
        // alert shows.
        while (shadowOf(qa).peekNextStartedActivity() == null) {
            if (retryOffered()) return null
            // The question being asked is the last one marked shown, since the screen reveals
            // questions one after another.
            val position = qa.questionsModelArrayList.indexOfLast { it.isShow }
            val question = qa.questionsModelArrayList[position].question_id
            // A question seen twice fails at once, instead of letting the loop run on.
            check(question !in asked) { "question $question asked twice" }
            asked += question
            // An override wins over CALM. getValue throws for a question that is in neither.
            val chosen = answers[question] ?: CALM.getValue(question)
            if (chosen[0].startsWith("country:")) {
                row(rv, position).itemView.findViewById<TextView>(R.id.tvAnswer).performClick()
                val picker = ShadowDialog.getLatestDialog()
                picker.findViewById<EditText>(R.id.etSearch).setText(chosen[0].removePrefix("country:"))
                val countries = picker.findViewById<RecyclerView>(R.id.rvCountry)
                // The search must narrow the list to exactly one country before its row is
                // clicked.
                TestSupport.waitFor("country search") { countries.adapter!!.itemCount == 1 }
                row(countries, 0).itemView.performClick()
                // ivNext confirms the country answer and moves on.
                row(rv, position).itemView.findViewById<View>(R.id.ivNext).performClick()
            } else {
                // Options are clicked in order, so question 14 with Cough and Sore throat gets
                // both ticked.
                for (option in chosen) {
                    val options = row(rv, position).itemView.findViewById<RecyclerView>(R.id.rvAnswers)
                    // first throws if no option of the row has this text.
                    val at = (0 until options.adapter!!.itemCount).first {
                        row(options, it).itemView.findViewById<TextView>(R.id.tvAnswers).text == option
                    }
                    row(options, at).itemView.findViewById<TextView>(R.id.tvAnswers).performClick()
                }
                val ok = row(rv, position).itemView.findViewById<View>(R.id.cardOk)
                // The OK card is clicked only when the row shows it; otherwise the option clicks
                // alone stand as the answer.
                if (ok.visibility == View.VISIBLE) ok.performClick()
            }
            // The screen advances after a delay, so one second of clock passes. The wait then ends
            // on a later question, a started screen, or a retry alert.
            after(1000, "next question or submit") {
                shadowOf(qa).peekNextStartedActivity() != null || retryOffered() || qa.questionsModelArrayList.indexOfLast { it.isShow } > position
            }
        }
        // Takes the screen the submit started and runs it.
        return next(qa)
    }

    // The most recent assessment the stub server stored.
    private fun submitted(s: StubServer) = s.state.assessments.last()

    @Test
    fun questionnaireIsAnsweredScoredAndSubmitted() {
        val s = screenedUser()
        val qa = openQuestionnaire()
        assertEquals("Ada Traveller", qa.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Two symptoms on question 14, with everything else calm, are expected to score Yellow.
        val result = answer(qa, mapOf("14" to listOf("Cough", "Sore throat")))!!
        assertEquals(AfterQuestionnaireScreenOne::class.java, result.javaClass)
        assertEquals("Yellow", result.findViewById<TextView>(R.id.tvHealthStatus).text.toString())
        // A first answer is Day 0.
        assertEquals("Day 0", result.findViewById<TextView>(R.id.tvDayOfQuarantine).text.toString())
        val sent = submitted(s)
        assertEquals("Yellow", sent.status)
        val byQuestion = sent.answers.associate { it.asJsonObject.get("question_id").asString to it.asJsonObject }
        // Every CALM question was sent, and no other.
        assertEquals(CALM.keys, byQuestion.keys)
        // The chosen options' ids are sent joined by a comma.
        assertEquals("141,142", byQuestion.getValue("14").get("submitted_option_id").asString)
        // The picked country is sent as typed text rather than as an option id.
        assertEquals("Ghana", byQuestion.getValue("19").get("subjective_answer").asString)
    }

    @Test
    fun healthStatusIsScoredRedOrangeOrYellow() {
        // Each status call opens a fresh questionnaire and reads the newest stored assessment.
        val s = screenedUser()
        fun status(answers: Map<String, List<String>>): String {
            val result = answer(openQuestionnaire(), answers)!!
            // The status the screen shows must match the one stored on the server.
            assertEquals(submitted(s).status, result.findViewById<TextView>(R.id.tvHealthStatus).text.toString())
            return submitted(s).status
        }
        // close contact alone is Red
        assertEquals("Red", status(mapOf("15" to listOf("Yes"))))
        // two orange answers
        assertEquals("Orange", status(mapOf("24" to listOf("3-4 hours"), "25" to listOf("2-4 times"))))
        // red answers on half of the 12 questions
        assertEquals("Red", status(mapOf("13" to listOf("Yes"), "14" to listOf("Cough"), "16" to listOf("Yes"),
            "17" to listOf("Yes"), "18" to listOf("Yes"), "22" to listOf("38°C - 39°C"))))
        // one red answer fewer stays Yellow
        assertEquals("Yellow", status(mapOf("13" to listOf("Yes"), "14" to listOf("Cough"), "16" to listOf("Yes"),
            "17" to listOf("Yes"), "18" to listOf("Yes"))))
        // not sleeping (23) skips how long (24) and counts twice red: 3 + 2 of 11 questions
        assertEquals("Red", status(mapOf("13" to listOf("Yes"), "16" to listOf("Yes"), "17" to listOf("Yes"), "23" to listOf("No"))))
        // Question 24 was skipped, so it is absent from the submitted answers.
        assertFalse(submitted(s).answers.any { it.asJsonObject.get("question_id").asString == "24" })
    }

    @Test
    fun aQuickSecondTapCountsTheAnswerOnce() {
        val s = screenedUser()
        val qa = openQuestionnaire()
        // Takes the options list of the first row, which is question 13.
        val options = row(qa.findViewById(R.id.rvListing), 0).itemView.findViewById<RecyclerView>(R.id.rvAnswers)
        val yes = (0 until options.adapter!!.itemCount).map { row(options, it).itemView.findViewById<TextView>(R.id.tvAnswers) }
            .first { it.text == "Yes" }
        // Yes, Yes again and Yes once more, before the row shows the answer
        repeat(3) { yes.performClick() }
        // After three quick taps, the wait lets the first answer take effect before the rest are
        // answered.
        after(1000, "second question") { qa.questionsModelArrayList[1].isShow }
        // with four more red answers, five of the 12 stay Yellow
        answer(qa, mapOf("14" to listOf("Cough"), "16" to listOf("Yes"), "17" to listOf("Yes"), "18" to listOf("Yes")))!!
        // Question 13's Yes counted once. With four more red answers that makes five of 12, one
        // fewer than the six that scored Red above, so the result is Yellow.
        assertEquals("Yellow", submitted(s).status)
        // The repeated taps did not submit more than once.
        assertEquals(1, s.state.assessments.size)
    }

    @Test
    fun questionsServerErrorIsReported() {
        // The questions endpoint fails, so opening waits for the failure toast instead of for the
        // list.
        screenedUser().fail("api.php?questionnaires")
        openQuestionnaire { ShadowToast.getTextOfLatestToast() == it.getString(R.string.something_went_wrong) }
    }

    @Test
    fun submitServerErrorOffersRetry() {
        val s = screenedUser()
        val qa = openQuestionnaire()
        // an error status (no body), then an answer of another shape
        s.fail("api.php?submit_answers")
        // A failed submit shows the retry alert, so answer returns null.
        assertNull(answer(qa))
        assertEquals(qa.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        // The next attempt gets status 200 with an empty object, a body of another shape.
        s.fail("api.php?submit_answers", 200, "{}")
        val first = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button retries the submit.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A new alert that is showing means the retry failed again and is offered once more.
        TestSupport.waitFor("retry offered again") { ShadowAlertDialog.getLatestAlertDialog() !== first && retryOffered() }
        // Neither failed attempt stored an assessment.
        assertEquals(0, s.state.assessments.size)
    }

    @Test
    fun failedSubmitOffersRetry() {
        val s = screenedUser()
        val qa = openQuestionnaire()
        val api = System.getProperty("libtravel.api.url")
        System.setProperty("libtravel.api.url", "http://127.0.0.1:9/")
        try {
            assertNull(answer(qa))
        } finally {
            if (api == null) System.clearProperty("libtravel.api.url") else System.setProperty("libtravel.api.url", api)
        }
        assertEquals(qa.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(0, s.state.assessments.size)
        // With the URL restored, retrying submits the same answers and goes on to the result
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(AfterQuestionnaireScreenOne::class.java, next(qa).javaClass)
        assertEquals("Yellow", submitted(s).status)
    }

    @Test
    fun onlyAnEligibleUserIsQuestioned() {
        val s = screenedUser(listOf(Triple("Ben Traveller", "01/01/2018", "Male")))
        val child = s.users.single { it.parentId.isNotEmpty() }.id
        // the parent's follow-up is complete; the child has answered two days
        repeat(14) { TestSupport.post("api.php?submit_answers", okhttp3.FormBody.Builder().add("user_id", "traveller1").add("status", "Yellow").add("data", "[]").build()) }
        repeat(2) { TestSupport.post("api.php?submit_answers", okhttp3.FormBody.Builder().add("user_id", child).add("status", "Yellow").add("data", "[]").build()) }
        val first = openQuestionnaire()
        // The questionnaire is for the child, not the logged-in parent.
        assertEquals("Ben Traveller", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        // opened a second time from the same dashboard (or recreated): still the only eligible user
        val qa = TestSupport.start(first.intent).get() as QuestionAnswerActivity
        TestSupport.waitFor("questions") { qa.findViewById<RecyclerView>(R.id.rvListing).adapter != null }
        assertEquals("Ben Traveller", qa.findViewById<TextView>(R.id.tvTitle).text.toString())
        val result = answer(qa)!!
        // After two answered days, this submission is Day 2.
        assertEquals("Day 2", result.findViewById<TextView>(R.id.tvDayOfQuarantine).text.toString())
        // The assessment is stored under the child's id.
        assertEquals(child, submitted(s).userId)
    }
}
