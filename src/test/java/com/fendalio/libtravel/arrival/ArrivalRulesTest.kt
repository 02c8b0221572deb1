/*
 * Checks the arrival-form validation helpers and the test-cost preview. Each check gets one valid
 * input, then copies of it with a single field broken, and must name that field in its snackbar.
 * The helper checks run on one AddChildActivity whose submit button serves as their view. The cost
 * test builds a fresh AddArrivalFormActivity for each nationality so every preview reads the stub
 * server's current payment settings.
 */
package com.fendalio.libtravel.arrival

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.TestSupport
import com.fendalio.libtravel.activity.arrivalform.AddArrivalFormActivity
import com.fendalio.libtravel.activity.arrivalform.addchild.AddChildActivity
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.checkHealthFormConventionValidations
import com.fendalio.libtravel.utils.checkVaccinateValidations
import com.fendalio.libtravel.utils.isAgeLessThan5Years
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The rules the arrival-form jobs rest on: each check passes good input and catches one mistake at a time. */
@RunWith(RobolectricTestRunner::class)
class ArrivalRulesTest {

    /**
     * Built lazily and set up once per test instance, so every check in a test shares the same
     * activity and its string resources.
     */
    private val host: Activity by lazy { Robolectric.buildActivity(AddChildActivity::class.java).setup().get() }
    /**
     * Looked up on each access; it fills the View parameter that every Alert check takes.
     */
    private val view: View get() = host.findViewById(R.id.btn_submit)

    /**
     * Expected messages are resolved through the app's own resources, so the assertions follow the
     * strings the checks show.
     */
    private fun str(id: Int) = host.getString(id)

    /** Runs [check] on [input]; returns whether it passed and the snackbar it showed. */
    private fun <T> run(check: (T) -> Boolean, input: T): Pair<Boolean, String?> {
        // Stays false unless the check returns true inside the block.
        var passed = false
        // The check runs inside TestSupport.snackbar, which yields the text shown; catches expects
        // null for a passing input.
        val shown = TestSupport.snackbar(host) { passed = check(input) }
        return passed to shown
    }

    /**
     * Shifts today by days and then by years, so day(-1, years = -12) is yesterday's date twelve
     * years back.
     */
    private fun day(offsetDays: Int = 0, years: Int = 0): String = Calendar.getInstance().run {
        add(Calendar.DATE, offsetDays); add(Calendar.YEAR, years)
        // Locale.US keeps the dd/MM/yyyy output in ASCII digits whatever the default locale is.
        SimpleDateFormat("dd/MM/yyyy", Locale.US).format(time)
    }

    /** [check] passes [ok] and, for each (mistake, message), fails with that message. */
    private fun <T> catches(check: (T) -> Boolean, ok: T, vararg mistakes: Pair<T, String>) {
        // The good input must pass and show nothing.
        assertEquals(true to null, run(check, ok))
        // Each mistake changes one field from the good input, so the expected message pins down
        // the one rule that catches it.
        mistakes.forEach { (input, message) -> assertEquals(false to message, run(check, input)) }
    }

    /**
     * The defaults form a valid submission. Each mistake copies it with one field changed, and
     * checkForm fixes every field not listed here.
     */
    private data class Form(
        val passport: String = "P1234567", val nationality: String = "Ghanaian", val liberia: String = "770123456",
        val kinPhone: String = "240000001", val countryId: String = "288", val travel: String = "10/01/2021",
        val transitMissing: Boolean = false, val symptomsMissing: Boolean = false, val childPassportMissing: Boolean = false,
        val tested: Boolean = true, val exempt: String = "0", val reports: List<UploadCovidReportModel> = emptyList(),
        val caseIdAnswered: Boolean = false, val caseId: String = "",
    )

    /**
     * The arguments are positional and follow the order of checkAddFormvalidations' parameters.
     * The report list is copied into a new ArrayList on each call.
     */
    private fun checkForm(f: Form) = Alert.checkAddFormvalidations(
        view, host, f.passport, f.nationality, f.liberia, "240111222", "Engineer", "Broad Street", "Kofi", "Brother", f.kinPhone,
        f.countryId, "2881", f.travel, "SN 251", "14C", f.transitMissing, f.symptomsMissing, f.childPassportMissing, f.tested,
        f.exempt, ArrayList(f.reports), f.caseIdAnswered, f.caseIdAnswered, f.caseId,
    )

    @Test
    fun addFormValidationsCatchEachMistake() {
        /**
         * The report's third argument is empty, so it has no uploaded image and an exempt
         * traveller with it fails.
         */
        val noReport = UploadCovidReportModel("7", "Ama", "", "", "", true)
        /**
         * An unpadded passport with a dot, a four-digit phone number and a day that February does
         * not have are each rejected by the rule they break.
         */
        catches(::checkForm, Form(),
            Form(passport = "P12.34") to str(R.string.please_enter_valid_passport_number),
            Form(nationality = "") to str(R.string.please_enter_your_nationality),
            Form(liberia = "7701") to str(R.string.mobile_number_length),
            Form(kinPhone = "") to str(R.string.please_enter_next_kin_phone),
            Form(countryId = "") to str(R.string.please_select_embarkation_country),
            Form(travel = "31/02/2021") to str(R.string.please_enter_valid_embarkation_date),
            Form(transitMissing = true) to str(R.string.please_enter_city_country_name_where_transited),
            Form(caseIdAnswered = true) to str(R.string.please_enter_case_id),
            Form(symptomsMissing = true) to str(R.string.please_select_symptoms),
            Form(childPassportMissing = true) to str(R.string.please_enter_passport_number_of_all_children),
            Form(tested = false) to str(R.string.please_check_subjected_to_covid_testing_at_the_airport),
            Form(exempt = "1", reports = listOf(noReport)) to str(R.string.please_upload_covid_report_for) + "Ama",
        )
        // an exempt traveller with every report uploaded needs no airport test
        assertEquals(true, checkForm(Form(exempt = "1", tested = false, reports = listOf(UploadCovidReportModel("7", "Ama", "http://r/1.png", "", "", true)))))
    }

    /**
     * Covers the visited-country check (name, arrival date, departure date) and the child check
     * (name, birth date, fixed gender, photo flag).
     */
    @Test
    fun visitedCountryAndChildValidationsCatchEachMistake() {
        val country = { d: Triple<String, String, String> -> Alert.checkAddcountryValidations(view, host, d.first, d.second, d.third) }
        // An arrival ten days back is inside the 14-day window, while fifteen days back is
        // reported as too early.
        catches(country, Triple("Ghana", day(-10), day(-3)),
            Triple("", day(-10), day(-3)) to str(R.string.please_enter_country_name),
            Triple("Ghana", day(-15), day(-3)) to str(R.string.arrival_date_should_not_be_before_last_14_days),
            Triple("Ghana", "1/2/2021", day(-3)) to str(R.string.please_enter_valid_date_of_arrival),
        )
        val child = { c: Triple<String, String, Boolean> -> Alert.checkAddChildValidations(view, host, c.first, c.second, "Female", c.third) }
        // A birth date exactly twelve years back passes, while one day earlier fails the age
        // limit.
        catches(child, Triple("Ama", day(years = -12), true),
            Triple("Ama", day(years = -12), false) to str(R.string.please_select_child_photo),
            Triple("", day(-1), true) to str(R.string.please_enter_child_name),
            Triple("Ama", day(-1, years = -12), true) to str(R.string.child_between_this_age_limit_is_allowed),
            Triple("Ama", day(1), true) to str(R.string.please_enter_valid_dob),
        )
    }

    @Test
    fun vaccinationConventionAndUnderFiveRules() {
        // The first element is parsed to the vaccinated flag, and the other four fill the vaccine
        // fields.
        val vaccine = { v: List<String> -> checkVaccinateValidations(view, host, v[0].toInt(), v[1], v[2], v[3], v[4]) }
        catches(vaccine, listOf("1", "Pfizer", "Ghana", "01/06/2021", "/tmp/cert.png"),
            listOf("1", "", "Ghana", "01/06/2021", "/tmp/cert.png") to str(R.string.please_enter_vaccine_name),
            listOf("1", "Pfizer", "Ghana", "01/06/2021", "") to str(R.string.please_upload_vaccine_certificate),
        )
        // With the flag at 0, the empty name, country, date and certificate are all accepted.
        assertEquals("not vaccinated: nothing asked", true, vaccine(listOf("0", "", "", "", "")))

        // Index 1 is the email and index 4 the food allergies; the other five values stay valid in
        // every copy.
        val convention = { c: List<String> -> checkHealthFormConventionValidations(view, host, c[0], c[1], c[2], c[3], c[4], c[5], c[6]) }
        val good = listOf("Dr Mensah", "mensah@clinic.example", "231770000009", "None", "Peanuts", "None", "Aspirin")
        catches(convention, good,
            good.toMutableList().also { it[1] = "mensah.clinic" } to str(R.string.please_enter_valid_email),
            good.toMutableList().also { it[4] = "" } to str(R.string.please_enter_food_allergies),
        )

        // The boundary: a birth date exactly five years back still counts as under five.
        assertEquals(true, isAgeLessThan5Years(day(years = -5)))
        // Two days past the fifth birthday is no longer under five.
        assertEquals(false, isAgeLessThan5Years(day(-2, years = -5)))
    }

    /**
     * Under the stub's settings a Ghanaian nationality gets the $50 rate and an American the $75
     * rate. Once the ECOWAS list is empty, every nationality gets $75.
     */
    @Test
    fun testCostTakesEcowasRateAndFullRateWhenEcowasListIsEmpty() {
        fun previewTotal(nationality: String): String {
            // the nationality lists are app-wide: wait for this screen's own answer, not an earlier one
            com.fendalio.libtravel.utils.nationalityModelListFull.clear()
            // With isUpdate set to "No", the screen opens as a new form.
            val f = Robolectric.buildActivity(AddArrivalFormActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AddArrivalFormActivity::class.java).putExtra("isUpdate", "No")).setup().get()
            // Both conditions must hold before the picker is used: the nationality list has
            // arrived and the convention section has been shown.
            TestSupport.waitFor("settings") { com.fendalio.libtravel.utils.nationalityModelListFull.isNotEmpty() &&
                f.findViewById<View>(R.id.llConventionMeet).visibility == View.VISIBLE }
            f.findViewById<View>(R.id.autoNationality).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<EditText>(R.id.etSearch).setText(nationality)
            val rv = d.findViewById<RecyclerView>(R.id.rvCountry)
            // The search text filters the picker, and the test waits until exactly one country
            // matches.
            TestSupport.waitFor("nationality") { rv.adapter!!.itemCount == 1 }
            // The dialog's list is measured and laid out by hand so that its single row exists as
            // child 0 before the tap.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
            rv.getChildAt(0).performClick()
            // Tapping the payment row opens the dialog whose amount label shows the total for the
            // chosen nationality.
            f.findViewById<View>(R.id.llCovidPayment).performClick()
            return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPlanDescriptionAmount).text.toString()
        }
        // The returned stub server is kept so its payment settings can be changed between
        // previews.
        val server = TestSupport.loggedIn()
        assertEquals("$50", previewTotal("Ghanaian"))
        assertEquals("$75", previewTotal("American"))
        // Adding an empty ecowas_countries array leaves no nationality on the ECOWAS list.
        server.editPaymentSettings { it.add("ecowas_countries", com.google.gson.JsonArray()) }
        assertEquals("$75", previewTotal("Ghanaian"))
    }
}
