// Stand-in for the app server's traveller forms: arrival forms (create, list, read, update, COVID
// report uploads, case ids, payment status), immigration forms, result certificates and letters.
package stubs.server

import com.google.gson.JsonObject

/**
 * Keeps the traveller forms in the server's state and answers the app's form requests with JSON.
 * Adding or updating an arrival form also fills in the account's case id and passport number, and
 * those of children whose parentId is the user, but only while they are still empty. A form that
 * has been screened can no longer be updated. Reads resolve the facility, the convention question
 * and the stored uploads, and immigration reads return the user's latest form. The screen,
 * recordHealthForm and addCertificate functions take a user key instead of a request: the first
 * two attach to the user's latest arrival form, addCertificate stores a generated one-page PDF,
 * and all three return null when no such user, or for the first two no arrival form, is found.
 * Children travel as JSON text in the child_data field, and only entries with isSelected "1" count
 * as being on the form; letter always answers that none has been issued, and every certificate
 * reads "Result: Negative".
 */
private fun selectedChildren(f: ArrivalForm): List<JsonObject> =
    objects(f.fields["child_data"].orEmpty()).filter { it.str("isSelected") == "1" }

/** The URL of an upload named in a form field, "" when the server holds no such file. */
private fun StubServer.uploadUrl(base: String, name: String): String = if (state.uploads.containsKey(name)) url(base, name) else ""

/** Account changes an arrival form brings: a case id on the first form, passport numbers not yet known. */
private fun StubServer.applyArrivalForm(user: User, form: ArrivalForm) {
    if (user.caseId.isEmpty()) user.caseId = form.fields["case_id"].orEmpty().trim().ifEmpty { "LIB-" + user.id.padStart(6, '0') }
    if (user.passportNumber.isEmpty()) user.passportNumber = form.fields["passport_no"].orEmpty().trim()
    objects(form.fields["child_data"].orEmpty()).forEach { c ->
        val child = state.users.firstOrNull { it.id == c.str("child_id") && it.parentId == user.id }
        if (child != null && child.passportNumber.isEmpty()) child.passportNumber = c.str("child_passport_no").trim()
    }
}

internal fun StubServer.addArrivalForm(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))?.takeIf { it.parentId.isEmpty() }
        ?: return reply("arrival_screening", "error" to "true", "message" to "User not found.")
    if (r.f("passport_no").isBlank()) return reply("arrival_screening", "error" to "true", "message" to "Please enter your passport number.")
    val form = ArrivalForm(state.nextId(), user.id, LinkedHashMap(r.fields), HashMap(), now())
    r.files.forEach { (part, file) -> form.files[part] = store(file) }
    state.arrivalForms += form
    applyArrivalForm(user, form)
    return reply("arrival_screening", "error" to "false", "message" to "Your arrival form has been submitted.",
        "arrival_id" to form.id, "case_id" to user.caseId)
}

/** The parts sent replace the stored ones; parts not sent (vaccine details, files) are kept. */
internal fun StubServer.updateArrivalForm(r: Req): Resp {
    val key = "Update Arrival Screening"
    val form = state.arrivalForms.firstOrNull { it.id == r.f("arrival_id").trim() }
        ?: return reply(key, "error" to "true", "message" to "Arrival form not found.")
    if (form.screening != null) return reply(key, "error" to "true", "message" to "This arrival form has been screened and can no longer be changed.")
    val before = HashMap(form.fields)
    form.fields.putAll(r.fields)
    // COVID reports not uploaded again (sent as "") keep the ones on file
    listOf("parent_covid_image", "parent_covid_date").forEach { k -> if (r.f(k).isEmpty()) before[k]?.let { form.fields[k] = it } }
    val childrenBefore = objects(before["child_data"].orEmpty()).associateBy { it.str("child_id") }
    val children = objects(form.fields["child_data"].orEmpty()).onEach { c ->
        val old = childrenBefore[c.str("child_id")] ?: return@onEach
        listOf("child_covid_image", "child_covid_date").forEach { k -> if (c.str(k).isEmpty() && old.str(k).isNotEmpty()) c.addProperty(k, old.str(k)) }
    }
    form.fields["child_data"] = arr(children).toString()
    r.files.forEach { (part, file) -> store(file).takeIf { it.isNotEmpty() }?.let { form.files[part] = it } }
    val user = state.findUser(form.userId) ?: return reply(key, "error" to "true", "message" to "User not found.")
    applyArrivalForm(user, form)
    return reply(key, "error" to "false", "message" to "Your arrival form has been updated.", "case_id" to user.caseId)
}

/** The user's forms, newest first. */
internal fun StubServer.allArrivalForms(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val forms = state.arrivalForms.filter { user != null && it.userId == user.id }.reversed()
    return Resp.json(obj("Get User All Arriving Screening" to forms.map { f ->
        obj(
            "arrival_id" to f.id, "user_id" to f.userId, "name" to (user?.name ?: ""), "created_at" to f.createdAt,
            "screened_data_exist" to if (f.screening != null) "Yes" else "No",
            "payment_status" to f.fields["payment_status"].orEmpty().ifEmpty { "Pending" },
            "children" to selectedChildren(f).map { obj("child_id" to it.str("child_id"), "child_name" to it.str("child_name")) },
        )
    }))
}

private val ARRIVAL_TEXT_FIELDS = listOf(
    "passport_no", "contact_num_LIB", "country_code_home_country", "contact_num_home_country", "full_address", "nationality",
    "occupation", "next_of_kin_name", "relation_with_kin", "next_of_kin_country_code", "next_of_kin_phone", "origin_country_id",
    "origin_city_id", "origin_date_of_travel", "origin_flight_vessel_vehicle_number", "seat_no", "transit_country",
    "visited_country_data", "symptoms", "vaccine_name", "vaccine_country", "vaccine_date", "yellow_fever", "is_exempt_traveler",
    "payment_reference_id", "payment_mode", "case_id", "physician_name", "physician_phone", "physician_email",
    "medication_allergies", "food_allergies", "other_allergies", "current_medications",
)

/** One form as the edit and detail screens read it. */
internal fun StubServer.arrivalForm(r: Req): Resp {
    val key = "Get Arrival Screening"
    val f = state.arrivalForms.firstOrNull { it.id == r.f("arrival_id").trim() }
        ?: return reply(key, "error" to "true", "message" to "Arrival form not found.")
    fun v(name: String) = f.fields[name].orEmpty()
    val (countryName, cityName) = countryAndCity(r.base, v("origin_country_id"), v("origin_city_id"))
    val s = f.screening
    val convention = conventionQuestion(r.base, v("convention_ques_id"))
    val o = obj("error" to "false", "arrival_id" to f.id, "user_id" to f.userId, "created_at" to f.createdAt)
    ARRIVAL_TEXT_FIELDS.forEach { o.addProperty(it, v(it)) }
    o.add("origin_country_name", toJson(countryName))
    o.add("origin_city_name", toJson(cityName))
    o.add("is_vaccinate", toJson(v("covid_vaccinate")))
    o.add("vaccine_certificate_image", toJson(url(r.base, f.files["vaccine_certificate"].orEmpty())))
    o.add("payment_status", toJson(v("payment_status").ifEmpty { "Pending" }))
    o.add("payment_amount", toJson(v("amount")))
    // null convention keys when the form answered no convention question
    o.add("convention_ques_id", toJson(convention?.str("id")))
    o.add("convention_question", toJson(convention?.str("question")))
    o.add("convention_title", toJson(convention?.str("title")))
    o.add("convention_answer", toJson(if (convention == null) null else v("answer")))
    o.add("facility_detail", toJson(facilityDetail(r.base, v("facility_id"), v("package_id"))))
    o.add("covid_report_image", toJson(uploadUrl(r.base, v("parent_covid_image"))))
    o.add("covid_test_date", toJson(v("parent_covid_date")))
    o.add("signature", toJson(url(r.base, f.files["signature"].orEmpty())))
    o.add("children", arr(objects(v("child_data")).mapIndexed { i, c ->
        val selected = c.str("isSelected") == "1"
        obj(
            "id" to if (selected) "${f.id}-${i + 1}" else "", // empty: the child is not on this form
            "child_id" to c.str("child_id"), "child_name" to c.str("child_name"), "child_passport_no" to c.str("child_passport_no"),
            "child_gender" to c.str("child_gender"), "child_dob" to c.str("child_dob"),
            "child_temperature" to if (selected && s != null) s.temperature else "",
            "covid_test" to if (selected && s != null) s.covidTest else "",
            "covid_report_image" to uploadUrl(r.base, c.str("child_covid_image")), "covid_test_date" to c.str("child_covid_date"),
        )
    }))
    o.add("health_form", arr(f.healthForms.map { healthFormJson(f, it) }))
    o.add("screened_data", obj(
        "id" to (s?.id ?: ""), "temperature" to (s?.temperature ?: ""), "covid_test" to (s?.covidTest ?: ""),
        "port_type" to (s?.portType ?: ""), "port_name" to (s?.portName ?: ""), "other_port_name" to (s?.otherPortName ?: ""),
    ))
    return Resp.json(obj(key to o))
}

/** The convention question of data/payment_settings.json with this id, or null. */
internal fun StubServer.conventionQuestion(base: String, id: String): JsonObject? {
    if (id.isBlank()) return null
    val questions = Data.objectOf("payment_settings", base).getAsJsonArray("question") ?: return null
    return questions.map { it.asJsonObject }.firstOrNull { it.str("id") == id.trim() }
}

/** The chosen observation facility and package; the per-person price is null for a flat-priced package. */
private fun StubServer.facilityDetail(base: String, facilityId: String, packageId: String): JsonObject? {
    if (facilityId.isBlank()) return null
    val facility = Data.array("facilities", base).map { it.asJsonObject }.firstOrNull { it.str("id") == facilityId.trim() } ?: return null
    val pkg = facility.getAsJsonArray("facility_package").map { it.asJsonObject }.firstOrNull { it.str("id") == packageId.trim() }
    return obj(
        "facility_id" to facility.str("id"), "package_id" to (pkg?.str("id") ?: ""),
        "facility_name" to facility.str("facility_name"), "facility_address" to facility.str("facility_address"),
        "package_name" to (pkg?.str("package_name") ?: ""), "package_price" to (pkg?.str("package_price") ?: "0"),
        "package_price_per_person" to pkg?.str("package_price_per_person")?.ifEmpty { null },
        "transportation_fee" to (pkg?.str("transportation_fee") ?: ""),
    )
}

/** File part "user_report_image"; the reply names the stored file, which later forms send back. */
internal fun StubServer.uploadCovidReport(r: Req): Resp {
    val key = "Upload Covid Report"
    state.findUser(r.f("user_id")) ?: return reply(key, "error" to "true", "message" to "User not found.")
    val name = store(r.files["user_report_image"] ?: r.files.values.firstOrNull())
    if (name.isEmpty()) return reply(key, "error" to "true", "message" to "No report was received.")
    return reply(key, "error" to "false", "message" to "Report uploaded.", "covid_report_image" to url(r.base, name),
        "covid_report_image_name" to name, "covid_test_date" to r.f("covid_test_date"))
}

/** Valid when it is the case id the server gave this user. */
internal fun StubServer.validateCaseId(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val caseId = r.f("case_id").trim()
    return if (user != null && caseId.isNotEmpty() && user.caseId.equals(caseId, true))
        Resp.json(obj("error" to "false", "message" to "Case ID verified."))
    else Resp.json(obj("error" to "true", "message" to "This case ID does not match our records."))
}

/** The reply's "error" is a JSON boolean here (the caller reads it with getBoolean). */
internal fun StubServer.updatePaymentStatus(r: Req): Resp {
    val form = state.arrivalForms.firstOrNull { it.id == r.f("arrival_id").trim() }
        ?: return Resp.json(obj("error" to true, "message" to "Arrival form not found."))
    listOf("payment_status", "payment_reference_id", "payment_mode", "amount").forEach { form.fields[it] = r.f(it) }
    val paid = r.f("payment_status").equals("Successful", true)
    return Resp.json(obj("error" to false, "message" to if (paid) "Your payment has been received. Thank you." else "The payment status has been updated."))
}

internal fun StubServer.paymentNotification(r: Req): Resp {
    state.paymentNotifications += mapOf("user_id" to r.f("user_id"), "transaction_id" to r.f("transaction_id"), "amount" to r.f("amount"), "created_at" to now())
    return reply("Payment notification", "error" to "false", "message" to "Payment notification received.")
}

private val IMMIGRATION_FIELDS = listOf(
    "arrival_departure", "family_name", "first_name", "middle_name", "gender", "place_of_birth", "date_of_birth", "nationality",
    "passport_no", "place_of_issue", "date_of_issue", "occupation", "port_of_embarkation", "flight_vessel_vehicle_no",
    "address_in_libera", "telephone_no_liberia", "country_of_current_residence", "length_of_stay_in_libera",
    "commercial_goods_to_declare", "purpose_of_visit",
)

/** Save and update reply under different keys ("update_immigration_dataa" as the app reads it), with a boolean "error". */
internal fun StubServer.saveImmigrationForm(r: Req, update: Boolean): Resp {
    val key = if (update) "update_immigration_dataa" else "Save Immigration Data"
    val user = state.findUser(r.f("user_id")) ?: return reply(key, "error" to true, "message" to "User not found.")
    val existing = state.immigrationForms.lastOrNull { it.userId == user.id }
    val signature = store(r.files["signature"] ?: r.files.values.firstOrNull())
    if (update) {
        if (existing == null) return reply(key, "error" to true, "message" to "There is no immigration form to update.")
        existing.fields.putAll(r.fields)
        if (signature.isNotEmpty()) existing.signature = signature
    } else {
        state.immigrationForms += ImmigrationForm(state.nextId(), user.id, LinkedHashMap(r.fields), signature, now())
    }
    return reply(key, "error" to false,
        "message" to if (update) "Your immigration form has been updated." else "Your immigration form has been submitted.")
}

/** The user's latest immigration form; "error": "true" when there is none. The officer's part is empty until reviewed. */
internal fun StubServer.immigrationForm(r: Req): Resp {
    val key = "Get Immigration Data"
    val user = state.findUser(r.f("user_id"))
    val f = state.immigrationForms.lastOrNull { user != null && it.userId == user.id }
        ?: return reply(key, "error" to "true", "message" to "No immigration form has been submitted.")
    val o = obj("error" to "false", "id" to f.id, "user_id" to f.userId, "created_at" to f.createdAt)
    IMMIGRATION_FIELDS.forEach { o.addProperty(it, f.fields[it].orEmpty()) }
    o.addProperty("currency_to_declare_byuser", f.fields["currency_to_declare"].orEmpty())
    o.addProperty("signature", url(r.base, f.signature))
    listOf("visa_type_resident_permit", "place_of_issue_officer", "remarks", "signature_officer", "immigration_officer_id", "created_at_officer")
        .forEach { o.addProperty(it, f.officer[it].orEmpty()) }
    o.add("children", arr(objects(f.fields["child_data"].orEmpty()).map { c ->
        obj("child_id" to c.str("child_id"), "child_name" to (state.findUser(c.str("child_id"))?.name ?: ""),
            "child_passport_no" to c.str("child_passport_no"))
    }))
    return Resp.json(obj(key to o))
}

internal fun StubServer.certificates(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val list = state.certificates.filter { user != null && it.userId == user.id }.reversed()
    return if (list.isEmpty()) reply("Covid Result", "error" to "true", "message" to "No COVID-19 result certificate has been issued yet.",
        "certificates" to emptyList<Any>())
    else reply("Covid Result", "error" to "false", "message" to "Certificates found.",
        "certificates" to list.map { obj("pdf" to url(r.base, it.upload), "created_at" to it.createdAt) })
}

internal fun StubServer.letter(r: Req): Resp = reply("Get Letter", "error" to "true", "message" to "No letter has been issued yet.")

/** StubServer.screenArrival: the latest form of the user gets a screening record. */
internal fun StubServer.screen(userKey: String, temperature: String, covidTest: String, portName: String): String? {
    val user = state.findUser(userKey) ?: return null
    val form = state.arrivalForms.lastOrNull { it.userId == user.id } ?: return null
    form.screening = Screening(state.nextId(), temperature, covidTest, "Airport", portName, "")
    val at = now()
    state.temperatures += Temperature(user.id, temperature, at)
    selectedChildren(form).forEach { c -> state.findUser(c.str("child_id"))?.let { state.temperatures += Temperature(it.id, temperature, at) } }
    state.addNotification(user.id, "<b>Arrival screening completed</b>", "<p>Your arrival was screened at ${esc(portName)}.</p>")
    return form.id
}

/** StubServer.addHealthForm: the latest form of the user gets the health form. */
internal fun StubServer.recordHealthForm(userKey: String, h: HealthForm): String? {
    val user = state.findUser(userKey) ?: return null
    val form = state.arrivalForms.lastOrNull { it.userId == user.id } ?: return null
    h.id = state.nextId()
    h.screenerId = state.nextId()
    form.healthForms += h
    return h.id
}

private fun healthFormJson(f: ArrivalForm, h: HealthForm): JsonObject = obj(
    "form_id" to h.id, "arrival_id" to f.id, "user_id" to f.userId,
    "pain_level" to h.painLevel, "consciousness_level" to h.consciousness, "lung_sound" to h.lungSound, "bowel_sound" to h.bowelSound,
    "normal_saline" to h.normalSaline, "saline_amount" to h.salineAmount, "located_ringer" to h.lactatedRinger, "ringer_amount" to h.ringerAmount,
    "notes" to h.notes, "clinician_name" to h.clinicianName, "clinician_title" to h.clinicianTitle, "clinician_phone" to h.clinicianPhone,
    "clinician_email" to h.clinicianEmail, "clinician_address" to h.clinicianAddress,
    "screener_id" to h.screenerId, "screener_name" to h.screenerName, "screener_email" to h.screenerEmail, "screener_phone" to h.screenerPhone,
    "medications_administered" to h.medications.map { obj("medication_name" to it.name, "medication_dose" to it.dose, "medication_route" to it.route) },
)

/** StubServer.issueCertificate: a one-page PDF kept under /uploads/. */
internal fun StubServer.addCertificate(userKey: String): String? {
    val user = state.findUser(userKey) ?: return null
    val at = now()
    val name = state.nextId() + "_covid_certificate.pdf"
    val pdf = onePagePdf(listOf("COVID-19 test result certificate", "Name: ${user.name}", "Passport: ${user.passportNumber}",
        "Result: Negative", "Issued: $at"))
    state.uploads[name] = Upload(name, "application/pdf", pdf)
    state.certificates += Certificate(user.id, name, at)
    return url(baseUrl, name)
}

private fun onePagePdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, line ->
        "BT /F1 14 Tf 72 ${720 - i * 24} Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET"
    }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o ->
        val at = out.length
        out.append("${i + 1} 0 obj\n$o\nendobj\n")
        at
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(it.toString().padStart(10, '0')).append(" 00000 n \n") }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}
