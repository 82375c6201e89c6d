// Stand-in for the app's back end (its own server, which can't be had here): the endpoints the app
// calls, over HTTPS on 127.0.0.1, answered from the state in State.kt (seeded from seed.json).
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * The back end on 127.0.0.1:[port] (0 = any free port). The app reaches it when its
 * `https_server_domain` preference is [domain]. [dir] holds seed.json. Its
 * certificate is made when the run first needs it.
 */
class BackEnd(port: Int = 0, val dir: File = defaultDir(), val pageSize: Int = 50) {
    /** The scheme of the job links in notifications (`<scheme>://job/<uuid>`): the app's package name without its dots, as the app reads them. */
    private val linkScheme = service.m8.R::class.java.packageName.replace(".", "")
    private val state = State.load(File(dir, "seed.json"))
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "back-end").apply { isDaemon = true } }
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val port: Int
    val domain: String get() = "127.0.0.1:$port"

    init {
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, PASS) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) })
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.executor = pool
        server.start()
        this.port = server.address.port
    }

    fun stop() { server.stop(0); pool.shutdownNow() }

    // What the app has stored and sent, for the tests (copies).
    fun record(type: String, uuid: String): JSONObject? = sync { state.table(type)[uuid]?.let { JSONObject(it.toString()) } }
    fun records(type: String): List<JSONObject> = sync { state.table(type).values.map { JSONObject(it.toString()) } }
    fun file(uuid: String): ByteArray? = sync { state.files[uuid]?.clone() }
    fun calls(endpoint: String): List<Call> = sync { state.calls.filter { it.endpoint == endpoint } }
    fun pushTokens(): Map<String, String> = sync { HashMap(state.pushTokens) }
    fun userState(staffUuid: String): JSONObject? = sync { state.userStates[staffUuid]?.let { runCatching { JSONObject(it) }.getOrNull() } }
    fun notification(uuid: String): JSONObject? = sync { state.notifications.firstOrNull { it.optString("uuid") == uuid }?.let { JSONObject(it.toString()) } }
    fun inboxMessage(uuid: String): JSONObject? = sync { state.inbox.firstOrNull { it.optString("uuid") == uuid }?.let { JSONObject(it.toString()) } }

    private fun <T> sync(f: () -> T): T = synchronized(state) { f() }

    private class Reply(val code: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())
    private fun json(o: Any, code: Int = 200) = Reply(code, o.toString().toByteArray(), "application/json; charset=utf-8")
    private fun text(s: String, code: Int = 200, type: String = "text/plain; charset=utf-8") = Reply(code, s.toByteArray(), type)
    private val ok get() = json(JSONObject().put("success", true))
    private val notFound get() = text("Not Found", 404)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readAllBytes()
            val path = ex.requestURI.rawPath.trimStart('/').replace(Regex("^versions/[^/]+/"), "")
            val p = params(ex, if (path.endsWith(".file")) ByteArray(0) else body)
            sync { route(ex, path, p, body) }
        } catch (e: Exception) {
            text("Server error: $e", 500)
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
    }

    /** Query fields, then the body's: JSON when it looks like JSON, else form-encoded. */
    private fun params(ex: HttpExchange, body: ByteArray): JSONObject {
        val p = JSONObject()
        fun form(s: String) = s.split('&').filter { it.isNotEmpty() }.forEach {
            val kv = it.split('=', limit = 2)
            p.put(URLDecoder.decode(kv[0], Charsets.UTF_8), URLDecoder.decode(kv.getOrElse(1) { "" }, Charsets.UTF_8))
        }
        ex.requestURI.rawQuery?.let { form(it) }
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val t = String(body, Charsets.UTF_8).trim()
        when {
            t.startsWith("{") -> runCatching { JSONObject(t) }.getOrNull()?.let { j -> j.keys().forEach { p.put(it, j.get(it)) } }
            ct.contains("x-www-form-urlencoded") || (t.contains('=') && !ct.contains("json")) -> form(t)
        }
        return p
    }

    /** The account of the request's Basic credentials, `username:md5(password)`. */
    private fun basic(ex: HttpExchange): Account? {
        val h = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Basic ") } ?: return null
        val (u, pw) = runCatching { String(Base64.getDecoder().decode(h.substring(6).trim())) }.getOrNull()?.split(':', limit = 2)
            ?.takeIf { it.size == 2 } ?: return null
        return state.account(u)?.takeIf { md5(it.password).equals(pw, true) }
    }

    private fun route(ex: HttpExchange, path: String, p: JSONObject, body: ByteArray): Reply {
        when {
            path == "mobile_auth_v2" -> return signIn(p)
            path == "mobile_form_webview_v1" -> return formPage(ex, p)
            // Static images (badge and notification icons): a wrong credential gets 401, none is
            // needed, as image loaders (the notification row's icon) send none.
            path.startsWith("images/") -> {
                if (ex.requestHeaders.containsKey("Authorization") && basic(ex) == null) return text("Unauthorized", 401)
                return state.images[path.removePrefix("images/")]?.let { Reply(200, it, "image/png") } ?: notFound
            }
        }
        val user = basic(ex) ?: return text("Unauthorized", 401)
        state.calls.add(Call(path, user.username, p))
        val staff = user.staffUuid
        Regex("""api_1\.0/(\w+)\.ndjson""").matchEntire(path)?.let { return page(it.groupValues[1], p.optString("cursor", "-1")) }
        Regex("""api_1\.0/Attachment/([\w-]+)\.file""").matchEntire(path)?.let { m ->
            val uuid = m.groupValues[1]
            // The app sends the upload with method GET and the bytes as body: a body stores, none reads.
            if (body.isEmpty()) return state.files[uuid]?.let { Reply(200, it, "application/octet-stream") } ?: notFound
            state.files[uuid] = body
            return ok
        }
        Regex("""api_1\.0/(\w+)\.json""").matchEntire(path)?.let { m ->
            val type = m.groupValues[1]
            if (ex.requestMethod == "GET") return json(JSONArray(state.table(type).values))
            return json(state.put(type, jsonBody(body) ?: return text("Bad JSON", 400), staff))
        }
        Regex("""api_1\.0/(\w+)/([\w-]+)\.json""").matchEntire(path)?.let { m ->
            val (type, uuid) = m.destructured
            if (ex.requestMethod == "GET") return state.table(type)[uuid]?.let { json(it) } ?: notFound
            return json(state.put(type, (jsonBody(body) ?: return text("Bad JSON", 400)).put("uuid", uuid), staff))
        }
        return when (path) {
            "mobile_sync_v1" -> json(syncAnswer(user, p.optString("strLastSync")))
            "api_graph_stream_1.0" -> text(graph(jsonBody(body) ?: JSONObject(), p.optString("boolHydrateJobs") == "1"), type = "application/x-ndjson")
            "MobileSync_GetAttachment" -> state.files[p.optString("uuid")]?.let { Reply(200, it, mime(p.optString("uuid"))) } ?: notFound
            "mobile_badge_icon_request_v1" -> state.table("Badge")[p.optString("uuid")]
                ?.let { state.images[it.optString("file_name").replace("_large_", "_mobile_")] }?.let { Reply(200, it, "image/png") } ?: notFound
            "mobile_user_state_change_v2" -> {
                // The newest state of each staff member, as the app sent it (JSON text)
                state.userStates[staff] = p.optString("user_state_json")
                ok
            }
            "mobile_mp_event_v1" -> ok   // kept in calls
            "mobile_app_navigate_v2" -> navigate(p, staff)
            "mobile_NetworkUpdate_v1" -> networkUpdate(p, staff)
            "mobile_app_store_fcm_token_v1" -> {
                state.pushTokens["${user.username} ${ex.requestHeaders.getFirst("SM-App-DeviceID") ?: ""}"] = p.optString("deviceToken")
                ok
            }
            "notifications_v1" -> notifications(user, p.optInt("offset", 0), p.optInt("limit", 50))
            "notifications_read_v1" -> state.notifications.firstOrNull { it.optString("uuid") == p.optString("strEventUUID") && it.optString("staff_uuid") == staff }
                ?.let { it.put("read", true); ok } ?: notFound
            "mobile_inbox_v1" -> inboxFeed()
            "mobile_inbox_message_v1" -> message(p.optString("strUUID"))?.let { text(it.getString("body_html"), type = "text/html; charset=utf-8") } ?: notFound
            "mobile_inbox_read_v1" -> message(p.optString("strUUID"))?.let { it.put("read", true); ok } ?: notFound
            "mobile_inbox_convert_v1" -> convert(p.optString("strUUID"), staff)
            else -> notFound
        }
    }

    private fun jsonBody(body: ByteArray) = runCatching { JSONObject(String(body, Charsets.UTF_8)) }.getOrNull()
    private fun message(uuid: String) = state.inbox.firstOrNull { it.optString("uuid") == uuid }
    private fun mime(uuid: String) = when (state.table("Attachment")[uuid]?.optString("file_type")?.lowercase()) {
        ".png" -> "image/png"; ".jpg", ".jpeg" -> "image/jpeg"; ".pdf" -> "application/pdf"; ".mp4" -> "video/mp4"
        else -> "application/octet-stream"
    }

    /** mobile_auth_v2 (AUTH/AuthManager.requestAuthentication): md5 password; a two-step account answers a challenge first. */
    private fun signIn(p: JSONObject): Reply {
        val a = state.account(p.optString("AuthenticateUsername"))
        if (a == null || !md5(a.password).equals(p.optString("AuthenticatePassword"), true)) return text("Invalid username or password", 401)
        if (a.twoStepCode != null) {
            val token = p.optString("strAuthenticationToken")
            if (token.isEmpty() || p.optString("strCode").isEmpty()) {
                val t = java.util.UUID.randomUUID().toString()
                state.twoStepTokens[t] = a.username
                return json(JSONObject().put("success", false).put("boolTwoStepAuthRequired", true)
                    .put("strChallengeMessage", a.challenge).put("strAuthenticationToken", t))
            }
            if (state.twoStepTokens[token] != a.username || p.optString("strCode").trim() != a.twoStepCode)
                return json(JSONObject().put("success", false).put("strMessage", "The two-step code is not correct."), 401)
            state.twoStepTokens.remove(token)
        }
        return json(JSONObject().put("success", true).put("keys", state.settingsFor(a, domain)))
    }

    /**
     * mobile_sync_v1 (SYNC/BackgroundSync.performFullSync). First sync (strLastSync "0000-00-00"):
     * every type in `full_db_sync`, fetched through the ndjson pages. Later: `record_sync` lists the
     * records edited since strLastSync, with their `record_edit_date`.
     */
    private fun syncAnswer(a: Account, last: String): JSONObject {
        val out = JSONObject().put("settings", state.settingsFor(a, domain))
        if (parseStamp(last) == null || last.startsWith("0000")) {
            out.put("full_db_sync", JSONArray(state.records.filterValues { it.isNotEmpty() }.keys))
        } else {
            val uuids = JSONObject(); val dates = JSONObject()
            for ((type, table) in state.records) {
                val changed = table.values.filter { it.optString("edit_date") >= last }
                if (changed.isEmpty()) continue
                uuids.put(type, JSONArray(changed.map { it.getString("uuid") }))
                changed.forEach { dates.put(it.getString("uuid"), it.getString("edit_date")) }
            }
            out.put("record_sync", uuids).put("record_edit_date", dates)
        }
        return out.put("server_timestamp", stamp())
    }

    /** api_1.0/<Type>.ndjson?cursor=<c>: records after uuid c ("-1" = from the start), the next cursor in `x-next-cursor`. */
    private fun page(type: String, cursor: String): Reply {
        val rows = state.table(type).tailMap(cursor, false).values.take(pageSize + 1)
        val shown = rows.take(pageSize)
        val next = if (rows.size > pageSize) mapOf("x-next-cursor" to shown.last().getString("uuid")) else emptyMap()
        return Reply(200, shown.joinToString("\n").toByteArray(), "application/x-ndjson", next)
    }

    /** api_graph_stream_1.0: `{object, record}` lines (no trailing newline) for `{Type:[uuid]}`; boolHydrateJobs adds each job's company and records. */
    private fun graph(req: JSONObject, hydrate: Boolean): String {
        val out = LinkedHashMap<String, Pair<String, JSONObject>>()
        fun add(type: String, r: JSONObject?) { if (r != null) out.getOrPut(r.getString("uuid")) { state.typeName(type) to r } }
        for (type in req.keys()) req.optJSONArray(type)?.let { a -> for (i in 0 until a.length()) add(type, state.table(type)[a.optString(i)]) }
        if (hydrate) for (job in req.optJSONArray("Job")?.let { a -> List(a.length()) { a.optString(it) } } ?: emptyList()) {
            state.table("Job")[job]?.let { add("Company", state.table("Company")[it.optString("company_uuid")]) }
            val links = setOf(job) + state.table("NetworkRequest").values.filter { it.optString("job_uuid") == job }.map { it.getString("uuid") }
            for ((type, table) in state.records) for (r in table.values)
                if (listOf("job_uuid", "related_object_uuid", "regarding_object_uuid", "network_request_uuid").any { r.optString(it) in links }) add(type, r)
        }
        return out.values.joinToString("\n") { (t, r) -> JSONObject().put("object", t).put("record", r).toString() }
    }

    /** mobile_app_navigate_v2 (NavigateView): with notifyClient=1 the client is sent an SMS, kept as the job's diary entry. */
    private fun navigate(p: JSONObject, staff: String): Reply {
        val job = state.table("Job")[p.optString("uuid")] ?: return notFound
        if (p.optString("notifyClient") == "1" && p.optString("mobile").isNotEmpty()) {
            val contact = state.table("JobContact").values.firstOrNull { it.optString("job_uuid") == job.getString("uuid") && it.optString("mobile") == p.optString("mobile") }
            val sms = JSONObject().put("to_phone", p.optString("mobile")).put("to_title", contact?.optString("first") ?: "")
                .put("message", "Your technician is on the way to ${job.optString("job_address")}.").put("sent", true)
            state.put("Diary", JSONObject().put("related_object", "job").put("related_object_uuid", job.getString("uuid")).put("event_type", "SMSMessage")
                .put("timestamp", stamp()).put("event_by_staff_uuid", staff).put("json_data", sms.toString()), staff)
        }
        return ok
    }

    /** mobile_NetworkUpdate_v1: a message on a network (subcontract) request, kept as a NetworkUpdate; answers "SUCCESS". */
    private fun networkUpdate(p: JSONObject, staff: String): Reply {
        if (state.table("NetworkRequest")[p.optString("strNetworkRequestUUID")] == null || p.optString("strUpdateType").isEmpty()) return notFound
        state.put("NetworkUpdate", JSONObject().put("uuid", p.optString("strNetworkUpdateUUID")).put("network_request_uuid", p.optString("strNetworkRequestUUID"))
            .put("to_network_uuid", p.optString("strNetworkUpdateTo")).put("from_network_uuid", p.optString("strFromNetworkUUID"))
            .put("update_type", p.optString("strUpdateType")).put("content", p.optString("strContent"))
            .put("metadata_json", JSONObject().apply { p.optString("strDBOAttachmentUUID").takeIf { it.isNotEmpty() }?.let { put("attachment_uuid", it) } }.toString()), staff)
        return text("SUCCESS")
    }

    /** notifications_v1: `{items:[NotificationItemData]}`, the account's newest first, strTimestamp in GMT. */
    private fun notifications(a: Account, offset: Int, limit: Int): Reply {
        val mine = state.notifications.filter { it.optString("staff_uuid") == a.staffUuid }.sortedByDescending { it.optString("at") }
        val items = mine.drop(offset).take(limit).map { n ->
            JSONObject().put("boolEventRead", n.optBoolean("read")).put("strEventOwnerName", n.optString("owner_name"))
                .put("strEventOwnerUUID", n.optString("owner_uuid")).put("strEventType", n.optString("type"))
                .put("strEventUUID", n.optString("uuid")).put("strHTMLMessage", n.optString("html"))
                .put("strIconURL", if (n.optString("icon").isEmpty()) "" else "https://$domain/images/${n.optString("icon")}")
                .put("strTimestamp", parseStamp(n.optString("at"))?.let { stamp(it, gmt = true) } ?: "")
                .put("strURL", n.optString("job_uuid").let { if (it.isEmpty()) "" else "$linkScheme://job/$it" })
        }
        return json(JSONObject().put("items", JSONArray(items)))
    }

    /**
     * The inbox feed; its path is not in the app's code (InboxView is missing), so: GET or POST
     * `mobile_inbox_v1`, the plainest name beside the others, answering `{records:[InboxItem]}`
     * (InboxFeedData/InboxItem decoders), newest first. `message_url` is the relative path
     * `mobile_inbox_message_v1?strUUID=<uuid>`, which the app's own path-based request
     * (InboxItemViewModel.downloadMessageFromURL) turns into a URL on this server; that answers the
     * message body as HTML.
     */
    private fun inboxFeed(): Reply = json(JSONObject().put("records", JSONArray(state.inbox.sortedByDescending { it.optString("at") }.map { m ->
        val job = m.optString("converted_to_job_uuid")
        JSONObject().put("uuid", m.getString("uuid")).put("message_type", m.optString("type")).put("subject", m.optString("subject"))
            .put("message_preview", m.optString("body_html").replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim().take(120))
            .put("message_url", "mobile_inbox_message_v1?strUUID=${m.getString("uuid")}").put("from_name", m.optString("from_name"))
            .put("timestamp", m.optString("at")).put("is_archived", m.optInt("archived", 0)).put("is_read", m.optBoolean("read"))
            .put("is_removed", m.optBoolean("removed")).put("is_converted", job.isNotEmpty()).put("converted_to_job_uuid", job)
            .put("json_data", JSONObject().put("from", m.optString("from")).toString())
    })))

    /**
     * Inbox convert; its path and answer are not in the app's code (sendConvertRequest is missing),
     * so: POST `mobile_inbox_convert_v1` with strUUID and strTemplateUUID, answering one line of the
     * graph stream, `{"object":"Job","record":{...}}`, which the app's own
     * processGraphRecordSyncResponse can store as it is, the new job's uuid in record.uuid. The job
     * (a Quote for the sender's client, made if new) is also in the next sync.
     */
    private fun convert(uuid: String, staff: String): Reply {
        val m = message(uuid) ?: return notFound
        state.table("Job")[m.optString("converted_to_job_uuid")]?.let { return json(JSONObject().put("object", "Job").put("record", it)) }
        val from = m.optString("from")
        val company = state.table("CompanyContact").values.firstOrNull { from.isNotEmpty() && (it.optString("email") == from || it.optString("mobile") == from) }
            ?.optString("company_uuid") ?: state.put("Company", JSONObject().put("name", m.optString("from_name")).put("is_individual", true), staff).getString("uuid")
        val body = m.optString("body_html").replace(Regex("<[^>]*>"), "\n").replace(Regex("\n+"), "\n").trim()
        val job = state.put("Job", JSONObject().put("generated_job_id", (state.nextJobId++).toString()).put("status", "Quote")
            .put("company_uuid", company).put("job_description", "${m.optString("subject")}\n$body").put("job_address", state.table("Company")[company]?.optString("address") ?: "")
            .put("badges", "[]").put("date", stamp()).put("quote_date", stamp()).put("created_by_staff_uuid", staff), staff)
        m.put("converted_to_job_uuid", job.getString("uuid")).put("read", true)
        return json(JSONObject().put("object", "Job").put("record", job))
    }

    /**
     * mobile_form_webview_v1 (data/Form.getFormURL), opened in a browser with the credentials in
     * the query (AuthenticateUsername, AuthenticatePassword = md5): a plain HTML page with one
     * field per question; posting it back stores a FormResponse for the job.
     */
    private fun formPage(ex: HttpExchange, p: JSONObject): Reply {
        val user = state.account(p.optString("AuthenticateUsername"))?.takeIf { md5(it.password).equals(p.optString("AuthenticatePassword"), true) }
            ?: basic(ex) ?: return text("<html><body><h1>Sign-in required</h1></body></html>", 401, "text/html; charset=utf-8")
        val form = state.table("Form")[p.optString("strFormUUID")] ?: return notFound
        val questions = state.formFields[form.getString("uuid")] ?: listOf("Notes")
        val job = state.table("Job")[p.optString("strRegardingObjectUUID")]
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val html = "text/html; charset=utf-8"
        if (ex.requestMethod == "POST") {
            state.calls.add(Call("mobile_form_webview_v1", user.username, p))
            val fields = JSONArray(questions.mapIndexed { i, q ->
                JSONObject().put("UUID", java.util.UUID.randomUUID().toString()).put("FieldType", "Text").put("Response", p.optString("q$i"))
                    .put("SortOrder", i + 1).put("Question", q)
            })
            state.put("FormResponse", JSONObject().put("form_uuid", form.getString("uuid")).put("staff_uuid", user.staffUuid).put("form_by_staff_uuid", user.staffUuid)
                .put("regarding_object", p.optString("strRegardingObject", "job")).put("regarding_object_uuid", p.optString("strRegardingObjectUUID"))
                .put("timestamp", stamp()).put("form_incomplete", false).put("field_data", fields.toString()), user.staffUuid)
            return text("<!DOCTYPE html><html><body><h1>${esc(form.optString("name"))}</h1><p>Form saved.</p></body></html>", type = html)
        }
        val hidden = p.keys().asSequence().joinToString("") { "<input type=\"hidden\" name=\"${esc(it)}\" value=\"${esc(p.optString(it))}\">" }
        val inputs = questions.mapIndexed { i, q -> "<p><label>${esc(q)}<br><textarea name=\"q$i\"></textarea></label></p>" }.joinToString("")
        val about = job?.let { "<p>Job #${esc(it.optString("generated_job_id"))}, ${esc(it.optString("job_address"))}</p>" } ?: ""
        return text("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>${esc(form.optString("name"))}</title></head>" +
            "<body><h1>${esc(form.optString("name"))}</h1>$about<form method=\"post\" action=\"mobile_form_webview_v1\">$hidden$inputs" +
            "<button type=\"submit\">Submit</button></form></body></html>", type = html)
    }

    companion object {
        private val PASS = "changeit".toCharArray()

        /** stubs/server of the checkout: from the working directory or one above it. */
        fun defaultDir(): File = generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs/server") }
            .firstOrNull { File(it, "seed.json").isFile } ?: File("stubs/server")

        /** A self-signed certificate for 127.0.0.1 and localhost, made once a run by the JDK's keytool. */
        private val keyStore: KeyStore by lazy {
            val file = File.createTempFile("backend", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.path, "-storepass", String(PASS), "-keypass", String(PASS)).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "keytool: $output" }
            KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASS) } }
        }

        /**
         * "The phone trusts the server's certificate": HttpsURLConnection's default socket factory
         * trusts this server's self-signed certificate (127.0.0.1 / localhost), and only it.
         */
        fun trustCertificate(): SSLContext {
            val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("back-end", keyStore.getCertificate("backend")) }
            val tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trusted) }
            return SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, tmf.trustManagers, null) }
                .also { HttpsURLConnection.setDefaultSSLSocketFactory(it.socketFactory) }
        }
    }
}

/** Runs the back end alone: `[port]` (default 0), until stdin closes or a line is entered. */
fun main(args: Array<String>) {
    val b = BackEnd(args.firstOrNull()?.toInt() ?: 0)
    println("back end on https://${b.domain}/ (Enter stops it)")
    readLine()
    b.stop()
}
