// Stand-in for the app's back end (its own server, which can't be had here): the state it keeps,
// in memory, seeded from seed.json. Everything BackEnd.kt answers is read from here.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID

/** The record types the app syncs (its data/DTMTypes.kt), by their sync names. */
val TYPES = listOf("Attachment", "Badge", "Category", "Company", "CompanyContact", "Diary", "Form", "FormResponse",
    "Job", "JobActivity", "JobChecklist", "JobContact", "NetworkRequest", "NetworkUpdate", "Note", "Staff")

private const val FORMAT = "yyyy-MM-dd HH:mm:ss"

/** The app's date text (data/DatabaseTransactionManagement setField(Date)): local time, or GMT for notifications. */
fun stamp(d: Date = Date(), gmt: Boolean = false): String =
    SimpleDateFormat(FORMAT, Locale.US).apply { if (gmt) timeZone = TimeZone.getTimeZone("GMT") }.format(d)

fun parseStamp(s: String): Date? = runCatching { SimpleDateFormat(FORMAT, Locale.US).parse(s) }.getOrNull()

fun md5(s: String): String = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

class Account(val username: String, val password: String, val staffUuid: String, val owner: Boolean, val twoStepCode: String?, val challenge: String)

/** One call the app made after sign-in: its endpoint (no prefix), the account and the fields it sent. */
class Call(val endpoint: String, val username: String, val params: JSONObject)

internal class State(seed: JSONObject) {
    val settings: JSONObject = seed.getJSONObject("settings")
    val accounts = seed.getJSONArray("accounts").objects().map {
        Account(it.getString("username"), it.getString("password"), it.getString("staff_uuid"), it.optBoolean("business_owner"),
            it.optString("two_step_code").ifEmpty { null }, it.optString("challenge"))
    }
    /** type -> uuid -> record, uuids in order (the ndjson pages' cursor). */
    val records = TreeMap<String, TreeMap<String, JSONObject>>()
    val files = HashMap<String, ByteArray>()                 // attachment uuid -> uploaded bytes
    val images = HashMap<String, ByteArray>()                // images/<name>: badge and notification icons
    val formFields = HashMap<String, List<String>>()         // form uuid -> questions of its web page
    val notifications = seed.getJSONArray("notifications").objects().onEach { relative(it) }
    val inbox = seed.getJSONArray("inbox").objects().onEach { relative(it) }
    val pushTokens = HashMap<String, String>()               // "<username> <device id>" -> token
    val userStates = HashMap<String, String>()               // staff uuid -> last user_state_json posted
    val calls = ArrayList<Call>()
    val twoStepTokens = HashMap<String, String>()            // challenge token -> username
    var nextJobId = 100

    init {
        val now = stamp()
        val recs = seed.getJSONObject("records")
        for (type in recs.keys()) for (r in recs.getJSONArray(type).objects()) {
            relative(r)
            if (!r.has("active")) r.put("active", true)
            if (!r.has("create_date")) r.put("create_date", now)
            r.put("edit_date", now)
            table(type)[r.getString("uuid")] = r
        }
        seed.getJSONObject("files").let { f -> f.keys().forEach { files[it] = Base64.getDecoder().decode(f.getString(it)) } }
        seed.getJSONObject("images").let { f -> f.keys().forEach { images[it] = Base64.getDecoder().decode(f.getString(it)) } }
        seed.getJSONObject("form_fields").let { f -> f.keys().forEach { k -> formFields[k] = f.getJSONArray(k).let { a -> List(a.length()) { a.getString(it) } } } }
        nextJobId = (table("Job").values.mapNotNull { it.optString("generated_job_id").toIntOrNull() }.maxOrNull() ?: 100) + 1
    }

    fun typeName(t: String) = TYPES.firstOrNull { it.equals(t, true) } ?: t
    fun table(t: String): TreeMap<String, JSONObject> = records.getOrPut(typeName(t)) { TreeMap() }
    fun account(username: String) = accounts.firstOrNull { it.username.equals(username, true) }

    /** Stores what the app posted: merged into the record (made if new), with the server's own edit date. */
    fun put(type: String, fields: JSONObject, staffUuid: String?): JSONObject {
        val uuid = fields.optString("uuid").ifEmpty { UUID.randomUUID().toString() }
        val now = stamp()
        val rec = table(type).getOrPut(uuid) {
            JSONObject().put("uuid", uuid).put("active", true).put("create_date", now).apply { staffUuid?.let { put("create_by_staff_uuid", it) } }
        }
        for (k in fields.keys()) if (k !in AUDIT) rec.put(k, fields.get(k).let { if (it == JSONObject.NULL) "" else it })
        rec.put("edit_date", now)
        staffUuid?.let { rec.put("edit_by_staff_uuid", it) }
        return rec
    }

    /** Settings (the sign-in `keys` and the sync `settings`) for one account; the app reaches this server by them. */
    fun settingsFor(a: Account, domain: String): JSONObject = JSONObject(settings.toString())
        .put("current_user_staff_uuid", a.staffUuid).put("current_user_is_business_owner", if (a.owner) "1" else "0")
        .put("https_server_domain", domain).put("session_domain_name", domain)

    companion object {
        private val AUDIT = setOf("create_date", "edit_date", "create_by_staff_uuid", "edit_by_staff_uuid")

        /** "@<days> HH:mm" values become dates relative to today. */
        fun relative(o: JSONObject) {
            for (k in o.keys().asSequence().toList()) {
                val m = Regex("""@(-?\d+) (\d\d):(\d\d)""").matchEntire(o.opt(k) as? String ?: continue) ?: continue
                val c = Calendar.getInstance()
                c.add(Calendar.DAY_OF_YEAR, m.groupValues[1].toInt())
                c.set(Calendar.HOUR_OF_DAY, m.groupValues[2].toInt()); c.set(Calendar.MINUTE, m.groupValues[3].toInt())
                c.set(Calendar.SECOND, 0)
                o.put(k, stamp(c.time))
            }
        }

        fun load(file: File) = State(JSONObject(file.readText()))
    }
}

fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
