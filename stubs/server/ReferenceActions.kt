// Stand-in for the app server's reference lists (dashboard tools, countries and cities,
// nationalities, flights, contacts, advice, intro screens, policies) and the notification list.
package stubs.server

import com.google.gson.JsonObject

/** {key: [the items of data/<file>.json]} */
internal fun StubServer.reference(r: Req, key: String, file: String): Resp = Resp.json(obj(key to Data.load(file, r.base)))

/** A bare GET on api.php: the policy texts, by the name of the dialog that shows each. */
internal fun StubServer.policies(r: Req): Resp {
    val texts = Data.objectOf("policies", r.base)
    texts.addProperty("error", "false")
    return Resp.json(obj("App Policies" to texts))
}

internal fun StubServer.countries(r: Req): Resp =
    Resp.json(obj("Countries" to Data.array("countries", r.base).map { it.asJsonObject }.map { c -> obj("id" to c.str("id"), "name" to c.str("name")) }))

internal fun StubServer.cities(r: Req): Resp {
    val country = Data.array("countries", r.base).map { it.asJsonObject }.firstOrNull { it.str("id") == r.f("country_id").trim() }
        ?: return Resp.json(obj("Cities" to emptyList<JsonObject>()))
    val cities = country.getAsJsonArray("cities")?.map { it.asJsonObject }
        ?.map { c -> obj("id" to c.str("id"), "name" to c.str("name"), "country_id" to country.str("id")) }
    return Resp.json(obj("Cities" to (cities ?: emptyList())))
}

/** Names for the country and city ids an arrival form holds ("" when unknown). */
internal fun StubServer.countryAndCity(base: String, countryId: String, cityId: String): Pair<String, String> {
    val country = Data.array("countries", base).map { it.asJsonObject }.firstOrNull { it.str("id") == countryId } ?: return "" to ""
    val city = country.getAsJsonArray("cities")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == cityId }
    return country.str("name") to (city?.str("name") ?: "")
}

/** The user's own notifications (newest first), then the general ones from data/notifications.json. */
internal fun StubServer.notifications(r: Req): Resp {
    val user = state.findUser(r.f("user_id"))
    val own = state.notifications.filter { user != null && it["user_id"] == user.id }.reversed()
    val general = Data.array("notifications", r.base).map { it.asJsonObject }
    return Resp.json(obj("Get Notifications" to own.map { toJson(it) } + general))
}
