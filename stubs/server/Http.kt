// Stand-in for the web server layer in front of the app's PHP scripts: reads the query string,
// url-encoded forms and multipart/form-data bodies, and builds the JSON and HTML replies.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8

/** A file part of a multipart body, or an upload kept by the server. */
class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

class Req(
    val path: String,                // no leading "/", e.g. "api.php", "API/user_details.php"
    val action: String,              // the bare first key of the query, e.g. "login"; "" when none
    val query: Map<String, String>,
    val fields: Map<String, String>, // url-encoded fields or multipart text parts
    val files: Map<String, Upload>,  // multipart file parts, by part name
    val base: String,                // "http://host:port/" as the client reached this server
) {
    /** A form field or query value, "" when absent. */
    fun f(name: String): String = fields[name] ?: query[name] ?: ""
}

class Resp(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        fun json(e: JsonElement, status: Int = 200) =
            Resp(status, "application/json; charset=utf-8", e.toString().toByteArray(UTF_8))

        fun html(s: String, status: Int = 200) = Resp(status, "text/html; charset=utf-8", s.toByteArray(UTF_8))
    }
}

fun parseRequest(ex: HttpExchange): Req {
    val rawQuery = ex.requestURI.rawQuery ?: ""
    val body = ex.requestBody.readBytes()
    val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
    val fields = LinkedHashMap<String, String>()
    val files = LinkedHashMap<String, Upload>()
    when {
        type.startsWith("multipart/", true) -> parseMultipart(body, boundaryOf(type), fields, files)
        type.startsWith("application/x-www-form-urlencoded", true) -> fields.putAll(parseUrlEncoded(String(body, UTF_8)))
    }
    val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
    return Req(
        path = decode(ex.requestURI.rawPath.trimStart('/')),
        action = decode(rawQuery.substringBefore('&').substringBefore('=')),
        query = parseUrlEncoded(rawQuery),
        fields = fields,
        files = files,
        base = "http://$host/",
    )
}

private fun decode(s: String): String = URLDecoder.decode(s, UTF_8)

fun parseUrlEncoded(s: String): Map<String, String> =
    s.split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

private fun boundaryOf(type: String): String =
    type.split(';').map { it.trim() }.first { it.startsWith("boundary=", true) }.substringAfter('=').trim('"')

/**
 * Splits a multipart/form-data body on "CRLF--boundary". Parts with a filename become files, the
 * others text fields.
 */
fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
    val data = "\r\n".toByteArray() + body // so the first delimiter also starts with CRLF
    val delimiter = "\r\n--$boundary".toByteArray(UTF_8)
    val headerEnd = "\r\n\r\n".toByteArray()
    var at = indexOf(data, delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size
        if (start + 1 >= data.size || (data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte())) break
        val next = indexOf(data, delimiter, start)
        if (next < 0) break
        val headersAt = start + 2 // the CRLF after the delimiter
        val contentAt = indexOf(data, headerEnd, headersAt)
        if (contentAt in headersAt until next) {
            val headers = String(data, headersAt, contentAt - headersAt, UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition:", true) } ?: ""
            val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val content = data.copyOfRange(contentAt + headerEnd.size, next)
            if (fileName == null) {
                fields[name] = String(content, UTF_8)
            } else {
                val partType = headers.firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
                files[name] = Upload(fileName, partType ?: "application/octet-stream", content)
            }
        }
        at = next
    }
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

/** A content type for a served upload, from its file name (the app sends every file as multipart/form-data). */
fun typeOf(fileName: String): String = when (fileName.substringAfterLast('.', "").lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    "pdf" -> "application/pdf"
    else -> "application/octet-stream"
}

// ---- JSON helpers ----

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, toJson(v)) } }

/** {key: {pairs}}, the shape of most replies. */
fun reply(key: String, vararg pairs: Pair<String, Any?>): Resp = Resp.json(obj(key to obj(*pairs)))

fun arr(items: Iterable<Any?>): JsonArray = JsonArray().apply { items.forEach { add(toJson(it)) } }

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), toJson(x)) } }
    is Iterable<*> -> arr(v)
    else -> JsonPrimitive(v.toString())
}

fun parseJson(s: String): JsonElement? = try { JsonParser.parseString(s) } catch (e: Exception) { null }

/** The objects of a JSON array sent as a string field; empty when it is not one. */
fun objects(s: String): List<JsonObject> = (parseJson(s) as? JsonArray)?.filterIsInstance<JsonObject>() ?: emptyList()

/** A value as text ("" for absent or null), whatever its JSON type. */
fun JsonObject.str(key: String): String {
    val e = get(key) ?: return ""
    return when {
        e.isJsonNull -> ""
        e.isJsonPrimitive -> e.asString
        else -> e.toString()
    }
}

/** The first of these keys that holds a non-empty value. */
fun JsonObject.firstStr(vararg keys: String): String = keys.map { str(it) }.firstOrNull { it.isNotEmpty() } ?: ""

fun esc(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

fun page(title: String, body: String): String =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>${esc(title)}</title></head><body style=\"font-family:sans-serif\">$body</body></html>"

// ---- reference data ----

/**
 * The reference data in stubs/server/data, read from the class path under /stubdata/ (or from
 * that folder when run outside the tests). "{base}" in it becomes the server's address.
 */
object Data {
    private val cache = HashMap<String, String>()

    private fun text(name: String): String = synchronized(cache) {
        cache.getOrPut(name) {
            Data::class.java.getResourceAsStream("/stubdata/$name.json")?.use { String(it.readBytes(), UTF_8) }
                ?: File("stubs/server/data/$name.json").takeIf { it.isFile }?.readText()
                ?: error("reference data $name.json not found")
        }
    }

    fun load(name: String, base: String): JsonElement = JsonParser.parseString(text(name).replace("{base}", base))

    fun array(name: String, base: String): JsonArray = load(name, base).asJsonArray

    fun objectOf(name: String, base: String): JsonObject = load(name, base).asJsonObject
}
