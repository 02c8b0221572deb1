// Stand-in for the app's servers, run in-process on 127.0.0.1: the app server (api.php, API/*.php,
// apiSurveyors.php, getGraph.php, /uploads/), the COVID figures services (v2/countries,
// country/<name>) and the payment gateway (api/bill/payment, api/bill/transtatus, transaction/...).
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

class StubServer private constructor(val port: Int, private val http: HttpServer) {

    val baseUrl: String = "http://127.0.0.1:$port/"

    internal var state = State()

    /** api.php, API/<script>.php and apiSurveyors.php actions, keyed "<script>?<action>". */
    private val actions: Map<String, (Req) -> Resp> = mapOf(
        // accounts and profile (AccountActions.kt)
        "api.php?signup" to { r: Req -> signUp(r) },
        "api.php?login" to { r: Req -> login(r) },
        "api.php?check_user_id" to { r: Req -> checkUserId(r) },
        "api.php?check_user" to { r: Req -> checkUser(r) },
        "api.php?check_user_passport_or_user_id" to { r: Req -> checkUserPassportOrUserId(r) },
        "api.php?save_password" to { r: Req -> savePassword(r) },
        "api.php?update_phone" to { r: Req -> updatePhone(r) },
        "api.php?update_passport" to { r: Req -> updatePassport(r) },
        "api.php?add_remove_token" to { r: Req -> addRemoveToken(r) },
        "api.php?welcome_message" to { r: Req -> welcomeMessage(r) },
        "api.php?contact_us" to { r: Req -> contactUs(r) },
        "API/user_details.php?reset_password" to { r: Req -> resetPassword(r) },
        "API/user_details.php?check_phone" to { r: Req -> checkPhone(r) },
        "API/user_details.php?update_user_image" to { r: Req -> updateUserImage(r) },
        "API/add_arrival_form.php?add_more_child" to { r: Req -> addChild(r) },
        // reference data (ReferenceActions.kt)
        "api.php?" to { r: Req -> policies(r) },
        "api.php?intro_screens" to { r: Req -> reference(r, "Intro Screens", "intro_screens") },
        "api.php?dashboard_icons" to { r: Req -> reference(r, "Dashboard", "dashboard") },
        "api.php?contact" to { r: Req -> reference(r, "Contact", "contacts") },
        "api.php?latest_advice" to { r: Req -> reference(r, "Latest Advice", "latest_advice") },
        "api.php?get_all_nationality" to { r: Req -> reference(r, "Get All Nationality", "nationalities") },
        "api.php?get_flights_data" to { r: Req -> reference(r, "Flights", "flights") },
        "api.php?get_countries" to { r: Req -> countries(r) },
        "api.php?get_cities" to { r: Req -> cities(r) },
        "api.php?payment_setting" to { r: Req ->
            Resp.json(obj("Payment status" to Data.objectOf("payment_settings", r.base).also { s -> state.paymentSettingsEdits.forEach { it(s) } }))
        },
        "api.php?get_notifications" to { r: Req -> notifications(r) },
        "API/observation_facility.php?get_facilities" to { r: Req ->
            Resp.json(obj("Observation_facility" to obj("facilities" to Data.load("facilities", r.base))))
        },
        // arrival and immigration forms, payments, certificates (FormActions.kt)
        "API/add_arrival_form.php?arrival_screening" to { r: Req -> addArrivalForm(r) },
        "api.php?update_arrival_screening" to { r: Req -> updateArrivalForm(r) },
        "api.php?get_user_all_arriving_screening" to { r: Req -> allArrivalForms(r) },
        "api.php?get_arrival_screening" to { r: Req -> arrivalForm(r) },
        "api.php?upload_covid_report" to { r: Req -> uploadCovidReport(r) },
        "API/case_id_validation.php?validate_case_id" to { r: Req -> validateCaseId(r) },
        "API/arrival_payment.php?update_payment_status" to { r: Req -> updatePaymentStatus(r) },
        "api.php?payment_notification" to { r: Req -> paymentNotification(r) },
        "api.php?save_immigration_data" to { r: Req -> saveImmigrationForm(r, update = false) },
        "api.php?update_immigration_data" to { r: Req -> saveImmigrationForm(r, update = true) },
        "api.php?get_immigration_data" to { r: Req -> immigrationForm(r) },
        "API/vaccination_certificates.php?get_covid_result" to { r: Req -> certificates(r) },
        "api.php?get_letter" to { r: Req -> letter(r) },
        // quarantine, questionnaires, reports (HealthActions.kt)
        "api.php?home_quarantine_request" to { r: Req -> homeQuarantineRequest(r) },
        "api.php?check_home_quarantine_status" to { r: Req -> homeQuarantineStatus(r) },
        "api.php?questionnaires" to { r: Req -> Resp.json(obj("Questionnaires" to questionnaire(r.base, "incoming"))) },
        "api.php?resident_questionnaires" to { r: Req -> Resp.json(obj("Questionnaires" to questionnaire(r.base, "resident"))) },
        "api.php?questionnaire_confirmation" to { r: Req ->
            Resp.json(obj("Questionnaire Confirmation" to questionnaire(r.base, "incoming_confirmation")))
        },
        "api.php?resident_questionnaire_confirmation" to { r: Req ->
            Resp.json(obj("Resident Questionnaire Confirmation" to questionnaire(r.base, "resident_confirmation")))
        },
        "api.php?submit_answers" to { r: Req -> submitAnswers(r, "incoming") },
        "api.php?submit_resident_answers" to { r: Req -> submitAnswers(r, "resident") },
        "api.php?check_assessment" to { r: Req -> checkAssessment(r, "incoming") },
        "api.php?check_resident_assessment" to { r: Req -> checkAssessment(r, "resident") },
        "api.php?reports" to { r: Req -> reports(r) },
        "API/user_temperature.php?get_user_temperature" to { r: Req -> userTemperatures(r) },
        "API/mct_local_question.php?submit_local_answers" to { r: Req -> submitLocalAnswers(r) },
        // NPHIL school surveys (SurveyActions.kt)
        "apiSurveyors.php?login" to { r: Req -> surveyorLogin(r) },
        "apiSurveyors.php?get_counties" to { r: Req -> counties(r) },
        "apiSurveyors.php?get_districts" to { r: Req -> districts(r) },
        "apiSurveyors.php?get_school_type" to { r: Req -> schoolTypes(r) },
        "apiSurveyors.php?get_school_data" to { r: Req -> schools(r) },
        "apiSurveyors.php?get_questions" to { r: Req -> Resp.json(obj("Get Questions" to Data.objectOf("nphil", r.base).get("questions"))) },
        "apiSurveyors.php?submit_survey" to { r: Req -> submitSurvey(r) },
        "apiSurveyors.php?get_submitted_surveys" to { r: Req -> submittedSurveys(r) },
    )

    private fun route(r: Req): Resp = state.failing[if (r.path.endsWith(".php")) "${r.path}?${r.action}" else r.path] ?: when {
        r.path.endsWith(".php") && r.path != "getGraph.php" ->
            actions["${r.path}?${r.action}"]?.invoke(r)
                ?: Resp.json(obj("error" to "true", "message" to "Unknown action '${r.action}' on ${r.path}"), 404)
        r.path == "getGraph.php" -> graphPage(r)
        r.path == "v2/countries" || r.path.startsWith("v2/countries/") -> covidCountries(r)
        r.path.startsWith("country/") -> covidDayWise(r)
        r.path == "api/bill/payment" -> paymentPage(r)
        r.path == "api/bill/transtatus" -> transactionStatus(r)
        r.path.startsWith("transaction/") -> transactionPage(r)
        r.path.startsWith("uploads/") -> state.uploads[r.path.removePrefix("uploads/")]
            ?.let { Resp(200, typeOf(it.fileName), it.bytes) } ?: Resp.html(page("Not found", "<p>No such file</p>"), 404)
        r.path.startsWith("static/") -> Resp(200, "image/png", PLACEHOLDER_PNG)
        else -> Resp.html(page("Not found", "<p>Not found: ${esc(r.path)}</p>"), 404)
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val r = parseRequest(ex)
            synchronized(this) { route(r) }
        } catch (e: Exception) {
            Resp.json(obj("error" to "true", "message" to "Stand-in server error: $e"), 500)
        }
        ex.responseHeaders.add("Content-Type", resp.contentType)
        ex.sendResponseHeaders(resp.status, if (resp.body.isEmpty()) -1L else resp.body.size.toLong())
        ex.responseBody.use { it.write(resp.body) }
    }

    // ---- control ----

    /**
     * From now on answers [call] ("<script>?<action>" as in the table above, or a bare path such as "v2/countries")
     * with [status] and [body], as a server that fails or sends another shape would; until reset().
     */
    fun fail(call: String, status: Int = 500, body: String = "") = synchronized(this) {
        state.failing[call] = Resp(status, "application/json; charset=utf-8", body.toByteArray())
    }

    /** Forgets everything sent so far; only the reference data remains. */
    fun reset() = synchronized(this) { state = State() }

    fun stop() {
        synchronized(running) {
            running.remove(port)
            val props = System.getProperties()
            if (props[globalKey(port)] === http) props.remove(globalKey(port))
        }
        http.stop(0)
    }

    // ---- read accessors for tests ----

    val users: List<User> get() = synchronized(this) { state.users.toList() }
    val contactMessages: List<Map<String, String>> get() = synchronized(this) { state.contactMessages.toList() }
    val tokens: List<Map<String, String>> get() = synchronized(this) { state.tokens.toList() }
    val arrivalForms: List<Map<String, String>> get() = synchronized(this) { state.arrivalForms.map { it.fields + ("arrival_id" to it.id) } }
    val surveys: List<Map<String, String>> get() = synchronized(this) { state.surveys.map { it.fields + ("id" to it.id) } }
    val immigrationForms: List<Map<String, String>> get() = synchronized(this) {
        state.immigrationForms.map { it.fields + it.officer + ("id" to it.id) + ("signature" to it.signature) }
    }

    // ---- test hooks (userKey: server id, login user id, phone or email) ----

    /** The last one-time code handed out for this user, or null. */
    fun lastOtp(userKey: String): String? = synchronized(this) { state.findUser(userKey)?.let { state.otps[it.id] } }

    /** The officer approves the user's home-quarantine request; false when there is none. */
    fun approveHomeQuarantine(userId: String): Boolean = synchronized(this) { reviewHomeQuarantine(userId, approve = true, reason = "") }

    /** The officer rejects the user's home-quarantine request; false when there is none. */
    fun rejectHomeQuarantine(
        userId: String,
        reason: String = "Your home quarantine request was not approved. Would you like to send a new request?",
    ): Boolean = synchronized(this) { reviewHomeQuarantine(userId, approve = false, reason = reason) }

    /** A screening officer screens the user's latest arrival form; returns its arrival_id, or null when there is none. */
    fun screenArrival(
        userId: String,
        temperature: String = "36.8",
        covidTest: String = "Negative",
        portName: String = "Roberts International Airport",
    ): String? = synchronized(this) { screen(userId, temperature, covidTest, portName) }

    /** A health officer records [form] on the user's latest arrival form; returns its form_id, or null when there is none. */
    fun addHealthForm(userId: String, form: HealthForm = HealthForm()): String? = synchronized(this) { recordHealthForm(userId, form) }

    /** An immigration officer fills the officer's section of the user's latest immigration form; false when there is none. */
    fun reviewImmigrationForm(
        userId: String,
        visaOrPermit: String = "Visa on arrival",
        placeOfIssue: String = "Roberts International Airport",
        remarks: String = "Entry granted",
    ): Boolean = synchronized(this) {
        val u = state.findUser(userId) ?: return false
        val f = state.immigrationForms.lastOrNull { it.userId == u.id } ?: return false
        f.officer = mapOf("visa_type_resident_permit" to visaOrPermit, "place_of_issue_officer" to placeOfIssue, "remarks" to remarks,
            "immigration_officer_id" to state.nextId(), "created_at_officer" to now())
        true
    }

    /** Changes the payment settings served until the next reset (data/payment_settings.json otherwise). */
    fun editPaymentSettings(edit: (com.google.gson.JsonObject) -> Unit) = synchronized(this) { state.paymentSettingsEdits += edit }

    /** Records a body temperature for the user (shown by getGraph.php and get_user_temperature). */
    fun recordTemperature(userId: String, temperature: String): Boolean = synchronized(this) {
        val u = state.findUser(userId) ?: return false
        state.temperatures += Temperature(u.id, temperature, now())
        true
    }

    /** Issues a COVID-19 result certificate (a PDF under /uploads/) for the user; returns its URL. */
    fun issueCertificate(userId: String): String? = synchronized(this) { addCertificate(userId) }

    companion object {
        private val running = HashMap<Int, StubServer>()

        private fun globalKey(port: Int) = "stubs.server.http.$port"

        /**
         * Starts the server on 127.0.0.1:port (by default the system property stubs.server.port, else
         * 8787), or returns the one already running there. A server
         * started by another class loader of this JVM (another Robolectric sandbox) is taken over:
         * its socket is kept and its handler replaced by this one, with fresh data.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = Integer.getInteger("stubs.server.port", 8787)): StubServer = synchronized(running) {
            running[port]?.let { return it }
            val props = System.getProperties()
            val http = (props[globalKey(port)] as? HttpServer)?.also { runCatching { it.removeContext("/") } }
                ?: HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).also {
                    // started from a daemon thread so its dispatcher thread is a daemon too
                    val starter = Thread { it.start() }
                    starter.isDaemon = true
                    starter.start()
                    starter.join()
                    props[globalKey(port)] = it
                }
            val server = StubServer(port, http)
            http.createContext("/") { ex -> server.handle(ex) }
            running[port] = server
            server
        }

        /** Manual runs: starts on 8787 (or the port given) and blocks. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toIntOrNull() ?: 8787)
            println("Stand-in server on ${server.baseUrl}")
            Thread.currentThread().join()
        }

        /** Served for every /static/ image the reference data names (icons, backgrounds, intro images). */
        private val PLACEHOLDER_PNG: ByteArray = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEElEQVR42mNgqMzGjoaWBAArUjkBEjAk7QAAAABJRU5ErkJggg==")
    }
}
