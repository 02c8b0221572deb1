// Stand-in for apiSurveyors.php, the NPHIL school-survey server: surveyor login, counties,
// districts, school types, schools, survey questions, and the surveys each surveyor submitted.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun StubServer.nphil(base: String): JsonObject = Data.objectOf("nphil", base)

private fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

/** Accounts are in data/nphil.json ("surveyors"). A failed login has "error": "true". */
internal fun StubServer.surveyorLogin(r: Req): Resp {
    val surveyor = nphil(r.base).list("surveyors").firstOrNull {
        it.str("username").equals(r.f("username").trim(), true) && it.str("password") == r.f("password").trim()
    } ?: return reply("Login", "error" to "true", "message" to "Invalid username or password.")
    return reply("Login", "error" to "false", "message" to "Login successful.", "id" to surveyor.str("id"),
        "username" to surveyor.str("username"), "name" to surveyor.str("name"))
}

internal fun StubServer.counties(r: Req): Resp =
    Resp.json(obj("Get Counties" to nphil(r.base).list("counties").map { obj("County" to it.str("county")) }))

internal fun StubServer.districts(r: Req): Resp {
    val county = nphil(r.base).list("counties").firstOrNull { it.str("county").equals(r.f("county_name").trim(), true) }
    val districts = county?.getAsJsonArray("districts")?.map { it.asString }.orEmpty()
    return Resp.json(obj("Get Districts" to districts.map { obj("District" to it) }))
}

private fun StubServer.schoolsIn(r: Req): List<JsonObject> = nphil(r.base).list("schools").filter {
    it.str("county").equals(r.f("county_name").trim(), true) && it.str("district").equals(r.f("district_name").trim(), true)
}

/** The school types found in that county and district (all types when it has no schools listed). */
internal fun StubServer.schoolTypes(r: Req): Resp {
    val all = nphil(r.base).getAsJsonArray("school_types").map { it.asString }
    val found = schoolsIn(r).map { it.str("school_type") }.distinct()
    return Resp.json(obj("Get School Type" to all.filter { found.isEmpty() || it in found }.map { obj("School_Type" to it) }))
}

/** The field is "school_Type" with a capital T, as the app sends it. */
internal fun StubServer.schools(r: Req): Resp {
    val type = r.f("school_Type").trim()
    val schools = schoolsIn(r).filter { type.isEmpty() || it.str("school_type").equals(type, true) }
    return Resp.json(obj("Get Schools Data" to schools.map {
        obj(
            "School_Name" to it.str("name_of_school"), "Location" to it.str("location"), "Health_District" to it.str("health_district"),
            "Principal_Name" to it.str("principal_name"), "Principal_Contact" to it.str("principal_contact"),
            "School_Type" to it.str("school_type"),
        )
    }))
}

/**
 * question_answers is the serialized list of activities; both the reply keys (activityName,
 * question, answer, comments) and the app-side model names (title, yesNoValue, commentValue) are read.
 */
private fun surveyData(raw: String): JsonArray = arr(objects(raw).map { a ->
    obj(
        "activityName" to a.firstStr("activityName", "activity_name", "title"),
        "questions" to a.list("questions").map { q ->
            obj("question" to q.str("question"), "answer" to q.firstStr("answer", "yesNoValue"), "comments" to q.firstStr("comments", "commentValue"))
        },
    )
})

internal fun StubServer.submitSurvey(r: Req): Resp {
    val key = "Submit Survey"
    val surveyorId = r.f("surveyor_id").trim()
    if (nphil(r.base).list("surveyors").none { it.str("id") == surveyorId })
        return reply(key, "error" to "true", "message" to "Unknown surveyor. Please log in again.")
    if (r.f("name_of_school").isBlank()) return reply(key, "error" to "true", "message" to "Please choose a school.")
    val survey = Survey(state.nextId(), LinkedHashMap(r.fields), surveyData(r.f("question_answers")), now())
    state.surveys += survey
    return reply(key, "error" to "false", "message" to "The survey has been submitted.", "id" to survey.id)
}

private val SURVEY_FIELDS = listOf(
    "name_of_school", "moniter_name", "monitor_contact", "principal_name", "principal_contact", "district", "health_district",
    "county", "location", "school_type", "surveyor_id",
)

/** The surveys this surveyor submitted, newest first. */
internal fun StubServer.submittedSurveys(r: Req): Resp {
    val surveyorId = r.f("surveyor_id").trim()
    val surveys = state.surveys.filter { it.fields["surveyor_id"] == surveyorId }.reversed().map { s ->
        val o = obj("id" to s.id, "created_at" to s.createdAt, "data" to s.data)
        SURVEY_FIELDS.forEach { o.addProperty(it, s.fields[it].orEmpty()) }
        o
    }
    return Resp.json(obj("Get Submitted Surveys" to surveys))
}
