/*
 * Checks the input rules and failure paths of screens reached from the dashboard: each test logs
 * in through TestSupport, opens a form or list, and expects refusals as snackbars or toasts while
 * nothing reaches the stub server. refusal() clicks a button and returns the snackbar text shown
 * under a root view. A chain of refusals therefore walks a form's checks in order, filling one
 * more field each time until the next rule fires. Failures are staged on the StubServer with
 * fail(), and lists are judged by toast text and the visibility of their views.
 */
package com.fendalio.libtravel.dashboard

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.comman.SettingsActivity
import com.fendalio.libtravel.activity.covidresultcertificate.CovidResultCertificatesActivity
import com.fendalio.libtravel.activity.nphilServey.NphilAddSurveyActivity
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.fragments.LatestAdviceActivity
import com.fendalio.libtravel.fragments.LatestAdviceFragment
import com.fendalio.libtravel.utils.PrefManager
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules and error paths the dashboard's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private fun dashboard(): DashboardActivity {
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("show_information", "Yes")
        val d = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Waits only until the Home grid has an adapter, not for its items, since these tests open
        // other screens rather than clicking tools.
        TestSupport.waitFor("home") { (d.supportFragmentManager.findFragmentById(R.id.container) as? HomeFragment)?.rvTools?.adapter != null }
        return d
    }

    /** Clicks [button] and returns the snackbar message it shows under [root]. */
    private fun refusal(root: View, button: View): String? = TestSupport.snackbar(root) { button.performClick() }

    @Test
    fun contactUsRulesKeepTheMessageUntilItIsComplete() {
        val s = TestSupport.loggedIn()
        val d = dashboard()
        d.findViewById<View>(R.id.llContacts).performClick()
        TestSupport.idle()
        d.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.btnCustomerSupport).performClick()
        // The contact dialog is taken as the latest dialog right after the button click; its decor
        // view is the snackbar root because the refusals show inside the dialog.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        val submit = dialog.findViewById<View>(R.id.btSubmitContactUs)
        fun field(id: Int, text: String) = dialog.findViewById<EditText>(id).setText(text)
        // The checks run in field order: name, then e-mail format, then phone length, then
        // message; each refusal keeps the dialog open and sends nothing, as the empty
        // contactMessages list confirms.
        assertEquals(d.getString(R.string.please_enter_name), refusal(root, submit))
        field(R.id.etName, "Ada"); field(R.id.etEmailAddress, "ada@")
        assertEquals(d.getString(R.string.please_enter_valid_email), refusal(root, submit))
        // Clearing the e-mail lets the next check run, so an empty address is accepted while a
        // malformed one is not; a four-digit phone number is refused and a nine-digit one passes.
        field(R.id.etEmailAddress, ""); field(R.id.etPhoneNumber, "7700")
        assertEquals(d.getString(R.string.mobile_number_length), refusal(root, submit))
        field(R.id.etPhoneNumber, "770000001")
        assertEquals(d.getString(R.string.please_enter_message), refusal(root, submit))
        assertTrue(dialog.isShowing)
        assertTrue(s.contactMessages.isEmpty())
        // the e-mail address is optional
        field(R.id.etMessage, "Hello")
        submit.performClick()
        TestSupport.waitFor("sent") { s.contactMessages.size == 1 }
    }

    @Test
    fun surveyorLoginRulesAndWrongPassword() {
        TestSupport.loggedIn()
        val d = dashboard()
        d.findViewById<View>(R.id.llNPHIL).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Here the snackbars show on the dashboard's own decor view, not inside the login dialog.
        val root = d.window.decorView
        val login = dialog.findViewById<View>(R.id.tvLogin)
        assertEquals(d.getString(R.string.please_enter_username), refusal(root, login))
        dialog.findViewById<EditText>(R.id.etUsername).setText("surveyor1")
        assertEquals(d.getString(R.string.please_enter_password), refusal(root, login))
        dialog.findViewById<EditText>(R.id.etPassword).setText("surv")
        // A four-character password fails the length rule; the longer wrong one passes local
        // checks and is refused by the server, leaving the dialog open, no surveyor id stored and
        // the logout row hidden.
        assertEquals(d.getString(R.string.password_length), refusal(root, login))
        dialog.findViewById<EditText>(R.id.etPassword).setText("survey124")
        login.performClick()
        TestSupport.waitFor("refused") { ShadowToast.getTextOfLatestToast() == "Invalid username or password." }
        assertTrue(dialog.isShowing)
        assertNull(PrefManager(d).getPreferenceData("nphil_user_id"))
        assertEquals(View.GONE, d.findViewById<View>(R.id.llLogOut).visibility)
    }

    @Test
    fun newSurveyNeedsContactPicksAndEveryAnswer() {
        val s = TestSupport.loggedIn()
        // Storing a surveyor id and name beforehand lets the survey screen be built directly.
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("nphil_user_id", "1")
        PrefManager(RuntimeEnvironment.getApplication()).setPreferenceData("nphil_user_name", "surveyor1")
        val add = Robolectric.buildActivity(NphilAddSurveyActivity::class.java).setup().get()
        TestSupport.waitFor("questions") { (add.findViewById<RecyclerView>(R.id.rvActivityTitle).adapter?.itemCount ?: 0) > 0 }
        val root = add.window.decorView
        val submit = add.findViewById<View>(R.id.btSubmitSurvey)
        assertEquals(add.getString(R.string.please_enter_number), refusal(root, submit))
        add.findViewById<EditText>(R.id.etMonitorContact).setText("770123456")
        // Even with a number, submit and the district picker both refuse with the county prompt
        // until a county is set.
        assertEquals("Select county", refusal(root, submit))
        // a district needs a county first
        assertEquals("Select county", refusal(root, add.findViewById(R.id.tvDistrict)))
        // The pickers' texts are set directly instead of through their dialogs; with all four
        // filled, only the unanswered questionnaire is refused.
        for ((id, value) in listOf(R.id.tvCounty to "Montserrado", R.id.tvDistrict to "Greater Monrovia", R.id.tvSchoolType to "Public",
                R.id.tvSchoolName to "Sinkor Public School")) add.findViewById<TextView>(id).text = value
        assertEquals(add.getString(R.string.please_complete_your_questionnaire), refusal(root, submit))
        assertTrue(s.surveys.isEmpty())
        assertTrue(!add.isFinishing)
    }

    @Test
    fun passportRulesForUserAndChild() {
        val s = TestSupport.loggedIn(children = listOf(Triple("Kid", "01/01/2015", "Male")))
        // The child is the stub user with a non-empty parentId; its id goes into the child_data
        // JSON so the arrival form carries a passport number for it.
        val child = s.users.first { it.parentId.isNotEmpty() }
        TestSupport.post("API/add_arrival_form.php?arrival_screening", FormBody.Builder().add("user_id", s.users.first().id)
            .add("passport_no", "P1234567").add("child_data", """[{"child_id":"${child.id}","child_passport_no":"C7654321"}]""").build())
        val d = dashboard()
        d.findViewById<View>(R.id.llSettings).performClick()
        // Settings is started for a result from the dashboard, so its intent comes from
        // nextStartedActivityForResult and is started through TestSupport.
        val settings = TestSupport.start(shadowOf(d).nextStartedActivityForResult.intent).get() as SettingsActivity
        TestSupport.waitFor("passport item") { settings.findViewById<View>(R.id.llUpdatePassportNumber).visibility == View.VISIBLE && settings.editChildPassportNumberList.isNotEmpty() }
        settings.findViewById<View>(R.id.llUpdatePassportNumber).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        val update = dialog.findViewById<View>(R.id.btUpdate)
        val own = dialog.findViewById<EditText>(R.id.etEditPassportNumber)
        own.setText("")
        // Passport refusals name whose number is wrong: the message gets " for " and the user's
        // full name, or the child's name for a row of the child list.
        assertEquals(settings.getString(R.string.please_enter_passport_number) + " for Ada Traveller", refusal(root, update))
        own.setText("P12.34")
        // A number containing a dot must be refused as invalid.
        assertEquals(settings.getString(R.string.please_enter_valid_passport_number) + " for Ada Traveller", refusal(root, update))
        own.setText("P7777777")
        val rows = dialog.findViewById<RecyclerView>(R.id.rvChildPassportNumber)
        // The child list is laid out at a fixed size so position 0 has a bound row whose field can
        // be cleared.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 4000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.etEditPassportNumber).text = ""
        assertEquals(settings.getString(R.string.please_enter_passport_number) + " for Kid", refusal(root, update))
        // The refusals leave the stored passport number unchanged and the dialog open.
        assertEquals("P1234567", s.users.first().passportNumber)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun emptyDayAndNoCertificatesAreReported() {
        TestSupport.loggedIn()
        val d = dashboard()
        d.findViewById<View>(R.id.llReports).performClick()
        TestSupport.idle()
        val reports = d.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // The empty-day toast is the resource text followed by " 1"; the report list and the
        // temperature panel both stay hidden.
        val expected = d.getString(R.string.could_not_find_recoed_for_this_day) + " 1"
        TestSupport.waitFor("empty day") { ShadowToast.getTextOfLatestToast() == expected }
        assertEquals(View.GONE, reports.findViewById<View>(R.id.rvReports).visibility)
        assertEquals(View.GONE, reports.findViewById<View>(R.id.llConventionMeetTemp).visibility)
        // A certificates screen built with none issued reports that by toast.
        Robolectric.buildActivity(CovidResultCertificatesActivity::class.java).setup()
        TestSupport.waitFor("no certificates") { ShadowToast.getTextOfLatestToast() == "No COVID-19 result certificate has been issued yet." }
    }

    @Test
    fun failingAdviceAndTemperaturesAreReported() {
        val s = TestSupport.loggedIn()
        val wentWrong = RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong)
        s.fail("api.php?latest_advice")
        // Both advice screens are built as activities against the failing endpoint, and each must
        // show the error toast; toasts are reset in between so the second cannot pass on the first
        // one's message.
        for (screen in listOf(LatestAdviceActivity::class.java, LatestAdviceFragment::class.java)) {
            ShadowToast.reset()
            Robolectric.buildActivity(screen).setup()
            TestSupport.waitFor("advice failure of ${screen.simpleName}") { ShadowToast.getTextOfLatestToast() == wentWrong }
        }
        // With temperatures failing, opening Reports from the dashboard shows the same error
        // toast.
        s.fail("API/user_temperature.php?get_user_temperature")
        val d = dashboard()
        ShadowToast.reset()
        d.findViewById<View>(R.id.llReports).performClick()
        TestSupport.waitFor("temperature failure") { ShadowToast.getTextOfLatestToast() == wentWrong }
    }
}
