// Stand-in for the app server's database: everything the app sends, held in memory until reset().
package stubs.server

import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A traveller account, or a child (parentId set) listed under one. */
class User(
    val id: String,                // the server id (the app's pref user_id)
    var userId: String,            // the login handle (the app's pref login_user_id); "" for children
    var name: String,
    var email: String,
    var phone: String,             // "+<country code><number>"
    var countryCode: String,
    var dob: String,               // dd/MM/yyyy
    var gender: String,
    var password: String,
    var profile: String,           // name of the upload, "" when none
    val parentId: String = "",
    var passportNumber: String = "",
    var caseId: String = "",
    var referralCode: String = "",
    var timezone: String = "",
    var mobileId: String = "",
    val createdAt: String = now(),
)

/** An arrival form: the text parts as sent (merged on update) and the stored file parts. */
class ArrivalForm(val id: String, val userId: String, val fields: MutableMap<String, String>, val files: MutableMap<String, String>, val createdAt: String) {
    var screening: Screening? = null
    val healthForms = mutableListOf<HealthForm>()
}

/** What a health officer records for a traveller (set through StubServer.addHealthForm); id and screenerId are given there. */
class HealthForm(
    val painLevel: String = "3", val consciousness: String = "Alert", val lungSound: String = "Clear", val bowelSound: String = "Normal",
    val normalSaline: String = "Yes", val salineAmount: String = "500 ml", val lactatedRinger: String = "No", val ringerAmount: String = "0 ml",
    val notes: String = "Mild dehydration after the flight; fluids given.",
    val clinicianName: String = "Dr Grace Kollie", val clinicianTitle: String = "Medical officer", val clinicianPhone: String = "+231770000123",
    val clinicianEmail: String = "g.kollie@health.example", val clinicianAddress: String = "Port health office, Roberts International Airport",
    val screenerName: String = "Joseph Tarr", val screenerEmail: String = "j.tarr@health.example", val screenerPhone: String = "+231770000456",
    val medications: List<Medication> = listOf(Medication("Paracetamol", "500 mg", "Oral")),
) {
    var id = ""
    var screenerId = ""
}

class Medication(val name: String, val dose: String, val route: String)

/** What a screening officer records on arrival (set through StubServer.screenArrival). */
class Screening(val id: String, val temperature: String, val covidTest: String, val portType: String, val portName: String, val otherPortName: String)

class ImmigrationForm(val id: String, val userId: String, val fields: MutableMap<String, String>, var signature: String, val createdAt: String) {
    /** The officer's section (set through StubServer.reviewImmigrationForm). */
    var officer: Map<String, String> = emptyMap()
}

/** Home-quarantine request of one user: status "0" none, "1" under review, "2" approved, "3" rejected. */
class HomeQuarantine(var status: String = "0", var message: String = "", var answers: String = "", var idCard: String = "")

/** One submitted questionnaire (one day of follow-up); type is "incoming" or "resident". */
class Assessment(val id: String, val userId: String, val type: String, val status: String, val answers: JsonArray, val createdAt: String)

class Temperature(val userId: String, val temperature: String, val createdAt: String)

class Certificate(val userId: String, val upload: String, val createdAt: String)

class Survey(val id: String, val fields: Map<String, String>, val data: JsonArray, val createdAt: String)

class Transaction(val id: String, val uniqueId: String, val amount: String, var status: String)

class State {
    private var lastId = 100
    fun nextId(): String = (++lastId).toString()

    val users = mutableListOf<User>()
    val uploads = LinkedHashMap<String, Upload>()
    val otps = HashMap<String, String>()                 // user id -> last one-time code
    val tokens = mutableListOf<Map<String, String>>()
    val contactMessages = mutableListOf<Map<String, String>>()
    val notifications = mutableListOf<Map<String, String>>()
    val arrivalForms = mutableListOf<ArrivalForm>()
    val immigrationForms = mutableListOf<ImmigrationForm>()
    val homeQuarantine = HashMap<String, HomeQuarantine>()
    val assessments = mutableListOf<Assessment>()
    val temperatures = mutableListOf<Temperature>()
    val certificates = mutableListOf<Certificate>()
    val surveys = mutableListOf<Survey>()
    val localAnswers = mutableListOf<Map<String, String>>()
    val paymentNotifications = mutableListOf<Map<String, String>>()
    val transactions = HashMap<String, Transaction>()
    val paymentSettingsEdits = mutableListOf<(com.google.gson.JsonObject) -> Unit>()
    val failing = HashMap<String, Resp>()                // calls answered as a failing server would (StubServer.fail)

    /** A user by server id, else by login handle, phone or email. */
    fun findUser(key: String): User? {
        if (key.isBlank()) return null
        val k = key.trim()
        return users.firstOrNull { it.id == k }
            ?: users.firstOrNull { it.userId.equals(k, true) || it.phone == k || it.email.equals(k, true) }
    }

    fun parents(): List<User> = users.filter { it.parentId.isEmpty() }

    fun childrenOf(u: User): List<User> = users.filter { it.parentId == u.id }

    fun addNotification(userId: String, title: String, message: String) {
        notifications += mapOf("id" to nextId(), "user_id" to userId, "title" to title, "message" to message, "created_at" to now())
    }
}

/** "yyyy-MM-dd HH:mm:ss" in Monrovia time, the format every caller parses. */
fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("Africa/Monrovia") }.format(Date())
