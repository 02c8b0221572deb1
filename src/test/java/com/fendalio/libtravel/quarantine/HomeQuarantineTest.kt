/*
 * Drives the home-based quarantine request through Robolectric and the stub server. A screened
 * user opens the Home Based Quarantine tool, answers every instruction question, and sends the
 * request with an ID card image; the test then checks what the server stored. The server state is
 * then set to rejected and then approved, and each tap of the tool is checked to lead to the
 * matching dialog or screen. answerAll and send must run in that order on the same instructions
 * screen, since send submits what answerAll filled in. A second test checks that an unscreened
 * arrival gets only an alert from both tools.
 */
package com.fendalio.libtravel.quarantine

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.graphics.BitmapFactory
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.homebased.HomeQuarantineInstructActivity
import com.fendalio.libtravel.homebased.ResidentsQuarantineDashboard
import com.fendalio.libtravel.quarantine.QuarantineSteps.alertMessage
import com.fendalio.libtravel.quarantine.QuarantineSteps.home
import com.fendalio.libtravel.quarantine.QuarantineSteps.next
import com.fendalio.libtravel.quarantine.QuarantineSteps.row
import com.fendalio.libtravel.quarantine.QuarantineSteps.screenedUser
import com.fendalio.libtravel.quarantine.QuarantineSteps.tapTool
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Header text of the Home tool tile. tapTool matches tiles by this exact text, and the residents'
 * dashboard title is expected to equal it.
 */
private const val TOOL = "Home Based Quarantine"

/** Shows a picked file:// image as the device would (Robolectric's legacy graphics has no ImageDecoder for files). */
@Implements(ImageView::class)
class FileUriImageView : org.robolectric.shadows.ShadowView() {
    /**
     * The ImageView being drawn, injected by Robolectric so that the shadow can set its bitmap.
     */
    @RealObject lateinit var view: ImageView

    /**
     * In tests that enable this shadow, it replaces setImageURI: the URI's path is read as a file
     * and decoded to a bitmap. A null URI throws at the !! operator.
     */
    @Implementation
    fun setImageURI(uri: Uri?) = view.setImageBitmap(BitmapFactory.decodeFile(uri!!.path))
}

@RunWith(RobolectricTestRunner::class)
class HomeQuarantineTest {

    /** Answers every question of the instructions screen: the first option, or a typed text. */
    private fun answerAll(screen: Activity) {
        val rv = screen.findViewById<RecyclerView>(R.id.rvHomeQuarantineInstruct)
        // Visits every question row. row scrolls each one into view first, because RecyclerView
        // binds only rows near the visible area.
        for (i in 0 until rv.adapter!!.itemCount) {
            val item = row(rv, i).itemView
            val options = item.findViewById<RecyclerView>(R.id.rvCustomHomeQuarantineOptions)
            // A row with a visible options list is a choice question and gets its first option
            // clicked. Any other row gets "answer n" typed, with n one-based, so the fourth row
            // reads "answer 4", as the expected answers below require.
            if (options.visibility == View.VISIBLE) row(options, 0).itemView.findViewById<View>(R.id.llCustomSunQuarantineQues).performClick()
            else item.findViewById<EditText>(R.id.etCustomHomeQuarantineValue).setText("answer ${i + 1}")
        }
    }

    /** Submit, then Yes in the request dialog (with a national ID card picked when [card] is set). */
    private fun send(screen: Activity, card: File? = null) {
        screen.findViewById<Button>(R.id.btnSubmitInstruct).performClick()
        // The request dialog is captured here, before the card chooser becomes the latest dialog,
        // so that Yes is later clicked on the right one.
        val dialog = ShadowDialog.getLatestDialog()
        if (card != null) {
            // The permissions are granted before the card button is clicked, so the screen can go
            // on to the chooser.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            dialog.findViewById<Button>(R.id.btSelectNationalCard).performClick()
            val chooser = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // Clicks position 1 of the chooser, which is expected to start an activity for result.
            // That activity's result is then delivered with the temp file's URI, as if the user
            // had picked it.
            chooser.listView.performItemClick(null, 1, 1L)
            val picker = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(card)))
        }
        // Yes on the request dialog sends the request. The instructions screen finishing marks the
        // send as done.
        dialog.findViewById<TextView>(R.id.tvYes).performClick()
        TestSupport.waitFor("request sent") { screen.isFinishing }
    }

    @Test
    @Config(shadows = [FileUriImageView::class])
    fun requestIsSentThenApprovedOrRejected() {
        // s is the stub server whose stored state the assertions below inspect.
        val s = screenedUser()
        val dash = home()
        tapTool(dash, TOOL)
        val questions = next(dash)
        assertTrue(questions is HomeQuarantineInstructActivity)

        // every question is required
        questions.findViewById<Button>(R.id.btnSubmitInstruct).performClick()
        // Submitting before any question is answered must be refused with this toast.
        assertEquals("All options are required", ShadowToast.getTextOfLatestToast())
        answerAll(questions)
        // The decoded bytes of the Base64 literal are written to a temp .png. The picker returns
        // this file as the card, and FileUriImageView decodes it.
        val card = File.createTempFile("id_card", ".png").apply {
            writeBytes(java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNgqMzGjoaWBAArUjkBEjAk7QAAAABJRU5ErkJggg=="))
        }
        send(questions, card)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your home quarantine request has been sent"))
        // single() asserts that exactly one request was stored. Status "1" and a non-empty idCard
        // show that both the request and the card reached the server.
        val sent = s.state.homeQuarantine.values.single()
        assertEquals("1", sent.status)
        assertNotEquals("", sent.idCard)
        val answers = JSONArray(sent.answers)
        // The first three rows took their first option and are stored as option ids. Rows four and
        // five carry the typed text.
        assertEquals(listOf("11", "21", "31", "answer 4", "answer 5"), (0 until answers.length()).map { answers.getJSONObject(it).getString("subjective_answer") })

        // sent, not yet approved: Home shows the server's message
        tapTool(dash, TOOL)
        assertTrue(alertMessage().contains("being reviewed"))

        // rejected: the resend dialog, whose Yes opens the questions again
        s.rejectHomeQuarantine("traveller1")
        tapTool(dash, TOOL)
        val resend = ShadowDialog.getLatestDialog()
        assertTrue(resend.findViewById<TextView>(R.id.tvMessage).text.contains("not approved"))
        resend.findViewById<TextView>(R.id.tvYes).performClick()
        val again = next(dash)
        assertTrue(again is HomeQuarantineInstructActivity)
        answerAll(again)
        // The resend goes without a card, so the card is not needed a second time.
        send(again)

        // approved: the residents' dashboard
        s.approveHomeQuarantine("traveller1")
        tapTool(dash, TOOL)
        val board = next(dash)
        assertTrue(board is ResidentsQuarantineDashboard)
        assertEquals(TOOL, board.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun unscreenedArrivalOpensNeitherTool() {
        TestSupport.loggedIn()
        val dash = home()
        // Both tools must refuse in the same way. Each alert is dismissed before the next tool is
        // tapped.
        for (tool in listOf(TOOL, "Symptoms Checker")) {
            tapTool(dash, tool)
            assertEquals(dash.getString(R.string.your_arrival_details_is_not_verified_yet), alertMessage())
            // No activity was started, so the alert is the tool's only response.
            assertEquals(null, shadowOf(dash).peekNextStartedActivity())
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        }
    }
}
