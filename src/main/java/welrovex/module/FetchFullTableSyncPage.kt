package welrovex.module

import service.m8.data.DBLink
import service.m8.data.PersistentStore
import service.m8.data.SMUUID
import service.m8.kit.DLog
import service.m8.kit.start
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.objectFromJSONString

import skip.foundation.HTTPURLResponse
import skip.foundation.components
import skip.foundation.URLRequest
import skip.lib.Dictionary
import skip.lib.sref

// Fetch one page of the full-table sync stream and apply every record on it to the
// local DataBase. Returns the next-page cursor from the `x-next-cursor` response
// header, or null when there is none.
internal class FetchFullTableSyncPage(private val table: String, private val cursor: String, private val sync: BackgroundSync) : suspend () -> String? {

    override suspend fun invoke(): String? {
        val req = URLRequest.URLPlatformRequestWithPath("api_1.0/$table.ndjson?cursor=$cursor")
        val (status, data, response) = URLRequest.start(req)

        if (status != 200) {
            throw SyncErrors.httpStatusError()
        }
        val body = data ?: throw SyncErrors.nullBodyError()
        // A zero-length body returns null before any transaction is opened.
        if (body.isEmpty()) {
            return null   // an empty page
        }

        val lines = body.components("\n")
        val dbm = PersistentStore.shared
        var index = 0

        // Get our DataBase Connection
        val ctx = dbm.getDBContext()
        val db = DBLink(ctx)

        // START TRANSACTION
        db.exec("BEGIN TRANSACTION")

        try {
            for (line in lines.sref()) {
                // An empty line, as a trailing newline gives, holds no record.
                if (line.isEmpty()) continue
                // A line that isn't a JSON object fails the whole page before COMMIT.
                val jObJRecord = (line.objectFromJSONString() as? Dictionary<String, Any>).sref() ?: throw SyncErrors.nullBodyError()
                val recordUuidStr = jObJRecord["uuid"] as? String ?: throw SyncErrors.missingUuidError()

                DLog("Processing FullTableSync Record ${table} ${index}")

                // Apply the record to our local DataBase
                val recordUUID = SMUUID(recordUuidStr)
                // All records on the page are applied inside one transaction, so the page is committed
                // together.
                sync.processActualRecord(table, recordUUID, jObJRecord, ctx)
                index += 1
            }
        } catch (error: Throwable) {
            // A failed page is rolled back, so the connection leaves its transaction.
            db.exec("ROLLBACK")
            throw error
        }

        // COMMIT TRANSACTION
        db.exec("COMMIT")

        // Determine if we should continue sync or even if we've finished syncing
        val http = response as? HTTPURLResponse
        val headers = http?.allHeaderFields
        // A missing header or a non-HTTP response both yield null, which ends paging.
        return headers?.get("x-next-cursor") as? String
    }
}
