/*
 * Runs a full health-form journey against the stub server. An exempt traveller's form with an
 * uploaded COVID report is posted first, and a health form is then recorded for the same
 * traveller. The test walks from the dashboard to the form's details, then checks that the report
 * opens in a zoomable dialog and closes again. Finally the health-forms button leads to a list
 * card and to a detail screen with every medication.
 */
package com.fendalio.libtravel.arrival

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.activity.arrivalform.AllArrivalFormsActivity
import com.fendalio.libtravel.activity.arrivalform.HealthFormListActivity
import com.fendalio.libtravel.activity.arrivalform.ShowArrivalFormActivity
import com.fendalio.libtravel.activity.arrivalform.healthForm.HealthFormListDetailActivity
import com.jsibbold.zoomage.ZoomageView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.HealthForm
import stubs.server.Medication
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HealthFormsTest {

    // ---- helpers ----

    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()

    /**
     * These PNG bytes are the file part of the report upload. They are decoded once per test
     * instance.
     */
    private val PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNgqMzGjoaWBAArUjkBEjAk7QAAAABJRU5ErkJggg==")

    /** An exempt traveller's form with an uploaded COVID report, sent as the app sends it (the parts the server needs). */
    private fun postExemptForm(server: StubServer) {
        // The form goes to the first user with an empty parentId.
        val userId = server.users.first { it.parentId.isEmpty() }.id
        // The upload must come first: its JSON reply carries the image name that the arrival form
        // refers to.
        val upload = TestSupport.post("api.php?upload_covid_report", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("user_id", userId).addFormDataPart("covid_test_date", "14/12/2026")
            .addFormDataPart("user_report_image", "report.png", PNG.toRequestBody("image/png".toMediaType())).build())
        // The double-bang fails the test at once if the reply has no image name.
        val report = Regex("\"covid_report_image_name\":\"([^\"]+)\"").find(upload)!!.groupValues[1]
        // With child_data as an empty array and is_exempt_traveler set to 1, the parent's report
        // is the only COVID record on the form.
        TestSupport.post("API/add_arrival_form.php?arrival_screening", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("user_id", userId).addFormDataPart("passport_no", "P7654321").addFormDataPart("child_data", "[]")
            .addFormDataPart("is_exempt_traveler", "1").addFormDataPart("parent_covid_image", report)
            .addFormDataPart("parent_covid_date", "14/12/2026").build())
    }

    /** Dashboard → Home's arrival-form tool → the forms list → the form's row → its details, loaded. */
    private fun openShow(): ShowArrivalFormActivity {
        val dash = TestSupport.start(Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)).get()
        // Dismissing the first-run overlay lets Home load its tools list.
        dash.v<View>(R.id.btGotIt).performClick()
        // The tools list is absent until Home is inflated, so the wait is for the view itself.
        TestSupport.waitFor("home tools") { dash.findViewById<View>(R.id.rvTools) != null }
        clickRow(dash.v(R.id.rvTools), "Arrival Form")
        // The dashboard's last started intent is launched by hand as the forms list.
        val list = TestSupport.start(shadowOf(dash).nextStartedActivity).get() as AllArrivalFormsActivity
        // Each read pops one queued intent. The loop drains whatever the list started for a result
        // while opening, so the next read is the one from the row tap.
        while (shadowOf(list).nextStartedActivityForResult != null) Unit
        clickRow(list.v(R.id.rvArrivalForms), "Ada Traveller")
        val show = TestSupport.start(shadowOf(list).nextStartedActivityForResult.intent).get() as ShowArrivalFormActivity
        // The passport number is filled only after the details have loaded.
        TestSupport.waitFor("form details") { text(show, R.id.tvPassportNumber).isNotEmpty() }
        return show
    }

    // ---- jobs ----

    @Test
    fun recordedHealthFormOpensFromShowScreenAndReportOpensZoomed() {
        val server = TestSupport.loggedIn()
        postExemptForm(server)
        // Only pain level, lung sound and two medications are given here. The other values
        // asserted below come from the stub server.
        server.addHealthForm("traveller1", HealthForm(painLevel = "6", lungSound = "Wheezing",
            medications = listOf(Medication("Paracetamol", "1 g", "Oral"), Medication("Ceftriaxone", "1 g", "Intravenous"))))
        val show = openShow()

        // the COVID report row opens the report in the zoomable dialog
        val report = rows(show.v(R.id.rvUserCovidRecord)).single()
        assertEquals(listOf("Ada Traveller", "14/12/2026"), texts(report).take(2))
        report.findViewById<View>(R.id.tvCReportImage).performClick()
        val zoom = ShadowDialog.getLatestDialog()
        assertTrue(zoom.isShowing)
        val image = zoom.findViewById<ZoomageView>(R.id.reportZoomageView)
        // The report image loads asynchronously into the ZoomageView.
        TestSupport.waitFor("report image") { image.drawable != null }
        zoom.findViewById<View>(R.id.ivCloseDialog).performClick()
        assertTrue(!zoom.isShowing)

        // the health forms button → the list → the form's details
        val button = show.v<View>(R.id.btnHealthForms)
        // The button is visible because a health form exists for this traveller.
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val list = TestSupport.start(shadowOf(show).nextStartedActivity).get() as HealthFormListActivity
        // The recorded health form produces exactly one card.
        val card = rows(list.v(R.id.rvHealthFormList)).single()
        // Each label is followed by its value. Consciousness and bowel sound were not set above.
        assertEquals(listOf("Pain level", "6", "Level of consciousness", "Alert", "Lung sound", "Wheezing", "Bowel sound", "Normal"), texts(card))
        card.performClick()
        val detail = TestSupport.start(shadowOf(list).nextStartedActivity).get() as HealthFormListDetailActivity
        assertEquals("Wheezing", text(detail, R.id.tvLungSoundValue))
        assertEquals("500 ml", text(detail, R.id.tvNormalSalineAmountInfusedValue))
        assertEquals("Mild dehydration after the flight; fluids given.", text(detail, R.id.tvNotesTitleDetailValue))
        assertEquals("Dr Grace Kollie", text(detail, R.id.tvClinicianNameValue))
        assertEquals("g.kollie@health.example", text(detail, R.id.tvClinicianEmailValue))
        // Empty text views are dropped, leaving each medication row as name, dose and route in the
        // order they were posted.
        val meds = rows(detail.v(R.id.rvMedicationAdministrated)).map { texts(it).filter(String::isNotEmpty) }
        assertEquals(listOf(listOf("Paracetamol", "1 g", "Oral"), listOf("Ceftriaxone", "1 g", "Intravenous")), meds)
    }
}
