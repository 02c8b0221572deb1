/*
 * Runs whole arrival-form journeys in Robolectric against the stub server that
 * TestSupport.loggedIn returns. A journey goes from the dashboard to the forms list, through a new
 * or edited form, the signature and the payment dialog, and back to the saved form's detail
 * screen. The helpers are meant to run in order: openFormsList, then openAddForm, fillForm and
 * submitAndSign, with openShow to read a saved form back. Some tests post forms or updates
 * straight to the server with TestSupport.post, setting up state without the screens. pickHighRisk
 * and returnTo share the hrpIntent field, and openAddForm clears an app-wide nationality list
 * before waiting for it to refill.
 */
package com.fendalio.libtravel.arrival

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.arrivalform.AddArrivalFormActivity
import com.fendalio.libtravel.activity.arrivalform.AllArrivalFormsActivity
import com.fendalio.libtravel.activity.arrivalform.ShowArrivalFormActivity
import com.simplify.ink.InkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ArrivalFormJobsTest {

    // ---- helpers ----

    private fun touch(v: View) {
        // Only a touch-down at (5, 5) is sent; the country and city fields are opened this way
        // here instead of with performClick. The looper then runs so a dialog opened by the touch
        // exists before the caller looks for it.
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        TestSupport.idle()
    }

    private fun latestDialog(): Dialog = ShowDialog.latest()

    private object ShowDialog {
        // The most recently shown dialog, as Robolectric records it.
        fun latest(): Dialog = ShadowDialog.getLatestDialog()
    }

    /** Dashboard → Home's arrival-form tool → the forms list, loaded. */
    private fun openFormsList(): AllArrivalFormsActivity {
        // The dashboard is started directly. Its got-it button is pressed and the tools list is
        // awaited before the arrival-form row is tapped.
        val dash = TestSupport.start(Intent(org.robolectric.RuntimeEnvironment.getApplication(), DashboardActivity::class.java)).get()
        dash.v<View>(R.id.btGotIt).performClick()
        TestSupport.waitFor("home tools") { dash.findViewById<View>(R.id.rvTools) != null }
        val tools = dash.v<RecyclerView>(R.id.rvTools)
        clickRow(tools, "Arrival Form")
        // The activity the dashboard asked to start is the forms list, started here by hand.
        val list = TestSupport.start(shadowOf(dash).nextStartedActivity).get() as AllArrivalFormsActivity
        // Drains every pending for-result start so later reads of nextStartedActivityForResult see
        // only starts made by the test's own taps.
        while (shadowOf(list).nextStartedActivityForResult != null) Unit // the list's own start, seen as a fragment's
        // && binds tighter than ||, so the list is ready when the empty text shows, or when the
        // list shows with at least one row.
        TestSupport.waitFor("forms list") {
            list.v<View>(R.id.tvNoForms).visibility == View.VISIBLE || list.v<View>(R.id.rvArrivalForms).visibility == View.VISIBLE &&
                (list.v<RecyclerView>(R.id.rvArrivalForms).adapter?.itemCount ?: 0) > 0
        }
        return list
    }

    private fun openAddForm(list: AllArrivalFormsActivity): AddArrivalFormActivity {
        list.v<View>(R.id.btAddArrivalForm).performClick()
        // A new form is marked by isUpdate No; the edit path sends yes.
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals("No", intent.getStringExtra("isUpdate"))
        com.fendalio.libtravel.utils.nationalityModelListFull.clear() // app-wide: wait for this screen's own answer
        // The form screen is started by hand from the intent the list recorded.
        val form = TestSupport.start(intent).get() as AddArrivalFormActivity
        // payment settings, flights and facilities, nationalities and the countries asset
        TestSupport.waitFor("form settings") { com.fendalio.libtravel.utils.nationalityModelListFull.isNotEmpty() &&
            form.v<View>(R.id.llConventionMeet).visibility == View.VISIBLE }
        return form
    }

    /**
     * Opens a search dialog, types the search, taps the row with that text, and asserts that the
     * pick closed the dialog.
     */
    private fun pick(dialogOpener: () -> Unit, search: String, row: String) {
        dialogOpener()
        val d = latestDialog()
        d.findViewById<EditText>(R.id.etSearch).setText(search)
        clickRow(d.findViewById(R.id.rvCountry), row)
        assertFalse(d.isShowing)
    }

    /** Fills every required answer of a new form (no transit, no symptoms, not exempt, not vaccinated). */
    private fun fillForm(f: AddArrivalFormActivity, passport: String = "P1234567", nationality: String = "Ghanaian", country: Boolean = true) {
        f.v<EditText>(R.id.etPassportNbr).setText(passport)
        f.v<EditText>(R.id.etReenterPassportNbr).setText(passport)
        // The first four letters are searched, so Ghanaian searches Ghan.
        pick({ f.v<View>(R.id.autoNationality).performClick() }, nationality.take(4), nationality)
        f.v<EditText>(R.id.etContactLiberiaNbr).setText("770123456")
        f.v<EditText>(R.id.etOccupation).setText("Engineer")
        f.v<EditText>(R.id.etFullAddress).setText("12 Broad Street, Monrovia")
        f.v<EditText>(R.id.etNextKinName).setText("Kofi Mensah")
        f.v<EditText>(R.id.etNextKinRelation).setText("Brother")
        f.v<EditText>(R.id.etNextKinPhn).setText("240000001")
        // Callers pass country = false to pick the embarkation country themselves, as the
        // high-risk test does; the city is then left empty too.
        if (country) {
            pick({ touch(f.v(R.id.tvSelectCountry)) }, "Gha", "Ghana")
            pick({ touch(f.v(R.id.tvSelectCity)) }, "Acc", "Accra")
        }
        // The travel date is set as text, without the date picker.
        f.v<TextView>(R.id.etDateTravel).text = "10/01/2021"
        f.v<AutoCompleteTextView>(R.id.actFlightVesselNbr).setText("Brussels Airlines, SN 251")
        f.v<EditText>(R.id.etSeatNbr).setText("14C")
        // a passport number for each travelling child
        rows(f.v(R.id.rvChildDetails)).forEachIndexed { i, r -> r.findViewById<EditText>(R.id.etChildPassportNumber).setText("C00$i") }
        // Each No answer is chosen so that no follow-up section needs filling.
        f.v<View>(R.id.llTransitNo).performClick()
        f.v<View>(R.id.rlTestedBeforeNo).performClick()
        f.v<View>(R.id.llSymptomsNo).performClick()
        f.v<View>(R.id.llExemptTravelerNo).performClick()
        f.v<View>(R.id.rlVacinatedNo).performClick()
        f.v<View>(R.id.rlYvacinatedNo).performClick()
        f.v<View>(R.id.rlConventionNo).performClick()
        // the "subjected to COVID testing" box opens the cost preview
        f.v<View>(R.id.llCovidPayment).performClick()
        latestDialog().findViewById<View>(R.id.tvDismiss).performClick()
    }

    /** Submit, sign with a stroke on the InkView, and wait for the payment dialog. */
    private fun submitAndSign(f: AddArrivalFormActivity): Dialog {
        // The submit button must be enabled once every answer is in.
        assertTrue(f.v<View>(R.id.btSubmitArrivalForm).isEnabled)
        f.v<View>(R.id.btSubmitArrivalForm).performClick()
        // a case id is checked with the server first
        val end = System.currentTimeMillis() + 5_000
        while (ShadowDialog.getLatestDialog()?.findViewById<InkView>(R.id.inkSignature) == null && System.currentTimeMillis() < end) {
            TestSupport.idle(); Thread.sleep(10)
        }
        val sign = latestDialog()
        // On failure, the message carries the shown snackbar text, which says why the form was
        // refused.
        assertNotNull("no signature dialog: " + TestSupport.shownSnackbar(f.window.decorView), sign.findViewById<InkView>(R.id.inkSignature))
        val ink = sign.findViewById<InkView>(R.id.inkSignature)
        // The InkView is given a 600 by 300 size so every point of the stroke falls inside it.
        ink.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        ink.layout(0, 0, 600, 300)
        val t = SystemClock.uptimeMillis()
        // One stroke made of down, move and up events, 30 ms apart.
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200f, 120f, 0))
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400f, 60f, 0))
        sign.findViewById<View>(R.id.tvSubmitSignature).performClick()
        // Waits for a new dialog with the pay-now button, as opposed to the signature dialog.
        TestSupport.waitFor("payment dialog") { latestDialog() !== sign && latestDialog().findViewById<View>(R.id.tvPayNow) != null }
        return latestDialog()
    }

    // ---- jobs ----

    private val KIDS = listOf(Triple("Ama", "05/05/2015", "Female"), Triple("Kojo", "01/03/2024", "Male"))

    @Test
    fun listAddSubmitPayUponArrivalAndShow() {
        val server = TestSupport.loggedIn(children = KIDS)
        val list = openFormsList()
        // No form exists yet, so the empty text shows.
        assertEquals(View.VISIBLE, list.v<View>(R.id.tvNoForms).visibility)
        val form = openAddForm(list)
        fillForm(form)
        val pay = submitAndSign(form)
        // single: this one submission is the only stored form.
        val stored = server.arrivalForms.single()
        assertEquals("P1234567", stored["passport_no"])
        assertEquals("Ghanaian", stored["nationality"])
        assertEquals("No", stored["symptoms"])
        // The first child row got C000 from fillForm.
        assertTrue(stored["child_data"]!!.contains("C000"))
        // Ghanaian: the ECOWAS rate for the parent and Ama, the under-five Kojo free
        assertEquals("$100", pay.findViewById<TextView>(R.id.tvPlanDescriptionAmount).text.toString())
        // Rows laid out with zero height are left out, so three travellers give two priced rows.
        val costs = rows(pay.findViewById(R.id.rvUsers)).filter { it.height > 0 }.map { texts(it) }
        assertEquals(listOf(listOf("Ada Traveller", "US $50"), listOf("Ama", "US $50")), costs)
        // Paying on arrival closes payment with the submitted message, and its OK button starts
        // the dashboard from the form.
        pay.findViewById<View>(R.id.tvPayUponArrival).performClick()
        val finish = latestDialog()
        assertEquals("Your arrival form has been submitted.", finish.findViewById<TextView>(R.id.tvFormSubmittedMessage).text.toString())
        finish.findViewById<View>(R.id.tvFormSubmittedOk).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)

        // back on the list: the form's row opens it, read back from the server
        val show = openShow(openFormsList(), "Ada Traveller (Parent)\nAma\nKojo")
        assertEquals("P1234567", show.v<TextView>(R.id.tvPassportNumber).text.toString())
        assertEquals("Ghana", show.v<TextView>(R.id.tvEmbarkationCountry).text.toString())
        assertEquals("Accra", show.v<TextView>(R.id.tvEmbarkationCity).text.toString())
        assertEquals("Brussels Airlines, SN 251", show.v<TextView>(R.id.tvFlightVesselNumber).text.toString())
    }

    /**
     * Taps the row whose text matches and starts the detail screen it asked for. It then waits for
     * the passport number, which arrives from the server after start.
     */
    private fun openShow(list: AllArrivalFormsActivity, row: String): ShowArrivalFormActivity {
        clickRow(list.v(R.id.rvArrivalForms), row)
        val show = TestSupport.start(shadowOf(list).nextStartedActivityForResult.intent).get() as ShowArrivalFormActivity
        TestSupport.waitFor("form details") { show.v<TextView>(R.id.tvPassportNumber).text.isNotEmpty() }
        return show
    }

    @Test
    fun payNowOpensGatewayWhoseUnpaidAnswerIsDeclined() {
        val server = TestSupport.loggedIn()
        val form = openAddForm(openFormsList())
        fillForm(form, nationality = "American")
        val pay = submitAndSign(form)
        // not ECOWAS: the full rate
        assertEquals("$75", pay.findViewById<TextView>(R.id.tvPlanDescriptionAmount).text.toString())
        pay.findViewById<View>(R.id.tvPayNow).performClick()
        // Pay now opens a dialog holding the gateway WebView.
        val web = latestDialog().findViewById<android.webkit.WebView>(R.id.payment_web)
        // the gateway page as the WebView would get it; its "Pay now" link is where the WebView goes next
        val page = TestSupport.post("api/bill/payment", okhttp3.FormBody.Builder().add("amount", "75").add("uniqueID", "traveller1").build())
        // Takes the first link pointing to transaction/failed and turns &amp; back into &, so the
        // query string reads as the WebView would follow it.
        val link = Regex("href=\"([^\"]*transaction/failed[^\"]*)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        // The WebViewClient is called directly with that link, as if the page had navigated there.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        assertEquals(form.getString(R.string.declined), pay.findViewById<TextView>(R.id.tvPaymentInfoDialog).text.toString())
        // The reference is everything after transaction_id=, so a link ending in transaction_id=T1
        // gives T1.
        val ref = link.substringAfter("transaction_id=")
        assertEquals(ref, pay.findViewById<TextView>(R.id.tvTransactionIdDialog).text.toString())
        // The stored reference is polled because the status update runs in the background. The
        // payment stays Pending because the gateway answered failed.
        TestSupport.waitFor("payment status stored") { server.arrivalForms.single()["payment_reference_id"] == ref }
        assertEquals("Pending", server.arrivalForms.single()["payment_status"])
        // tried again while the server fails the status update: the form stays, with nothing shown
        server.fail("API/arrival_payment.php?update_payment_status")
        pay.findViewById<View>(R.id.tvPayNow).performClick()
        val again = latestDialog().findViewById<android.webkit.WebView>(R.id.payment_web)
        shadowOf(again).webViewClient.shouldOverrideUrlLoading(again, link)
        // The Retrofit client's call factory is the shared OkHttpClient, whose dispatcher shows
        // when no call is left running.
        val http = com.fendalio.libtravel.utils.retrofit.APIClient.getClient().callFactory() as okhttp3.OkHttpClient
        TestSupport.waitFor("status update answered") { http.dispatcher.runningCallsCount() == 0 }
        // Runs the looper so the failed answer's callback is handled before the form is checked.
        TestSupport.idle()
        assertFalse(form.isFinishing)

        // the form shows the reference, checked with the gateway: unpaid, so no receipt
        val show = openShow(openFormsList(), "Ada Traveller")
        assertEquals(ref, show.v<TextView>(R.id.tvPaymentRefrenceNumber).text.toString())
        // A hidden receipt button cannot be polled for, so the looper runs twenty times, 20 ms
        // apart, to let the gateway check finish first.
        repeat(20) { TestSupport.idle(); Thread.sleep(20) }
        assertEquals(View.GONE, show.v<View>(R.id.btViewReceipt).visibility)
    }

    @Test
    fun shownFormReloadsAfterAnEditThatAddsVisitedCountries() {
        val server = TestSupport.loggedIn()
        postForm(server)
        val show = openShow(openFormsList(), "Ada Traveller")
        assertEquals(View.VISIBLE, show.v<View>(R.id.tvNoVisitedCountries).visibility)
        // the edit screen saves a visited country; back on this screen the form is read again
        show.v<View>(R.id.llEdit).performClick()
        // The edit screen is not started. The test posts the saved change itself and then returns
        // RESULT_OK to the detail screen.
        val edit = shadowOf(show).nextStartedActivityForResult.intent
        TestSupport.post("api.php?update_arrival_screening", okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("arrival_id", server.arrivalForms.single()["arrival_id"]!!).addFormDataPart("visited_country_data",
                """[{"visited_country_name":"France","visited_country_arrival_date":"01/01/2021","visited_country_departure_date":"05/01/2021"}]""").build())
        shadowOf(show).receiveResult(edit, Activity.RESULT_OK, null)
        val rv = show.v<RecyclerView>(R.id.rvCityCountryVisited)
        TestSupport.waitFor("visited countries") { (rv.adapter?.itemCount ?: 0) == 1 }
        // Compared as a pair, so one failure shows both visibilities.
        assertEquals(View.VISIBLE to View.GONE, rv.visibility to show.v<View>(R.id.tvNoVisitedCountries).visibility)
    }

    /** A form sent the way the app sends it (only the parts the server needs). */
    private fun postForm(server: StubServer) {
        // The form belongs to the first user with no parent id, the account holder rather than a
        // child; first fails if there is none.
        val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("user_id", server.users.first { it.parentId.isEmpty() }.id).addFormDataPart("passport_no", "P7654321")
            .addFormDataPart("child_data", "[]").build()
        TestSupport.post("API/add_arrival_form.php?arrival_screening", body)
    }

    @Test
    fun formsListAddsOnlyAfterScreeningAndGoesBackToDashboard() {
        val server = TestSupport.loggedIn()
        postForm(server)
        var list = openFormsList()
        assertEquals(1, list.v<RecyclerView>(R.id.rvArrivalForms).adapter!!.itemCount)
        assertEquals(View.GONE, list.v<View>(R.id.tvNoForms).visibility)
        // the last form is not screened yet: no new form
        list.v<View>(R.id.btAddArrivalForm).performClick()
        // A refused add starts nothing.
        assertEquals(null, shadowOf(list).nextStartedActivityForResult)
        assertEquals(list.getString(R.string.arrival_form_not_screened), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // the toolbar's back arrow and Back lead to the dashboard
        list.v<View>(R.id.llBack).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The back arrow and Back each start their own dashboard, read one at a time from the
        // started-activity queue.
        list.onBackPressed()
        assertEquals(DashboardActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        // screenArrival marks the user's form as screened, so a freshly opened list then allows a
        // new form.
        assertNotNull(server.screenArrival("traveller1"))
        list = openFormsList()
        list.v<View>(R.id.btAddArrivalForm).performClick()
        assertEquals(AddArrivalFormActivity::class.java.name, shadowOf(list).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun countriesAreListedOnceWhenTheFormIsOpenedAgain() {
        TestSupport.loggedIn()
        val list = openFormsList()
        // a search that finds no country, left without a pick
        touch(openAddForm(list).v(R.id.tvSelectCountry))
        val d = latestDialog()
        d.findViewById<EditText>(R.id.etSearch).setText("zzz")
        // Waits until the search empties the list, then leaves the dialog without a pick.
        TestSupport.waitFor("no match") { d.findViewById<RecyclerView>(R.id.rvCountry).adapter!!.itemCount == 0 }
        d.dismiss()
        // The same list opens a second form screen.
        touch(openAddForm(list).v(R.id.tvSelectCountry))
        val again = latestDialog()
        again.findViewById<EditText>(R.id.etSearch).setText("Ghana")
        val countries = again.findViewById<RecyclerView>(R.id.rvCountry).adapter!!
        // Waits for the filter to apply, then expects exactly one Ghana; a country list added
        // twice would give 2.
        TestSupport.waitFor("search") { countries.itemCount < 10 }
        assertEquals(1, countries.itemCount)
    }

    /** The package row of the protocol screen showing [name]. */
    private fun packageRow(root: View, name: String): View? =
        if (root.id == R.id.llCustomHotelPriceInfo && texts(root).contains(name)) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { packageRow(g.getChildAt(it), name) } }

    /** Picks a high-risk country; returns the protocol screen it opens. */
    private fun pickHighRisk(f: AddArrivalFormActivity, country: String): Activity {
        // The first three letters are searched. A high-risk pick starts the protocol screen for a
        // result, and its intent is kept for returnTo.
        pick({ touch(f.v(R.id.tvSelectCountry)) }, country.take(3), country)
        hrpIntent = shadowOf(f).nextStartedActivityForResult.intent
        assertEquals(com.fendalio.libtravel.activity.highriskprotocol.HighRiskProtocolActivity::class.java.name, hrpIntent.component!!.className)
        return TestSupport.start(hrpIntent).get()
    }

    /**
     * Set by pickHighRisk; calling returnTo first throws, because this lateinit field is still
     * unset.
     */
    private lateinit var hrpIntent: Intent

    /** Hands the finished protocol screen's result back to the form. */
    private fun returnTo(f: AddArrivalFormActivity, p: Activity) {
        // The protocol screen must have finished itself. Its result code and data are then
        // delivered to the form as the answer to hrpIntent.
        assertTrue(p.isFinishing)
        shadowOf(f).receiveResult(hrpIntent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        TestSupport.idle()
    }

    @Test
    fun highRiskCountryTakesProtocolHotelAndPackage() {
        TestSupport.loggedIn()
        val form = openAddForm(openFormsList())
        fillForm(form, nationality = "American", country = false)

        // backing out of the protocol screen leaves no country chosen
        val back = pickHighRisk(form, "Brazil")
        // After backing out of the protocol screen and returning its result, the country field is
        // empty and submitting is refused for lack of a country.
        back.onBackPressed()
        returnTo(form, back)
        assertEquals("", form.v<TextView>(R.id.tvSelectCountry).text.toString())
        assertEquals(form.getString(R.string.please_select_embarkation_country), TestSupport.snackbar(form) { form.v<View>(R.id.btSubmitArrivalForm).performClick() })

        // accept the protocol, pick a per-person package, then change to a flat-priced one
        val p = pickHighRisk(form, "Brazil")
        // The protocol is accepted and the hotel step opened.
        p.findViewById<View>(R.id.ivAcceptProtocol).performClick()
        p.findViewById<View>(R.id.tvNextProtocol).performClick()
        val hotels = p.findViewById<RecyclerView>(R.id.rvHotels)
        rows(hotels)
        // The second package click replaces the first, so the form ends with the flat-priced
        // package.
        packageRow(hotels, "Family room, per person, 7 nights")!!.performClick()
        rows(hotels)
        packageRow(hotels, "Single room, 7 nights")!!.performClick()
        p.findViewById<View>(R.id.tvSubmitHotelInfo).performClick()
        returnTo(form, p)
        assertEquals("Brazil", form.v<TextView>(R.id.tvSelectCountry).text.toString())
        val hotel = form.v<TextView>(R.id.tvHighRiskProtocolDetail).text.toString()
        // The hotel detail holds the hotel name on its first line and the chosen package on its
        // last.
        assertTrue(hotel, hotel.startsWith("Sinkor Observation Lodge\n") && hotel.endsWith("\nSingle room, 7 nights"))
        // The city list is searched with S for the chosen country.
        pick({ touch(form.v(R.id.tvSelectCity)) }, "S", "São Paulo")
        form.v<View>(R.id.llCovidPayment).performClick()
        latestDialog().findViewById<View>(R.id.tvDismiss).performClick()

        val pay = submitAndSign(form)
        // the full test rate plus the flat package price
        assertEquals("$775", pay.findViewById<TextView>(R.id.tvPlanDescriptionAmount).text.toString())
        assertTrue(pay.findViewById<TextView>(R.id.tvObservationProtocol).text.toString().endsWith("$700"))
    }

    /**
     * A picture as the image picker hands it back. Its URI's path is the file; it is given as a content URI because
     * ImageView.setImageURI cannot decode a file URI under Robolectric's legacy graphics.
     */
    private fun picked(): Intent {
        val f = java.io.File.createTempFile("picked", ".png")
        // The fixed bytes are written to a new temp file that the URI below points at.
        f.writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNgqMzGjoaWBAArUjkBEjAk7QAAAABJRU5ErkJggg=="))
        val uri = android.net.Uri.parse("content://picked" + f.absolutePath)
        // The content resolver opens a fresh stream of that file each time the URI is read.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { f.inputStream() }
        return Intent().setData(uri)
    }

    @Test
    fun addChildFromTheFormGoesToServerAndBackToForm() {
        val server = TestSupport.loggedIn()
        val form = openAddForm(openFormsList())
        form.v<View>(R.id.btnAddChild).performClick()
        // The add-child screen is started for a result, and its intent is kept so the result can
        // be handed back later.
        val addIntent = shadowOf(form).nextStartedActivityForResult.intent
        val add = TestSupport.start(addIntent).get() as com.fendalio.libtravel.activity.arrivalform.addchild.AddChildActivity
        add.v<EditText>(R.id.et_name).setText("Efua")
        add.v<TextView>(R.id.tvChildDateofBirth).text = "02/02/2020"
        add.v<AutoCompleteTextView>(R.id.autoGender).setText(add.getString(R.string.female))
        // no photo yet: refused
        assertEquals(add.getString(R.string.please_select_child_photo), TestSupport.snackbar(add) { add.v<View>(R.id.btn_submit).performClick() })
        add.v<View>(R.id.ivEditChild).performClick()
        // Hands a picked image to the screen as the answer to the photo request it made.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked())
        add.v<View>(R.id.btn_submit).performClick()
        // The screen finishes only after a successful submit, so this wait comes before the server
        // is read.
        TestSupport.waitFor("child added") { add.isFinishing }
        // The new child is the only user with a parent id; single fails if there are none or
        // several.
        val child = server.users.single { it.parentId.isNotEmpty() }
        assertEquals("Efua" to "02/02/2020", child.name to child.dob)

        shadowOf(form).receiveResult(addIntent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        TestSupport.idle()
        // With a child on the account the children selection shows, and the new child's row must
        // be present to be tapped.
        assertEquals(View.VISIBLE, form.v<View>(R.id.llSelectChildren).visibility)
        clickRow(form.v(R.id.rvChildTravelling), "Efua")
    }

    @Test
    fun editFormFillsStoredValuesAndSavesChange() {
        val server = TestSupport.loggedIn()
        val form = openAddForm(openFormsList())
        fillForm(form)
        submitAndSign(form).findViewById<View>(R.id.tvPayUponArrival).performClick()

        val show = openShow(openFormsList(), "Ada Traveller")
        show.v<View>(R.id.llEdit).performClick()
        val editIntent = shadowOf(show).nextStartedActivityForResult.intent
        // The edit path marks the intent isUpdate yes.
        assertEquals("yes", editIntent.getStringExtra("isUpdate"))
        val edit = TestSupport.start(editIntent).get() as AddArrivalFormActivity
        // Waits for the stored answers to load before reading the fields.
        TestSupport.waitFor("stored values") { edit.v<TextView>(R.id.etOccupation).text.isNotEmpty() }
        assertEquals("P1234567", edit.v<TextView>(R.id.etPassportNbr).text.toString())
        assertEquals("Ghanaian", edit.v<TextView>(R.id.autoNationality).text.toString())
        assertEquals("Ghana", edit.v<TextView>(R.id.tvSelectCountry).text.toString())
        assertEquals("Accra", edit.v<TextView>(R.id.tvSelectCity).text.toString())
        assertEquals("770123456", edit.v<TextView>(R.id.etContactLiberiaNbr).text.toString())
        edit.v<EditText>(R.id.etOccupation).setText("Teacher")
        // The re-entry passport field is typed again before submitting.
        edit.v<EditText>(R.id.etReenterPassportNbr).setText("P1234567")
        // the testing consent is asked again, with the cost preview
        edit.v<View>(R.id.llCovidPayment).performClick()
        latestDialog().findViewById<View>(R.id.tvDismiss).performClick()
        val pay = submitAndSign(edit)
        // single: the edit changed the one stored form instead of adding another.
        assertEquals("Teacher", server.arrivalForms.single()["occupation"])
        pay.findViewById<View>(R.id.tvPayUponArrival).performClick()
        val again = openShow(openFormsList(), "Ada Traveller")
        assertEquals("Teacher", again.v<TextView>(R.id.tvOccupation).text.toString())
    }

    /** Chooses the gallery in the image-source dialog and hands back a picture. */
    private fun pickImage(a: Activity) {
        val source = latestDialog() as androidx.appcompat.app.AlertDialog
        // Clicks list item 1 and runs the looper so the picker request is recorded before the
        // result is handed back.
        source.listView.performItemClick(null, 1, 1L)
        TestSupport.idle()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked())
        TestSupport.idle()
    }

    /**
     * Formats today plus offset days of 86,400,000 ms each; the Long literal keeps the product
     * from overflowing Int. For example, day(-10) is ten days ago.
     */
    private fun day(offset: Int) = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US)
        .format(java.util.Date(System.currentTimeMillis() + offset * 86_400_000L))

    @Test
    fun everySectionIsSentAndReadBack() {
        val server = TestSupport.loggedIn()
        // Camera and storage permissions are granted up front so picking a report or certificate
        // does not stop at a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An earlier form, then screened, so the add button opens a new one; the new form is then
        // the last one stored.
        postForm(server)
        server.screenArrival("traveller1")
        // The case id the server holds for the first user, used after a wrong one is refused.
        val caseId = server.users.first().caseId
        val f = openAddForm(openFormsList())
        fillForm(f, passport = "P7654321")
        f.v<View>(R.id.llTransitYes).performClick()
        f.v<EditText>(R.id.etTransitCityCountry).setText("Brussels, Belgium")
        // countries visited in the last 14 days: two added, the first removed
        for (c in listOf("Belgium", "France")) {
            f.v<View>(R.id.llAddcountry).performClick()
            val d = latestDialog()
            d.findViewById<TextView>(R.id.etCountryName).text = c
            // Arrival ten days ago and departure nine days ago, inside the last 14 days.
            d.findViewById<TextView>(R.id.etArrivalDate).text = day(-10)
            d.findViewById<TextView>(R.id.etDepartureDate).text = day(-9)
            d.findViewById<View>(R.id.tvAddCountryOk).performClick()
            assertFalse(d.isShowing)
        }
        // The Belgium row's close button removes it, leaving France.
        rows(f.v(R.id.rvCityCountryVisited)).first { "Belgium" in texts(it) }.findViewById<View>(R.id.llClose).performClick()
        assertEquals(1, f.v<RecyclerView>(R.id.rvCityCountryVisited).adapter!!.itemCount)
        // symptoms: "None of the Above" clears the others
        f.v<View>(R.id.llSymptomYes).performClick()
        clickRow(f.v(R.id.rvSymptomChecker), "Fever")
        clickRow(f.v(R.id.rvSymptomChecker), "None of the Above")
        // tested in Liberia before, with a case id the server checks
        f.v<View>(R.id.rlTestedBeforeYes).performClick()
        f.v<View>(R.id.rlCaseIdYes).performClick()
        assertEquals(View.VISIBLE, f.v<View>(R.id.llInputCaseId).visibility)
        // A case id the server does not hold, so the refusal is seen before the real one is used.
        f.v<EditText>(R.id.etCaseId).setText("LIB-999999")
        // exempt traveller: the COVID report uploaded
        f.v<View>(R.id.llExemptTravelerYes).performClick()
        val report = rows(f.v(R.id.rvCovidResult)).first()
        // The test date is two days ago; uploading opens the image-source dialog.
        report.findViewById<EditText>(R.id.etDateTest).setText(day(-2))
        report.findViewById<View>(R.id.tvUploadReport).performClick()
        pickImage(f)
        // Polled until the report row shows its uploaded mark.
        TestSupport.waitFor("report uploaded") { server.users.isNotEmpty() && rows(f.v(R.id.rvCovidResult)).first().findViewById<View>(R.id.tvUplaoded).visibility == View.VISIBLE }
        // vaccinated, with the certificate; yellow fever
        f.v<View>(R.id.rlVacinatedYes).performClick()
        f.v<EditText>(R.id.etVaccinateKind).setText("Pfizer")
        f.v<EditText>(R.id.etVacinateCountryName).setText("Ghana")
        f.v<TextView>(R.id.etVacinateDate).text = "01/06/2021"
        f.v<View>(R.id.rlUploadVaccine).performClick()
        pickImage(f)
        f.v<View>(R.id.rlYvacinatedYes).performClick()
        // the health-convention details the server's settings ask for
        f.v<View>(R.id.rlConventionYes).performClick()
        // Choosing yes opens the convention dialog, which is filled field by field; submitting it
        // must close it.
        val c = latestDialog()
        listOf(R.id.etConventionPhysicianName to "Dr Mensah", R.id.etConventionEmailAddress to "mensah@clinic.example",
            R.id.etConventionPhysicianContactNumber to "231770000009", R.id.etConventionMedicationsAllergies to "None",
            R.id.etConventionFoodAllerg to "Peanuts", R.id.etConventionOtherAllerg to "None", R.id.etConventionCurrentMedications to "Aspirin",
        ).forEach { (id, t) -> c.findViewById<EditText>(id).setText(t) }
        c.findViewById<View>(R.id.btSubmitConvention).performClick()
        assertFalse(c.isShowing)

        f.v<View>(R.id.btSubmitArrivalForm).performClick()
        // Submitting sends the wrong case id for checking, and the refusal comes as an alert
        // dialog.
        TestSupport.waitFor("case id refused") { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("This case ID does not match our records.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        f.v<EditText>(R.id.etCaseId).setText(caseId)
        // With the stored case id the form goes through, and paying on arrival finishes it.
        submitAndSign(f).findViewById<View>(R.id.tvPayUponArrival).performClick()

        // last, because the form posted at the start of this test comes first.
        val stored = server.arrivalForms.last()
        assertEquals("Brussels, Belgium", stored["transit_country"])
        // Only France is sent, because Belgium was removed.
        assertTrue(stored["visited_country_data"]!!.contains("France") && !stored["visited_country_data"]!!.contains("Belgium"))
        // None of the Above cleared Fever, so symptoms is No.
        assertEquals("No", stored["symptoms"])
        assertEquals(caseId, stored["case_id"])
        assertEquals("1", stored["is_exempt_traveler"])
        assertTrue(stored["parent_covid_image"]!!.isNotEmpty())
        assertEquals("Pfizer" to "1", stored["vaccine_name"] to stored["yellow_fever"])
        assertEquals("Dr Mensah", stored["physician_name"])

        val show = openShow(openFormsList(), "Ada Traveller")
        assertEquals("P7654321", show.v<TextView>(R.id.tvPassportNumber).text.toString())
        assertEquals(caseId, show.v<TextView>(R.id.tvCaseId).text.toString())
        assertEquals("Brussels, Belgium", show.v<TextView>(R.id.tvTransitCityCountry).text.toString())
        // Tapping the certificate value opens it in a zoomable dialog.
        show.v<View>(R.id.tvVaccineCertificateValue).performClick()
        assertNotNull(latestDialog().findViewById<View>(R.id.reportZoomageView))
    }
}
