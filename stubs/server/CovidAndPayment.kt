// Stand-in for the public COVID-19 figures services (per-country totals at v2/countries, daily
// figures at country/<name>?date_from=&date_to=) and for the bill-payment gateway (its hosted
// payment page, transaction/... result links and api/bill/transtatus). The gateway never takes a
// payment: every transaction ends unpaid.
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** v2/countries: every country; v2/countries/<name>: that one. Totals from data/covid_countries.json. */
internal fun StubServer.covidCountries(r: Req): Resp {
    val all = Data.array("covid_countries", r.base)
    val name = r.path.removePrefix("v2/countries").trim('/')
    if (name.isEmpty()) return Resp.json(all)
    val one = all.map { it.asJsonObject }.firstOrNull { it.str("country").equals(name, true) }
        ?: return Resp.json(obj("message" to "Country not found or doesn't have any cases"), 404)
    return Resp.json(one)
}

/**
 * country/<name>?date_from=&date_to= (or from=&to=), dates yyyy-MM-dd, by default the last 7 days.
 * data/covid_daily.json holds, per country, the daily figures of the last days ("days"[0] is
 * yesterday, Monrovia time) and the totals before them; only dates in that window have figures.
 */
internal fun StubServer.covidDayWise(r: Req): Resp {
    val asked = r.path.removePrefix("country/").trim('/')
    val entry = Data.objectOf("covid_daily", r.base).entrySet().firstOrNull { it.key.equals(asked, true) }
    val today = LocalDate.now(ZoneId.of("Africa/Monrovia"))
    val to = date(r.query["date_to"] ?: r.query["to"]) ?: today.minusDays(1)
    val from = date(r.query["date_from"] ?: r.query["from"]) ?: to.minusDays(6)
    val dates = JsonObject()
    if (entry != null) {
        val country = entry.value.asJsonObject
        val days = country.getAsJsonArray("days").map { it.asJsonObject }
        var d = from
        while (!d.isAfter(to)) {
            val ago = ChronoUnit.DAYS.between(d, today).toInt()
            if (ago in 1..days.size) {
                // totals on that day: the totals before the window plus every day up to it
                val upTo = days.subList(ago - 1, days.size)
                fun total(base: String, daily: String) = country.get(base).asInt + upTo.sumOf { it.get(daily).asInt }
                val day = days[ago - 1]
                dates.add(d.toString(), obj("countries" to obj(entry.key to obj(
                    "date" to d.toString(), "name" to entry.key,
                    "today_new_confirmed" to day.get("new_confirmed").asInt,
                    "today_new_deaths" to day.get("new_deaths").asInt,
                    "today_new_recovered" to day.get("new_recovered").asInt,
                    "today_confirmed" to total("confirmed_before", "new_confirmed"),
                    "today_deaths" to total("deaths_before", "new_deaths"),
                    "today_recovered" to total("recovered_before", "new_recovered"),
                ))))
            }
            d = d.plusDays(1)
        }
    }
    return Resp.json(obj("dates" to dates, "updated_at" to now()))
}

private fun date(s: String?): LocalDate? = try { s?.trim()?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) } } catch (e: Exception) { null }

/** The hosted payment page the app's WebView posts to. Both of its links end the payment unpaid. */
internal fun StubServer.paymentPage(r: Req): Resp {
    val tx = "TX" + state.nextId() + (100000..999999).random()
    state.transactions[tx] = Transaction(tx, r.f("uniqueID"), r.f("amount"), "CANCELED")
    val query = "success=False&transaction_id=$tx"
    return Resp.html(page("Bill payment", """
        <h2>Bill payment</h2>
        <p>${esc(r.f("description"))}</p>
        <p>Payer: ${esc(r.f("firstname"))} ${esc(r.f("lastname"))} ${esc(r.f("phone"))}</p>
        <p>Amount: USD ${esc(r.f("amount"))}</p>
        <p>Reference: $tx</p>
        <p>Online card payments are not available. You can pay upon arrival.</p>
        <p><a id="pay" href="${r.base}transaction/failed?$query">Pay now</a></p>
        <p><a id="cancel" href="${r.base}transaction/cancel?$query">Cancel</a></p>
    """.trimIndent()))
}

/** transaction/...: where the page's links lead; the app closes the page on reaching them. */
internal fun StubServer.transactionPage(r: Req): Resp =
    Resp.html(page("Payment not completed", "<h2>Payment not completed</h2><p>Reference: ${esc(r.f("transaction_id"))}</p>"))

/** api/bill/transtatus?transactionid=: never "SUCCESSFUL". */
internal fun StubServer.transactionStatus(r: Req): Resp {
    val id = r.f("transactionid").trim()
    val tx = state.transactions[id]
    return Resp.json(obj("Response" to obj(
        "transactionid" to id,
        "status" to (tx?.status ?: "PENDING"),
        "amount" to (tx?.amount ?: ""),
        "message" to "This transaction has not been paid.",
    )))
}
