/*
 * Robolectric tests of the immigration form, from Home's immigration tool through filling,
 * validating, signing and saving against a stub server. State is set up by posting arrival and
 * immigration forms as multipart bodies straight to the server, so each test controls what the
 * tool finds. The tool then shows an alert when no arrival form exists, starts ImmigrationForm
 * when none is saved, and starts ShowImmigrationFormDetail once one is. The setup order is fixed:
 * server(), createAccount() and any form posts come first, then logIn(), whose intent opens the
 * dashboard. Tests read the intent each screen starts and launch it themselves with
 * TestSupport.start, then submit through submitMessage() and signAndSend() and check the server's
 * stored fields.
 */
package com.fendalio.libtravel.immigration

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.immigrationForm.ImmigrationForm
import com.fendalio.libtravel.activity.immigrationForm.ShowImmigrationFormDetail
import com.fendalio.libtravel.fragments.HomeFragment
import com.fendalio.libtravel.model.GetFilledImmigrationFormModel
import com.simplify.ink.InkView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ImmigrationFormTest {

    /**
     * Name, date of birth and gender of the account's one child. childId() finds the child by this
     * name.
     */
    private val child = Triple("Ben Traveller", "02/02/2018", "Male")

    /** An account with one child and an arrival form (sent as AddArrivalFormActivity sends it), logged in. */
    private fun loggedInWithArrivalForm(arrivalForm: Boolean = true): Pair<StubServer, Intent> {
        val s = TestSupport.server()
        TestSupport.createAccount(children = listOf(child))
        if (arrivalForm) postArrivalForm(s)
        return s to TestSupport.logIn()
    }

    /**
     * first throws NoSuchElementException when no user matches, so both lookups need the account
     * from createAccount().
     */
    private fun userId(s: StubServer) = s.users.first { it.userId == "traveller1" }.id
    private fun childId(s: StubServer) = s.users.first { it.name == child.first }.id

    private fun postArrivalForm(s: StubServer) {
        // Arrival-form fields as the app sends them. The passport P1234567 is what a new
        // immigration form is expected to prefill. The child_data entry gives the child passport
        // C7654321, which the detail and edit screens are expected to show.
        val parts = mapOf(
            "user_id" to userId(s), "passport_no" to "P1234567", "contact_num_LIB" to "+231770000001",
            "country_code_home_country" to "+44", "contact_num_home_country" to "+447700900000", "full_address" to "1 Broad St",
            "nationality" to "British", "occupation" to "Engineer", "next_of_kin_name" to "Eve", "relation_with_kin" to "Sister",
            "next_of_kin_country_code" to "+44", "next_of_kin_phone" to "+447700900001", "origin_country_id" to "", "origin_city_id" to "",
            "origin_date_of_travel" to "01/12/2026", "origin_flight_vessel_vehicle_number" to "NA100", "seat_no" to "12A",
            "transit_country" to "", "visited_country_data" to "", "symptoms" to "No", "covid_vaccinate" to "0", "yellow_fever" to "1",
            "child_data" to """[{"child_id":"${childId(s)}","child_passport_no":"C7654321","child_gender":"Male","child_name":"${child.first}","child_dob":"${child.second}","isSelected":"1"}]""",
            "payment_status" to "Pending", "payment_reference_id" to "", "is_exempt_traveler" to "1", "amount" to "0",
            "parent_covid_image" to "", "parent_covid_date" to "", "convention_ques_id" to "", "answer" to "", "case_id" to "",
        )
        // Every field becomes a plain form part, and the signature is added as a three-byte JPEG
        // file part named sign.jpg.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .apply { parts.forEach { (k, v) -> addFormDataPart(k, v) } }
            .addFormDataPart("signature", "sign.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())).build()
        TestSupport.post("API/add_arrival_form.php?arrival_screening", body)
    }

    /** A submitted immigration form, as ImmigrationForm sends it. */
    private fun postImmigrationForm(s: StubServer, withChild: Boolean = true) {
        // purpose_of_visit is stored here as literal text, and the edit test expects it saved back
        // unchanged. With withChild false, child_data is "[]", which the detail test expects to
        // hide the child sections.
        val parts = mapOf(
            "user_id" to userId(s), "arrival_departure" to "Arrival", "family_name" to "Traveller", "first_name" to "Ada",
            "middle_name" to "M", "gender" to "Male", "place_of_birth" to "Leeds", "date_of_birth" to "01/01/1990",
            "nationality" to "British", "passport_no" to "P1234567", "place_of_issue" to "London", "date_of_issue" to "05/06/2020",
            "occupation" to "Engineer", "port_of_embarkation" to "Brussels", "flight_vessel_vehicle_no" to "North Air, NA100",
            "address_in_libera" to "2 Tubman Blvd", "telephone_no_liberia" to "+231770000001", "country_of_current_residence" to "UK",
            "length_of_stay_in_libera" to "2 weeks", "commercial_goods_to_declare" to "No", "currency_to_declare" to "Yes",
            "purpose_of_visit" to "Business / Affaires,Family / Famille",
            "child_data" to if (withChild) """[{"child_id":"${childId(s)}","child_passport_no":"C7654321"}]""" else "[]",
        )
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .apply { parts.forEach { (k, v) -> addFormDataPart(k, v) } }
            .addFormDataPart("signature", "sign.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())).build()
        TestSupport.post("api.php?save_immigration_data", body)
    }

    /**
     * Starts the dashboard from the login intent and dismisses the overlay. It then waits until
     * the tool list has items and rvTools has attached child views, because clickTool() reaches
     * rows through getChildAt.
     */
    private fun home(dashboardIntent: Intent): Pair<DashboardActivity, HomeFragment> {
        val dashboard = TestSupport.start(dashboardIntent).get() as DashboardActivity
        dashboard.click(R.id.btGotIt) // the first-visit information overlay
        TestSupport.idle()
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        TestSupport.waitFor("dashboard tools") { home.dashboardToolsList.isNotEmpty() && home.rvTools.childCount > 0 }
        return dashboard to home
    }

    /**
     * Uses the tool's index in dashboardToolsList as a child index of rvTools, so it relies on row
     * i on screen being item i.
     */
    private fun clickTool(home: HomeFragment, type: String) {
        val i = home.dashboardToolsList.indexOfFirst { it.tool_type == type }
        home.rvTools.getChildAt(i).performClick()
    }

    /** Opens the immigration tool from Home and returns the screen it starts. */
    private fun openImmigrationTool(dashboard: Activity, home: HomeFragment): Intent {
        // Empties the queue of started activities so the next one read can only come from this
        // click.
        while (shadowOf(dashboard).nextStartedActivity != null) Unit // started screens are listed app-wide
        clickTool(home, "tool_immigration")
        var next: Intent? = null
        // Polls because the screen may be started only after asynchronous work. The loop also
        // stores the intent it sees into next.
        TestSupport.waitFor("immigration screen") { next = shadowOf(dashboard).nextStartedActivity; next != null }
        return next!!
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int, value: String) = v<EditText>(id).setText(value)
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    /**
     * getChildAt only reaches rows that are attached, so callers use positions that fit on the
     * laid-out list.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.getChildAt(i)

    /** Submits and returns the validation message shown, or null when the signature pad opened. */
    private fun submitMessage(form: Activity): String? {
        val before = ShadowDialog.getLatestDialog()
        val shown = TestSupport.snackbar(form) { form.click(R.id.btSubmitImmigrationForm) }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog !== before && dialog?.findViewById<View>(R.id.inkSignature) != null) return null
        return shown
    }

    /** Fills every field of a new form the way a traveller does (DOB and issue date typed as digits). */
    private fun fill(form: Activity) {
        // Dates are typed as bare digits, for example 01011990, and the input mask formats them,
        // so the field then reads 01/01/1990. The flight is taken from the first suggestion once
        // the list has loaded. Purpose rows 0 and 3 are ticked, and certify is clicked last.
        form.click(R.id.llArrival)
        form.text(R.id.etName, "Traveller"); form.text(R.id.etFName, "Ada"); form.text(R.id.etMName, "M")
        form.click(R.id.llMale)
        form.text(R.id.etPlace, "Leeds"); form.text(R.id.etDOB, "01011990")
        form.text(R.id.etNationalityImmigration, "British")
        form.text(R.id.etPlaceOfIssue, "London"); form.text(R.id.etPlaceDate, "05062020")
        form.text(R.id.etOccupationImmigration, "Engineer"); form.text(R.id.etPortEmbarkation, "Brussels")
        val flight = form.v<AutoCompleteTextView>(R.id.actFlightVehicleNbr)
        TestSupport.waitFor("flights") { flight.adapter != null && flight.adapter.count > 0 }
        form.click(R.id.ivFlightNumberDropDown)
        flight.setText(flight.adapter.getItem(0).toString())
        form.text(R.id.etAddressInLiberia, "2 Tubman Blvd"); form.text(R.id.etTeleponeLiberia, "770000001")
        form.text(R.id.etCountryOfResidence, "UK"); form.text(R.id.etlengthOfStay, "2 weeks")
        form.click(R.id.llNoGoods); form.click(R.id.llYesCurrency)
        val purposes = form.v<RecyclerView>(R.id.rvPurpose)
        row(purposes, 0).performClick(); row(purposes, 3).performClick()
        form.click(R.id.llCertify)
    }

    /** Signs on the pad with a finger stroke and sends; returns the finish dialog. */
    private fun signAndSend(form: Activity): Dialog {
        // Draws one stroke on the pad: down at (10,5), move to (60,30), up at (120,60), with event
        // times t, t+20 and t+40. isViewEmpty() must then be false before the signature is
        // submitted. It waits for a showing dialog that holds tvFormSubmittedOk and returns it.
        val pad = ShadowDialog.getLatestDialog()
        val ink = pad.findViewById<InkView>(R.id.inkSignature)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f).forEachIndexed { i, (action, x) ->
            ink.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, x / 2, 0))
        }
        assertFalse(ink.isViewEmpty())
        pad.findViewById<View>(R.id.tvSubmitSignature).performClick()
        var finish: Dialog? = null
        TestSupport.waitFor("finish dialog") {
            finish = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvFormSubmittedOk) != null }
            finish != null
        }
        return finish!!
    }

    /** OK on the finish dialog closes the form and opens the dashboard. */
    private fun finishToDashboard(form: Activity, finish: Dialog) {
        // OK on the finish dialog must start DashboardActivity and finish the form.
        finish.findViewById<View>(R.id.tvFormSubmittedOk).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertTrue(form.isFinishing)
    }

    @Test
    fun homeImmigrationToolAsksForArrivalFormThenOpensFormThenDetail() {
        // Covers all three branches of the tool in turn on one dashboard, changing only server
        // state between clicks.
        val (s, dashboardIntent) = loggedInWithArrivalForm(arrivalForm = false)
        val (dashboard, home) = home(dashboardIntent)
        clickTool(home, "tool_immigration")
        TestSupport.waitFor("no-arrival-form alert") {
            ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } ==
                dashboard.getString(R.string.please_fill_arrival_form_first)
        }
        // The alert is the only outcome; no screen is started.
        assertNull(shadowOf(dashboard).nextStartedActivity)

        postArrivalForm(s)
        assertEquals(ImmigrationForm::class.java.name, openImmigrationTool(dashboard, home).component!!.className)

        postImmigrationForm(s)
        val detail = openImmigrationTool(dashboard, home)
        assertEquals(ShowImmigrationFormDetail::class.java.name, detail.component!!.className)
        // The detail screen receives the saved form as a serialized GetFilledImmigrationFormModel
        // under "immigrationForm".
        val model = detail.getSerializableExtra("immigrationForm") as GetFilledImmigrationFormModel
        assertEquals("Traveller", model.getImmigrationData!!.familyName)
    }

    @Test
    fun travellerFillsSignsAndSubmitsTheImmigrationForm() {
        val (s, dashboardIntent) = loggedInWithArrivalForm()
        val (dashboard, home) = home(dashboardIntent)
        val form = TestSupport.start(openImmigrationTool(dashboard, home)).get() as ImmigrationForm
        // The passport number comes from the arrival form posted during setup.
        assertEquals("P1234567", form.v<EditText>(R.id.etPassportNbrImmigrationForm).text.toString())
        fill(form)
        assertEquals("01/01/1990", form.v<EditText>(R.id.etDOB).text.toString())
        // the chosen purposes show ticked (grey), the others not
        TestSupport.idle()
        // Reads the tick image's colour filter for rows 0 to 4. A row counts as ticked when its
        // filter equals a grey SRC_ATOP PorterDuffColorFilter, so rows 0 and 3 from fill() should
        // match and the rest not. The list's toString is the failure message.
        val ticks = (0..4).map { row(form.v(R.id.rvPurpose), it).findViewById<ImageView>(R.id.ivUnCheck).colorFilter }
        val grey = PorterDuffColorFilter(form.getColor(R.color.colorTextlightgrey), PorterDuff.Mode.SRC_ATOP)
        assertEquals(ticks.toString(), listOf(true, false, false, true, false), ticks.map { it == grey })
        // Overrides the prefilled child passport; the saved child_data should carry C999.
        row(form.v(R.id.rvChildDetails), 0).findViewById<EditText>(R.id.etChildPassportNumber).setText("C999")
        form.click(R.id.llImmigrationNotesInfo)
        val notes = ShadowDialog.getLatestDialog()
        notes.findViewById<View>(R.id.tvOkImmigrationDialog).performClick()
        assertFalse(notes.isShowing)
        // Opening and closing the notes dialog must start no other screen.
        assertNull(shadowOf(form).nextStartedActivity)

        assertNull(submitMessage(form))
        finishToDashboard(form, signAndSend(form))

        // single() also checks that exactly one form was saved.
        val saved = s.immigrationForms.single()
        assertEquals(userId(s), saved["user_id"])
        assertEquals("Arrival", saved["arrival_departure"])
        assertEquals("Male", saved["gender"])
        assertEquals("01/01/1990", saved["date_of_birth"])
        assertEquals("05/06/2020", saved["date_of_issue"])
        assertEquals("P1234567", saved["passport_no"])
        // The telephone was typed as 770000001 and is saved with the +231 prefix.
        assertEquals("+231770000001", saved["telephone_no_liberia"])
        assertEquals("No", saved["commercial_goods_to_declare"])
        assertEquals("Yes", saved["currency_to_declare"])
        // Purposes are saved as the ticked rows' string resources joined by a comma, in row order.
        assertEquals(form.getString(R.string.business_affaires) + "," + form.getString(R.string.family_famille), saved["purpose_of_visit"])
        assertEquals("""[{"child_id":"${childId(s)}","child_passport_no":"C999"}]""", saved["child_data"])
        assertTrue(saved["signature"]!!.isNotEmpty())
        assertTrue(saved["flight_vessel_vehicle_no"]!!.isNotEmpty())
    }

    @Test
    fun submittedFormShowsOfficerSectionAndEditIsSavedAndShown() {
        val (s, dashboardIntent) = loggedInWithArrivalForm()
        postImmigrationForm(s)
        // Marks the saved form as reviewed with a visa or permit value, which the detail screen
        // should show in the officer section.
        assertTrue(s.reviewImmigrationForm("traveller1", visaOrPermit = "Resident permit RP-1"))
        val (dashboard, home) = home(dashboardIntent)
        val detail = TestSupport.start(openImmigrationTool(dashboard, home)).get() as ShowImmigrationFormDetail
        assertEquals(View.VISIBLE, detail.v<View>(R.id.llImmigrationOfficer).visibility)
        assertEquals("Resident permit RP-1", detail.v<TextView>(R.id.tvVisaPermit).text.toString())
        // Place of birth and date of birth are shown joined by a single space.
        assertEquals("Leeds 01/01/1990", detail.v<TextView>(R.id.tvImmigrationFormPlaceDob).text.toString())
        // Each child is shown as name:passport followed by a newline.
        assertEquals("${child.first}:C7654321\n", detail.v<TextView>(R.id.tvImmigrationChildDetails).text.toString())

        detail.click(R.id.llEdit)
        val form = TestSupport.start(shadowOf(detail).nextStartedActivityForResult.intent).get() as ImmigrationForm
        assertEquals("Engineer", form.v<EditText>(R.id.etOccupationImmigration).text.toString())
        // The edit form shows the phone without +231, although the server stores it with the
        // prefix.
        assertEquals("770000001", form.v<EditText>(R.id.etTeleponeLiberia).text.toString())
        val childRow = row(form.v(R.id.rvChildDetails), 0).findViewById<EditText>(R.id.etChildPassportNumber)
        assertEquals("C7654321", childRow.text.toString())
        form.text(R.id.etOccupationImmigration, "Teacher")
        // The edit form is certified again here before submitting, because validation requires it.
        form.click(R.id.llCertify)
        assertNull(submitMessage(form))
        finishToDashboard(form, signAndSend(form))

        // single() shows the edit replaced the saved form instead of adding a second one.
        val saved = s.immigrationForms.single()
        assertEquals("Teacher", saved["occupation"])
        assertEquals("+231770000001", saved["telephone_no_liberia"])
        assertEquals("Business / Affaires,Family / Famille", saved["purpose_of_visit"])
        assertEquals("""[{"child_id":"${childId(s)}","child_passport_no":"C7654321"}]""", saved["child_data"])
        // Reopening the tool goes to the detail screen, which now shows the edited occupation.
        val again = openImmigrationTool(dashboard, home)
        assertEquals(ShowImmigrationFormDetail::class.java.name, again.component!!.className)
        val shown = TestSupport.start(again).get()
        assertEquals("Teacher", shown.v<TextView>(R.id.tvImmigrationFormOccupation).text.toString())
    }

    @Test
    fun detailWithoutOfficerReviewOrChildrenHidesThoseSections() {
        val (s, dashboardIntent) = loggedInWithArrivalForm()
        postImmigrationForm(s, withChild = false)
        val (dashboard, home) = home(dashboardIntent)
        val detail = TestSupport.start(openImmigrationTool(dashboard, home)).get()
        // With no officer review and an empty child list, both sections are hidden, and so is the
        // child section of the edit form.
        assertEquals(View.GONE, detail.v<View>(R.id.llImmigrationOfficer).visibility)
        assertEquals(View.GONE, detail.v<View>(R.id.llImmigrationChildDetail).visibility)
        detail.click(R.id.llEdit)
        val form = TestSupport.start(shadowOf(detail).nextStartedActivityForResult.intent).get()
        assertEquals(View.GONE, form.v<View>(R.id.llChildDetail).visibility)
        // Back finishes the detail screen.
        detail.click(R.id.llBack)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun validationStopsAtEachMissingOrInvalidFieldInScreenOrder() {
        val (_, dashboardIntent) = loggedInWithArrivalForm()
        val (dashboard, home) = home(dashboardIntent)
        val form = TestSupport.start(openImmigrationTool(dashboard, home)).get() as ImmigrationForm
        // Before anything is filled, the first check to fail is arrival or departure.
        assertEquals(form.getString(R.string.please_select_arrival_or_departure), submitMessage(form))
        fill(form)
        // Makes one field invalid, expects its message and restores the field. The next check can
        // then pass every field before its own, since validation stops at the first failure in
        // screen order.
        fun expect(msg: Int, change: () -> Unit, restore: () -> Unit) {
            change()
            assertEquals(form.getString(msg), submitMessage(form))
            restore()
        }
        // A single space counts as an empty family name.
        expect(R.string.please_enter_family_name, { form.text(R.id.etName, " ") }, { form.text(R.id.etName, "Traveller") })
        // the mask keeps digits only, grouped dd/MM/yyyy, and drops those beyond the mask
        form.text(R.id.etDOB, "0101199012")
        assertEquals("01/01/1990", form.v<EditText>(R.id.etDOB).text.toString())
        // 0101 is incomplete, and 30021990 gives 30/02/1990, a day February does not have; both
        // are refused as a DOB.
        expect(R.string.please_enter_valid_dob, { form.text(R.id.etDOB, "0101") }, { form.text(R.id.etDOB, "01011990") })
        expect(R.string.please_enter_valid_dob, { form.text(R.id.etDOB, "30021990") }, { form.text(R.id.etDOB, "01011990") })
        expect(R.string.please_enter_passport_number, { form.text(R.id.etPassportNbrImmigrationForm, "") },
            { form.text(R.id.etPassportNbrImmigrationForm, "P1234567") })
        // 31042020 becomes 31/04/2020, a date April does not have, and is refused as the issue
        // date.
        expect(R.string.please_enter_valid_date_of_issue, { form.text(R.id.etPlaceDate, "31042020") },
            { form.text(R.id.etPlaceDate, "05062020") })
        expect(R.string.please_enter_flight_vehicle_number, { form.text(R.id.actFlightVehicleNbr, "") },
            { form.text(R.id.actFlightVehicleNbr, "NA100") })
        val purposes = form.v<RecyclerView>(R.id.rvPurpose)
        // Clicking rows 0 and 3 again unticks both and leaves no purpose, so the purpose message
        // shows; ticking row 5 makes the selection valid again.
        expect(R.string.please_select_at_least_one_purpose_of_visiting,
            { row(purposes, 0).performClick(); row(purposes, 3).performClick() },
            { row(purposes, 5).performClick() })
        // Certify toggles, so the first click unticks it and the restore click ticks it back.
        expect(R.string.please_certify_correct_info, { form.click(R.id.llCertify) }, { form.click(R.id.llCertify) })

        assertNull(submitMessage(form))
        val pad = ShadowDialog.getLatestDialog()
        // Submitting the pad with no strokes shows the please-provide-signature toast and keeps
        // the pad open.
        pad.findViewById<View>(R.id.tvSubmitSignature).performClick()
        assertEquals(form.getString(R.string.please_provide_your_signature), ShadowToast.getTextOfLatestToast())
        assertTrue(pad.isShowing)
    }

    @Test
    fun serverRefusalShowsErrorAndKeepsTheForm() {
        val (s, dashboardIntent) = loggedInWithArrivalForm()
        postImmigrationForm(s)
        val (dashboard, home) = home(dashboardIntent)
        // The edit form opened from the detail screen submits to the update call, so both failures
        // below are exercised on that path.
        val detail = TestSupport.start(openImmigrationTool(dashboard, home)).get() as AppCompatActivity
        detail.click(R.id.llEdit)
        val form = TestSupport.start(shadowOf(detail).nextStartedActivityForResult.intent).get() as ImmigrationForm
        form.click(R.id.llCertify)
        TestSupport.server() // the server loses the account: the update is refused
        submitExpectingError(form)
        // the server failing the update call: the same error
        s.fail("api.php?update_immigration_data")
        // The same form is submitted a second time after the update call is made to fail.
        submitExpectingError(form)
    }

    /** Submits, signs with a dot and waits for the error alert; the form stays open. */
    private fun submitExpectingError(form: Activity) {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        assertNull(submitMessage(form))
        val pad = ShadowDialog.getLatestDialog()
        val ink = pad.findViewById<InkView>(R.id.inkSignature)
        val t = SystemClock.uptimeMillis()
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        pad.findViewById<View>(R.id.tvSubmitSignature).performClick()
        TestSupport.waitFor("error alert") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== before }?.let { shadowOf(it).message.toString() } == form.getString(R.string.something_went_wrong)
        }
        assertFalse(form.isFinishing)
    }

    @Test
    fun failingServerShowsErrorsAndKeepsTheNewForm() {
        // The failures are set after the first form is filled, so that form keeps its loaded
        // flights and can still be submitted.
        val (s, dashboardIntent) = loggedInWithArrivalForm()
        val (dashboard, home) = home(dashboardIntent)
        val formIntent = openImmigrationTool(dashboard, home)
        val form = TestSupport.start(formIntent).get() as ImmigrationForm
        fill(form)
        // the flight list failing: the screen opens with the error toast
        s.fail("api.php?get_flights_data")
        // A second instance started from the same intent loads flights after the failure is set.
        // It should show the error toast and stay open.
        val other = TestSupport.start(formIntent).get()
        TestSupport.waitFor("flights error") { ShadowToast.getTextOfLatestToast() == form.getString(R.string.something_went_wrong) }
        assertFalse(other.isFinishing)
        s.fail("api.php?save_immigration_data")
        // The first form's save call now fails, and the form must stay open with the error alert.
        submitExpectingError(form)
    }
}
