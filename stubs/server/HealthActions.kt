// Stand-in for the app server's health follow-up: home-quarantine requests and their review,
// the daily questionnaires and assessments, day reports, body temperatures and the temperature
// graph page (getGraph.php).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Days of follow-up; after this many assessments a user is no longer asked to answer. */
private const val FOLLOW_UP_DAYS = 14

/** A list of data/questionnaires.json: incoming, resident, incoming_confirmation or resident_confirmation. */
internal fun StubServer.questionnaire(base: String, part: String): JsonArray = Data.objectOf("questionnaires", base).getAsJsonArray(part)

/** Form-encoded, or multipart with the national id card as file part "image". data: [{question_id, subjective_answer}]. */
internal fun StubServer.homeQuarantineRequest(r: Req): Resp {
    val key = "Home Quarantine Request"
    val user = state.findUser(r.f("user_id")) ?: return reply(key, "error" to "true", "message" to "User not found.")
    val request = state.homeQuarantine.getOrPut(user.id) { HomeQuarantine() }
    if (request.status == "1") return reply(key, "error" to "true", "message" to "Your request is already being reviewed.")
    request.status = "1"
    request.message = ""
    request.answers = r.f("data")
    request.idCard = store(r.files["image"] ?: r.files.values.firstOrNull())
    return reply(key, "error" to "false",
        "message" to "Your home quarantine request has been sent. You will be notified once it has been reviewed.")
}

/** Status "0" no request, "1" under review, "2" approved, "3" rejected; the questions come every time. */
internal fun StubServer.homeQuarantineStatus(r: Req): Resp {
    val key = "Check Home Quarantine Status"
    val questions = Data.array("home_quarantine", r.base)
    val user = state.findUser(r.f("user_id"))
        ?: return reply(key, "error" to "true", "message" to "User not found.", "home_quarantine_status" to "0", "questions" to questions)
    val request = state.homeQuarantine[user.id] ?: HomeQuarantine()
    val message = when (request.status) {
        "1" -> "Your home quarantine request is being reviewed. You will be notified once a decision is made."
        "2" -> "Your home quarantine request has been approved."
        "3" -> request.message
        else -> ""
    }
    return reply(key, "error" to "false", "home_quarantine_status" to request.status, "message" to message, "questions" to questions)
}

/** The officer's decision (StubServer.approveHomeQuarantine / rejectHomeQuarantine). */
internal fun StubServer.reviewHomeQuarantine(userKey: String, approve: Boolean, reason: String): Boolean {
    val user = state.findUser(userKey) ?: return false
    val request = state.homeQuarantine[user.id]?.takeIf { it.status != "0" } ?: return false
    request.status = if (approve) "2" else "3"
    request.message = reason
    state.addNotification(user.id, "<b>Home quarantine request</b>",
        if (approve) "<p>Your home quarantine request has been approved.</p>" else "<p>${esc(reason)}</p>")
    return true
}

/** data: [{user_id, question_id, submitted_option_id: "id1,id2", subjective_answer}]; status: Red, Orange or Yellow. */
internal fun StubServer.submitAnswers(r: Req, type: String): Resp {
    val key = "Submit Answer"
    val user = state.findUser(r.f("user_id")) ?: return reply(key, "error" to "true", "message" to "User not found.")
    val answers = parseJson(r.f("data")) as? JsonArray ?: return reply(key, "error" to "true", "message" to "No answers were received.")
    state.assessments += Assessment(state.nextId(), user.id, type, r.f("status"), answers, now())
    val day = state.assessments.count { it.userId == user.id && it.type == type }
    return reply(key, "error" to "false", "message" to "Your answers have been submitted.", "status" to r.f("status"), "Day" to day.toString())
}

/** users: [{user_id}]. "Day" is the number of assessments done ("" before the first one). */
internal fun StubServer.checkAssessment(r: Req, type: String): Resp {
    val entries = objects(r.f("users")).map { e ->
        val user = state.findUser(e.str("user_id"))
        val done = state.assessments.filter { user != null && it.userId == user.id && it.type == type }
        val last = done.lastOrNull()
        val eligible = user != null && done.size < FOLLOW_UP_DAYS
        obj(
            "user_id" to e.str("user_id"),
            "name" to (user?.name ?: ""),
            "profile" to (user?.let { url(r.base, it.profile) } ?: ""),
            "error" to if (user == null) "true" else "false",
            "user_status" to if (eligible) "1" else "0",
            "message" to when {
                user == null -> "User not found"
                eligible -> "Eligible for test"
                else -> "Follow-up completed"
            },
            "status" to (last?.status ?: ""),
            "Day" to if (done.isEmpty()) "" else done.size.toString(),
            "status_message" to when {
                user == null -> "User not found."
                last == null -> "No assessment yet. Please answer today's questionnaire."
                !eligible -> "The $FOLLOW_UP_DAYS-day follow-up is complete. Last status: ${last.status}."
                else -> "Day ${done.size} status: ${last.status}."
            },
        )
    }
    return Resp.json(obj("Check Assessment" to entries))
}

/** Day N is the user's N-th assessment (incoming and resident together); "Days" is how many there are. */
internal fun StubServer.reports(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val done = state.assessments.filter { user != null && it.userId == user.id }
    val day = r.f("day").trim().toIntOrNull() ?: 1
    val assessment = done.getOrNull(day - 1)
    val rows = if (assessment == null) emptyList<JsonObject>() else {
        val questions = questionnaire(r.base, assessment.type).map { it.asJsonObject }
        assessment.answers.filterIsInstance<JsonObject>().mapIndexed { i, a ->
            val question = questions.firstOrNull { it.str("id") == a.str("question_id") }
            val options = question?.getAsJsonArray("Options")?.map { it.asJsonObject }.orEmpty()
            val chosen = a.str("submitted_option_id").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            obj(
                "id" to "${assessment.id}-${i + 1}", "day" to day.toString(), "question_id" to a.str("question_id"),
                "question" to (question?.str("question") ?: ""), "submitted_option_id" to a.str("submitted_option_id"),
                "submitted_option" to chosen.mapNotNull { id -> options.firstOrNull { it.str("id") == id }?.str("question_option") }.joinToString(", "),
                "subjective_answer" to a.str("subjective_answer"), "created_at" to assessment.createdAt,
            )
        }
    }
    return Resp.json(obj("Reports" to rows, "Days" to done.size))
}

/** The user's temperatures; the convention question when one of the user's arrival forms answered it with yes. */
internal fun StubServer.userTemperatures(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val temperatures = state.temperatures.filter { user != null && it.userId == user.id }
    val conventionForm = state.arrivalForms.lastOrNull {
        user != null && it.userId == user.id && it.fields["answer"].equals("Yes", true)
    }
    val question = conventionForm?.let { conventionQuestion(r.base, it.fields["convention_ques_id"].orEmpty())?.str("question") } ?: ""
    return Resp.json(obj(
        "get_user_temperature" to temperatures.map { obj("temperature" to it.temperature, "created_at" to it.createdAt) },
        "convention_question" to question,
    ))
}

internal fun StubServer.submitLocalAnswers(r: Req): Resp {
    state.findUser(r.f("user_id")) ?: return reply("Submit Local Answers", "error" to "true", "message" to "User not found.")
    state.localAnswers += mapOf("user_id" to r.f("user_id"), "data" to r.f("data"), "created_at" to now())
    return reply("Submit Local Answers", "error" to "false", "message" to "Your answers have been submitted.")
}

/** getGraph.php?user_id=: the user's body temperatures as a line chart (SVG) and a table. */
internal fun StubServer.graphPage(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val readings = state.temperatures.filter { user != null && it.userId == user.id }
    val title = "Body temperature" + (user?.let { " of " + it.name } ?: "")
    if (readings.isEmpty()) return Resp.html(page(title, "<h2>${esc(title)}</h2><p>No temperature readings yet.</p>"))
    val values = readings.map { it.temperature.toDoubleOrNull() ?: 0.0 }
    val low = 35.0
    val high = 41.0
    val points = values.mapIndexed { i, t ->
        val x = 40 + if (values.size == 1) 260 else i * 520 / (values.size - 1)
        val y = 260 - ((t.coerceIn(low, high) - low) / (high - low) * 240).toInt()
        "$x,$y"
    }
    val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"600\" height=\"280\">" +
        "<line x1=\"40\" y1=\"20\" x2=\"40\" y2=\"260\" stroke=\"#999\"/><line x1=\"40\" y1=\"260\" x2=\"580\" y2=\"260\" stroke=\"#999\"/>" +
        "<text x=\"2\" y=\"24\" font-size=\"12\">41°C</text><text x=\"2\" y=\"260\" font-size=\"12\">35°C</text>" +
        "<polyline fill=\"none\" stroke=\"#00796B\" stroke-width=\"3\" points=\"${points.joinToString(" ")}\"/>" +
        points.joinToString("") { p -> "<circle cx=\"${p.substringBefore(',')}\" cy=\"${p.substringAfter(',')}\" r=\"4\" fill=\"#00796B\"/>" } +
        "</svg>"
    val table = readings.joinToString("", "<table border=\"1\" cellpadding=\"4\"><tr><th>Date</th><th>Temperature (°C)</th></tr>", "</table>") {
        "<tr><td>${esc(it.createdAt)}</td><td>${esc(it.temperature)}</td></tr>"
    }
    return Resp.html(page(title, "<h2>${esc(title)}</h2>$svg$table"))
}
