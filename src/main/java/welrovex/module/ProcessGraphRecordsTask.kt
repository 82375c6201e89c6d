package welrovex.module

import service.m8.data.DBLink
import service.m8.data.DTMTypes
import service.m8.data.DatabaseTransactionManagementError
import service.m8.data.PersistentStore
import service.m8.data.SMUUID
import service.m8.kit.DLog
import service.m8.kit.KeyValueController
import service.m8.kit.start
import service.m8.kit.URLPlatformRequestWithPath

import skip.foundation.URLRequest
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.sref
import skip.sql.SQLValue

// Compute which uuids actually need syncing (skipping unchanged rows by edit_date), fetch
// them via the graph stream and hand the response to the sync for processing.
internal class ProcessGraphRecordsTask(private val dictRecords: Dictionary<String, Array<String>>, private val editDates: Dictionary<String, String>?, private val sync: BackgroundSync) : suspend () -> Unit {

    override suspend fun invoke() {

        // Steps;
        // 1.) Determine if record should be synced.
        DLog("BackgroundSync.processGraphRecordSync")

        // Get our DataBase Connection
        val dbm = PersistentStore.shared
        val ctx = dbm.getDBContext()
        val db = DBLink(ctx)

        // Determine if first sync or not
        val boolFirstSync = KeyValueController.getSetting("server_timestamp", "0000-00-00") == "0000-00-00"

        // Build a Filtered Dictionary
        // This dictionary will contain a full set of record uuids for each type we should actually sync.
        // The edit_date supplied by the server will be the source of truth to decide whether we need to sync a record or not.
        var dictSyncPlan = dictionaryOf<String, Array<String>>()

        // Setup some helper variables
        var intTotalRecordsToSync = 0

        DLog("dictRecords: ${dictRecords}")

        // This is the main loop which creates our sync plan, that is a dictionary of what records (and what type) we will sync next
        for ((syncType, arrUUIDs) in dictRecords.sref()) {

            DLog("BackgroundSync.processGraphRecordSync: Processing [$syncType]")

            DLog("BackgroundSync.processGraphRecordSync: Processing [$syncType] [${arrUUIDs.count} uuids]")

            // Skip unsupported object types instead of crashing.
            if (DTMTypes.getDTMObjectTypeFromSyncType(syncType) == null) {
                DLog("BackgroundSync.processGraphRecordSync: Skipping unsupported DTM Type ${syncType}")
                continue
            }

            // This array will contain 1 or many uuids which we will add to dictSyncPlan
            var arrUUIDsToSync = arrayOf<String>()

            // Process all UUID's in this sucky format shall we?
            for (uuid in arrUUIDs.sref()) {

                DLog("BackgroundSync.processGraphRecordSync: Processing UUID ${uuid}")

                // Setup some helper properties
                var boolSyncRecord = true

                // If it is the first sync we want to sync everything!
                if (boolFirstSync) {
                    // Ok, its actually the first ever sync! So, we need to sync everything
                    DLog("BackgroundSync.processGraphRecordSync: skipping edit date filtering")
                    arrUUIDsToSync.append(uuid)
                    continue
                } else {
                    // This record exists, but is it the same version as the one we have locally stored?
                    if (editDates == null) {
                        // If no edit dates, we'll just sync anyways as we have nothing to check against
                        DLog("BackgroundSync.processGraphRecordSync: edit_date not supplied, adding uuid to batch")
                        arrUUIDsToSync.append(uuid)
                        continue
                    } else {

                        // Grab the object instance and its local edit date so we can check whether we should sync this record or not
                        try {
                            DLog("BackgroundSync.processGraphRecordSync: Creating instance")
                            // Opening the object supplies the table name for the lookup below; if
                            // it throws UuidNotFoundCase, boolSyncRecord stays true and the uuid
                            // is added.
                            val dtmObject = sync.createDTMObject(syncType,SMUUID(uuid), false)

                            // We MUST know if we should sync this record or not right here!
                            // First we will construct the query string with the valid table name
                            DLog("BackgroundSync.processGraphRecordSync: Determining local edit date...")
                            // The table name is interpolated into the SQL text because it can't be
                            // bound, while the uuid is passed as a bound parameter.
                            val query = "SELECT edit_date FROM ${dtmObject.tableName} WHERE uuid = ?"

                            // Next we'll execute the select statement to see if the record exists in our local storage
                            val rows = db.query(query, arrayOf(SQLValue.text(uuid)))

                            // This is a clunky way to check if our record exists in our local database
                            var editDateLocal: String? = null
                            if (rows.count > 0) {
                                editDateLocal = rows.first.sref()?.get("edit_date")?.textValue
                            }

                            // Compare the local edit date with the one supplied by the sync
                            DLog("BackgroundSync.processGraphRecordSync: Record Exists, compare our edit date to the sync edit date [${editDates[uuid]}]")

                            // The server edit date is only consulted when a local row exists; a
                            // uuid missing locally leaves both sides null, so the record stays in
                            // the batch.
                            val edit_dateSync: String? = if (editDateLocal != null) editDates[uuid] else null
                            if (edit_dateSync != null && editDateLocal != null) {
                                DLog("Local is [${editDateLocal}] vs Expected [${edit_dateSync}]")

                                // Edit dates are compared as exact strings, so any difference in
                                // text, even in format, causes a resync.
                                if (edit_dateSync == editDateLocal) {
                                    // We're both on the same version! We don't need to update the record locally!
                                    DLog("BackgroundSync.processGraphRecordSync: Edit_date matches our local records $editDateLocal. Skipping Sync.")
                                    boolSyncRecord = false
                                }
                            }
                        } catch (error: DatabaseTransactionManagementError.UuidNotFoundCase) {
                            DLog("BackgroundSync.processGraphRecordSync: UUID not found locally. Adding to batch.")
                        }
                    }
                }

                // Only the matching edit date branch clears boolSyncRecord; every other path
                // reaching here syncs the uuid.
                if (!boolSyncRecord) {
                    // This record does not need to be synced, prob because we already have a copy of it and its edit_date hasn't changed
                    continue
                }


                DLog("We'll need to sync this uuid. adding to array.")
                // I think now is a good time to add this uuid to our arrUUIDsToSync
                arrUUIDsToSync.append(uuid)
            }
            // Check if we have any uuids to sync for this object type
            DLog("Checking arrUUIDsToSync count")
            // Types whose uuids were all skipped get no key in the plan, so the request only names
            // types with work to do.
            if (arrUUIDsToSync.count > 0) {
                DLog("Add These UUID's to our sync plan")
                // We have records to sync
                dictSyncPlan[syncType] = arrUUIDsToSync.sref()

                // Help our progress bar display reasonable value for users
                DLog("Update intTotalRecordsToSync")
                // This total counts only planned uuids, e.g. 3 of 10 contacts changed plus 2 new
                // notes gives 5, and it is handed on for progress reporting.
                intTotalRecordsToSync += arrUUIDsToSync.count
                DLog("Update intTotalRecordsToSync DONE")
            }
        }
        // All Objects Processed.
        DLog("BackgroundSync.processGraphRecordSync: All Objects Processed")

        // Now we will sync the contents of the dictionary
        if (dictSyncPlan.isEmpty()) {
            // No records to sync (we already have all of them based on their edit_date), so we will progress
            DLog("BackgroundSync.processGraphRecordSync: No records to sync.")
            // Returning here skips the network request when nothing changed.
            return
        }

        DLog("BackgroundSync.processGraphRecordSync: Making api_graph_stream_1.0 request...")

        // Sync the records that need syncing!
        val req = URLRequest.URLPlatformRequestWithPath("api_graph_stream_1.0", dictSyncPlan)

        val (status, data) = URLRequest.start(req)

        DLog("BackgroundSync.processGraphRecordSync: Got ${status} Response...")

        if (status != 200) {
            DLog("Response ${status}: ${data ?: ""}")
            throw SyncErrors.httpStatusError()
        }

        // The same context and connection used for the edit date lookups are passed on for
        // applying the response.
        val quickJson = data ?: throw SyncErrors.nullBodyError()

        sync.processGraphRecordSyncResponse(quickJson, ctx, db, intTotalRecordsToSync)
        return
    }
}
