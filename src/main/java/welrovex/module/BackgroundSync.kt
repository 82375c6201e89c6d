/*
 * Keeps the local database and the server in step in both directions. Inbound, syncNow refuses
 * overlapping runs, then performFullSync posts the last server timestamp and device id to
 * mobile_sync_v1. It applies each section of the JSON reply: settings, whole records through
 * processActualRecord, per-record updates or a graph stream, and full-table pages, and then stores
 * the new server timestamp. Outbound, the observer registered at construction turns each committed
 * local change notification into a SyncQueue row through postChangeToServer, and startQueue sends
 * active rows oldest first, deleting each one after a 200 reply. The shared instance holds the
 * in-progress, queue-running and paused flags that these paths read and set.
 */
package welrovex.module

import skip.foundation.Data
import skip.foundation.Date
import skip.foundation.HTTPURLResponse
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.foundation.URLRequest
import skip.foundation.URLResponse
import skip.foundation.URLSession
import skip.foundation.components
import skip.lib.Array
import skip.lib.Async
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.MainActor
import skip.lib.Result
import skip.lib.String
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.arrayOf
import skip.lib.aserror
import skip.lib.assertionFailure
import skip.lib.dictionaryOf
import skip.lib.fatalError
import skip.lib.lowercased
import skip.lib.sref
import skip.sql.SQLContext
import skip.sql.SQLValue

import service.m8.data.Attachment
import service.m8.data.Badge
import service.m8.data.Category
import service.m8.data.Company
import service.m8.data.CompanyContact
import service.m8.data.DBLink
import service.m8.data.DTMTypes
import service.m8.data.DatabaseTransactionManagement
import service.m8.data.DatabaseTransactionManagementError
import service.m8.data.Diary
import service.m8.data.Form
import service.m8.data.FormResponse
import service.m8.data.Job
import service.m8.data.JobActivity
import service.m8.data.JobChecklist
import service.m8.data.JobContact
import service.m8.data.KeyValue
import service.m8.data.NetworkRequest
import service.m8.data.NetworkUpdate
import service.m8.data.Note
import service.m8.data.ObjectFilter
import service.m8.data.ObjectFilterSortOrder
import service.m8.data.PersistentStore
import service.m8.data.SMUUID
import service.m8.data.Staff
import service.m8.data.SyncQueue
import service.m8.data.databaseTransactionManagementDidCommitChange
import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.FeatureFlagEnabled
import service.m8.kit.KeyValueController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.Utility
import service.m8.kit.jsonString
import service.m8.kit.kSettingCrashReportingEnabled
import service.m8.kit.objectFromJSONString
import service.m8.kit.start

/**
 * The constructor is private, so the companion's shared instance is the only one, with a single
 * commit observer and one set of flags.
 */
class BackgroundSync private constructor() {
    /**
     * Set to true by syncNow and back to false by finishSync; while it is true, syncNow returns a
     * syncInProgress failure at once.
     */
    internal var isSyncInProgress: Boolean = false
    /**
     * Assigned the current time in finishSync and read back there for the completion log line.
     */
    private var lastSyncDate: Date? = null
        get() = field.sref({ this.lastSyncDate = it })
        set(newValue) {
            field = newValue.sref()
        }

    /**
     * Guards startQueue so only one queue pass runs at a time; postChangeToServer reads it to
     * choose between starting a pass and dispatching SetPausedAction.
     */
    internal var queueRunning: Boolean = false

    /**
     * Not read or written directly in this class; the instance is handed to SetPausedAction when a
     * change is queued while a pass is already running.
     */
    internal var paused: Boolean = false

    private val session: URLSession = URLSession.shared
    init {
        // Registering here means the observer exists as soon as shared is first touched; DTM
        // commit notifications posted before that point reach no observer and queue nothing.
        registerNotificationObserver()
    }

    // MARK: - Full Sync
    private suspend fun performFullSync(): Result<Boolean, Error> = Async.run {
        // The block returns success once every section of the reply has been applied; HTTP and
        // parse problems become failure Results, while a graph-sync error is thrown and left for
        // syncNow's catch.
        DLog("Requesting [mobile_sync_v1]...")

        // Get Last Sync Date
        val dictionary = dictionaryOf<String, Any>()
        // The 0000-00-00 default is sent when no timestamp has been stored yet; server_timestamp
        // is overwritten near the end of a successful pass, so the next request carries the value
        // from this reply.
        dictionary["strLastSync"] = KeyValueController.getSetting("server_timestamp", "0000-00-00")

        dictionary["deviceId"] = Utility.getDeviceIdentifier()
        // An empty setting means no plan id is stored, and strLastSyncPlanUUID is then left out of
        // the request instead of being sent blank.
        val _syncPlanId = KeyValueController.getSetting("sync_plan_uuid", "")
        if (_syncPlanId != "") {
            dictionary["strLastSyncPlanUUID"] = _syncPlanId
        }

        // Get Dataset (DataSet)
        val request = URLRequest.URLPlatformRequestWithPath("mobile_sync_v1", dictionary, false)

        /* Start Request Code */

        // Make request
        val (statusCode, output) = URLRequest.start(request)
        // A 401 gets its own unauthorized error so callers can tell it apart; any other non-200
        // code, or a 200 with no body, becomes the generic syncFailed.
        if (statusCode == 401) return@run Result.failure(SyncErrors.unauthorized())
        if (statusCode != 200) return@run Result.failure(SyncErrors.syncFailed())
        if (output == null) return@run Result.failure(SyncErrors.syncFailed())

        // Extract Response To Dictionary
        val datasetDict = output.objectFromJSONString() as? Dictionary<String, Any?> ?: return@run Result.failure(
            SyncErrors.syncFailed()
        )

        // Process Settings
        (datasetDict["settings"] as? Dictionary<String, Any?>)?.let { saveSettings(it) }

        // Process Actual Records
        (datasetDict["actual_record"] as? Dictionary<String, Any?>)?.run {
            // Each key is a sync type name, and each value maps record UUID strings to field
            // dictionaries for that type.
            forEach { (syncType: String, value: Any?) ->
                val record = value as Dictionary<String, Dictionary<String, Any?>>
                DLog("Processing $syncType - ${record.count} records")
                val dtmType = DTMTypes.getDTMObjectTypeFromSyncType(syncType)
                if(dtmType==null){
                    DLog("Skipping unsupported DTM Type $syncType")
                    // return@forEach leaves only the lambda for the current sync type, so the
                    // remaining types in actual_record are still processed.
                    return@forEach
                }

                record.forEach { (uuidString: String, dictData: Dictionary<String, Any?>) ->
                    DLog("Processing $syncType - $uuidString")
                    val objectUUID = SMUUID(uuidString)
                    // The rawValue string is passed on, and createDTMObject maps it back through
                    // getDTMObjectTypeFromSyncType, so that lookup has to accept its own raw
                    // values or the app stops in fatalError.
                    processActualRecord(dtmType.rawValue, objectUUID, dictData)
                }
            }
        }

        // Process Record Sync
        (datasetDict["record_sync"] as? Dictionary<String, Any?>)?.let {
            // With the MobileApp_GraphSync flag off, record_sync is read as type name to UUID list
            // and each UUID is handled one at a time; with it on, the whole section goes to the
            // graph stream handler along with record_edit_date.
            if (!FeatureFlagEnabled("MobileApp_GraphSync")){
                for ((syncType: String, uuids: Any?) in it) {
                    val dtmType = DTMTypes.getDTMObjectTypeFromSyncType(syncType)
                    if(dtmType==null){
                        DLog("Skipping unsupported DTM Type " + syncType)
                        continue
                    }
                    // Each processObjectUpdate call is awaited, so updates run in order, one UUID
                    // after another.
                    for (uuid in (uuids as Array<String>)) {
                        DLog("Processing " + syncType + " - " + uuid)
                        processObjectUpdate(dtmType.rawValue, SMUUID(uuid))
                    }
                }
            }
            else {
                // Rethrowing leaves this block at once, so full_db_sync, the server_timestamp
                // store and the preference copy below are not reached, and the old timestamp stays
                // stored.
                try {
                    DLog("Processing Graph sync Stream...")
                    processGraphRecordSync(it, datasetDict["record_edit_date"] as? Dictionary<String, Any?>)
                } catch (error: Throwable) {
                    val graphSyncError = error.aserror()
                    DLog("Error GraphSync: ${graphSyncError.localizedDescription}")
                    throw graphSyncError as Throwable
                }
            }
        }

        // Process Full Updates
        (datasetDict["full_db_sync"] as? Array<String>)?.let {
            for (bulkSyncType in it) {
                DLog("Processing - " + bulkSyncType + " - ${it.count} Items")
                val dtmObjectType = DTMTypes.getDTMObjectTypeFromSyncType(bulkSyncType)
                if(dtmObjectType==null){
                    DLog("Skipping unsupported DTM Type " + bulkSyncType)
                    continue
                }
                // The call is awaited, so each table is fully paged before the next bulk type
                // begins.
                processFullDTMSync(dtmObjectType.rawValue)
            }
        }

        // Check For Settings (For Old Group Endpoint support)
        (datasetDict["sync_settings"] as? Dictionary<String, Any?>)?.let { saveSettings(it) }
        (datasetDict["server_timestamp"] as? String)?.let { KeyValueController.setSetting("server_timestamp", it) }

        // Refresh Badges
        Task(null, SyncBadgesAction(this))

        // Copy selected settings into the preferences
        for (settingName in arrayOf(
            "codebase",
            "https_server_domain",
            kSettingCrashReportingEnabled
        )) {
            // A failure on one preference is swallowed so the remaining names are still copied; a
            // setting that is not stored is copied as the empty string default.
            try {
                Utility.setPreference(
                    settingName,
                    KeyValueController.getSetting(settingName, "")
                )
            } catch (e: Throwable) {
                // Ignore
            }
        }

        // Reached only when no section threw; syncNow does not look at the success payload, only
        // at whether the Result is a failure.
        Result.success(true)

        /* END Request Code (returns) */
    }

    /**
     * Clears the in-progress flag so the next syncNow is accepted, records the completion time,
     * and leaves the rest of the reset to a detached ResetSyncProgressTask.
     */
    internal fun finishSync() {
        this.isSyncInProgress = false
        lastSyncDate = Date()
        // The property was assigned on the line above, so the forced unwrap reads back a non-null
        // date.
        val lastSyncDate = this.lastSyncDate!!
        DLog("Sync completed at " + lastSyncDate.toString())

        Task.detached(null, ResetSyncProgressTask())
    }

    // MARK: - Process Actual Record
    internal fun processActualRecord (objectType: String, objectUUID: SMUUID, dict: Dictionary<String, *>, sqlContext: SQLContext? = null) {
        DLog("Processing Actual Record [${objectUUID}] ${dict}")
        // The object is built as an existing record, and getData loads any stored row first, so
        // fields absent from dict keep their local values; UuidNotFoundCase only means the record
        // is not stored locally yet, and the fields below fill an empty object.
        createDTMObject(objectType, objectUUID, false). let {
            // When a context is passed, as the graph stream passes the one it wrapped in BEGIN
            // TRANSACTION, it is set on the object before anything is loaded or written.
            if (sqlContext != null) { it.setSQLContext(sqlContext) }
            try {
                try { it.getData() } catch (ignore: DatabaseTransactionManagementError.UuidNotFoundCase) { /* ignore/expected */ }
                for ((key, value) in dict) {
                    // Values are mapped by runtime type: Float widens to Double, and arrays and
                    // dictionaries are stored as their jsonString text. Anything else, null
                    // included, is reported and trips assertionFailure. For example, name "A" is
                    // set as a String and tags ["x"] as the JSON text of that array.
                    when (value) {
                        is String -> it.setField(key, value)
                        is Boolean -> it.setField(key, value)
                        is Int -> it.setField(key, value)
                        is Float -> it.setField(key, value.toDouble())
                        is Double -> it.setField(key, value)
                        is Array<*> -> it.setField(key, value.jsonString())
                        is Dictionary<*, *> -> it.setField(key, value.jsonString())
                        else -> {
                            ErrorReportController.report("BackgroundSync.ProcessActualRecord: Unable to ${objectType}.setField(${key}, ${value})", dictionaryOf(Tuple2("key", key), Tuple2("value", value)))
                            assertionFailure("WARN: Unable to ${objectType}.setField(${key}, ${value})")
                        }
                    }
                }

                // The flag is cleared just before commit because this write came from the server,
                // not from a local edit.
                it.shouldPostChangesToCloud = false
                it.commit()
            } catch (error: Throwable) {
                // Any failure in loading, setting or committing is reported along with the raw
                // dict and then swallowed, so a failing record does not stop the caller's loop.
                ErrorReportController.report("BackgroundSync.ProcessActualRecord [${objectType} ${objectUUID}] (${error.aserror().localizedDescription})", dict)
            }
        }
    }

    // MARK: - Process Graph Sync Stream
    private suspend fun processGraphRecordSync(recordStream: Dictionary<String, Any?>, editDates: Dictionary<String, Any?>?) {
        // Hands the record_sync section, read as type name to UUID array, and the optional
        // edit-date map to ProcessGraphRecordsTask, and waits for it to finish.
        Async.run(ProcessGraphRecordsTask(recordStream as Dictionary<String, Array<String>>, editDates as Dictionary<String, String>?, this))
    }

    // MARK: - Queue SyncItem
    fun postChangeToServer(objectName: String, objectUUID: SMUUID, isInitialCommit:Boolean = false, urlPath: String, dictData: Dictionary<String, Any>) {
        // Each call writes one new active SyncQueue row stamped with the current time; startQueue
        // later reads active rows by ascending timestamp, so this stamp sets the send order.
        SyncQueue().let {
            it.timestamp = Date()
            it.object_name = objectName
            it.object_uuid = objectUUID
            it.is_new_record = isInitialCommit
            // Post data is stored as JSON text and decoded again by startQueue; a row whose text
            // does not decode back to a dictionary is reported and skipped there.
            it.post_data = dictData.jsonString()
            it.url_path = urlPath

            it.active = true
            it.commit()
            // If no pass is running, one starts now; otherwise SetPausedAction runs on the main
            // actor. A row committed after a running pass made its search is not in that pass's
            // list.
            if (!queueRunning) startQueue()
            else Task { MainActor.run(SetPausedAction(this)) }
        }
    }

    /**
     * Builds a new instance of the DTM class matching the sync type string for the given UUID. An
     * unknown type stops the app through fatalError, so performFullSync and the graph stream check
     * getDTMObjectTypeFromSyncType before they get here.
     */
    internal fun createDTMObject (sync_type: String, object_uuid: SMUUID, is_new_record: Boolean): DatabaseTransactionManagement {
        val dtmObjectType = DTMTypes.getDTMObjectTypeFromSyncType(sync_type)
        return when (dtmObjectType) {
            DTMTypes.staff -> Staff(object_uuid)
            DTMTypes.attachment -> Attachment(object_uuid)
            DTMTypes.badge -> Badge(object_uuid)
            DTMTypes.company -> Company(object_uuid)
            DTMTypes.companyContact -> CompanyContact(object_uuid)
            DTMTypes.diary -> Diary(object_uuid)
            DTMTypes.form -> Form(object_uuid)
            DTMTypes.formResponse -> FormResponse(object_uuid)
            DTMTypes.job -> Job(object_uuid)
            DTMTypes.jobActivity -> JobActivity(object_uuid)
            DTMTypes.category -> Category(object_uuid)
            DTMTypes.jobChecklist -> JobChecklist(object_uuid)
            DTMTypes.jobContact -> JobContact(object_uuid)
            DTMTypes.note -> Note(object_uuid)
            DTMTypes.networkUpdate -> NetworkUpdate(object_uuid)
            DTMTypes.networkRequest -> NetworkRequest(object_uuid)
            DTMTypes.keyValue -> KeyValue(object_uuid)
            DTMTypes.syncQueue -> SyncQueue(object_uuid)
            null -> {
                DLog("Unexpected DTM Type $sync_type - ${String(describing = dtmObjectType)}")
                fatalError("Unexpected DTM Type")
            }
        }
    }

    /**
     * Stores the whole dictionary in one batch; it serves both the settings section and the older
     * sync_settings section of the reply.
     */
    private fun saveSettings(dictionary: Dictionary<String, Any?>) {
        KeyValueController.setBatchSettings(dictionary as Dictionary<String, Any>)
    }

    /**
     * Waits for ProcessObjectUpdateTask to handle one UUID of one type, with this instance passed
     * in.
     */
    private suspend fun processObjectUpdate(strObject: String, uuid: SMUUID) {
        Async.run(ProcessObjectUpdateTask(strObject, uuid, this))
    }

    /**
     * Pages through a whole table: lastUUID starts at -1, each page returns the UUID to continue
     * from, and a nil return ends the chain. For example, a table served in pages ending at UUIDs
     * a and then b is fetched with -1, then a, then b, and stops when the page after b returns
     * nil.
     */
    private suspend fun processFullDTMSync(sync_type: String, lastUUID: String = "-1") {
        Async.run {
            val returnUUID: String? = processSyncRecords(sync_type, lastUUID)

            // If return UUID is received do the same task until nil is returned.
            returnUUID?.let { processFullDTMSync(sync_type, it) }
        }
    }

    /**
     * Returns the UUID the next page should start from, or nil when there is none; the fetching
     * and storing happen in FetchFullTableSyncPage.
     */
    private suspend fun processSyncRecords(sync_type: String, lastSyncId: String ): String? {
        return Async.run(FetchFullTableSyncPage(sync_type, lastSyncId, this))
    }

    // MARK: - Registers

    private fun registerNotificationObserver () {
        // Each committed DTM change arrives with strClassName, uuid, dictData and
        // boolIsInitialCommit in userInfo; any key that is missing or of the wrong type is
        // reported and ends the app through fatalError, so no partial request is queued.
        NotificationCenter.default.addObserver(Notification.Name.databaseTransactionManagementDidCommitChange, null, null) { notification ->
            val strClassName = notification.userInfo?.get("strClassName") as? String ?: run {
                ErrorReportController.report("Invalid Notification Received from DTM - Missing Class Name")
                fatalError("Invalid Notification Received from DTM")
            }
            val objectUUID = notification.userInfo?.get("uuid") as? SMUUID ?: run {
                ErrorReportController.report("Invalid Notification Received from DTM - Missing UUID")
                fatalError("Invalid Notification Received from DTM")
            }
            val dictData = notification.userInfo?.get("dictData") as? Dictionary<String, Any> ?: run {
                ErrorReportController.report("Invalid Notification Received from DTM - Missing Preview Data")
                fatalError("Invalid Notification Received from DTM")
            }
            val isInitialCommit = notification.userInfo?.get("boolIsInitialCommit") as? Boolean ?: run {
                ErrorReportController.report("Invalid Notification Received from DTM - Missing IsInitialCommit")
                fatalError("Invalid Notification Received from DTM")
            }
            // For class Job with uuid U, a new record posts to api_1.0/Job.json and an update
            // posts to api_1.0/Job/U.json.
            if (isInitialCommit) // Need to prepare Preview URL + Preview Data for new record
                postChangeToServer(strClassName, objectUUID, true,  "api_1.0/${strClassName}.json"  , dictData)
            else // Need to prepare Preview URL + Preview Data for update to existing record
                postChangeToServer(strClassName, objectUUID, urlPath = "api_1.0/${strClassName}/${objectUUID}.json", dictData = dictData)
        }
    }

    fun finalize() {
        NotificationCenter.default.removeObserver(this)
    }

    /**
     * Holds the single shared instance; creating it runs init and so registers the commit
     * observer.
     */
    companion object: CompanionClass() {
        // Singleton
        val shared = BackgroundSync()
    }

    abstract class CompanionClass {
    }

    /**
     * The completion handler runs when the session finishes, after this method has returned. Only
     * status 200 counts as success; with no HTTP response the status is read as 0, and the session
     * error is passed through.
     */
    private fun uploadAttachment(attachment: Attachment, completionHandler: (Boolean, Error?) -> Unit) {
        // Generate Request
        val requestPath      = "api_1.0/Attachment/${attachment.UUID}.file"
        // The file at localFileURL is sent as the body to the attachment's .file path.
        val request = URLRequest.URLPlatformRequestWithPath(requestPath)
        val fileURL   = attachment.localFileURL
        DLog("Uploading File ${fileURL.relativePath}...")

        val task = URLSession.shared.uploadTask(request, from=fileURL) { data: Data?, response: URLResponse?, error: Error? ->
            // Process Response
            val res = response as? HTTPURLResponse
            val statusCode = res?.statusCode ?: 0
            DLog("Uploading File ${fileURL.relativePath} RESPONSE: ${statusCode}...")
            if (statusCode == 200) completionHandler(true, null)
            else                   completionHandler(false, error)
        }

        // Start the task -> calls callback.
        task.resume()
        // resume returns immediately, so this line is logged before the upload completes.
        DLog("Exiting processAttachmentUpload")
    }

    /**
     * Applies a newline-delimited graph stream inside one transaction on db; when totalRows is
     * positive, a progress task is started every 100 processed rows. An empty string returns
     * before any transaction is opened. syncSpecificJobs passes a DBLink built from the same
     * context it passes as sqlContext.
     */
    @Throws(SyncErrors::class)
    fun processGraphRecordSyncResponse(strResponse: String, sqlContext: SQLContext, db: DBLink, totalRows: Int = 0) {
        if (strResponse == "") return

        // The response is newline-delimited JSON, one record package per line; blank lines are
        // skipped.
        val responses = strResponse.components(separatedBy = "\n")

        // Every graph-stream row below is written inside this one transaction, which is committed
        // only after the loop ends. A throw from a bad row rolls it back, so none of that
        // response is committed.
        db.exec("BEGIN TRANSACTION")

        // Counts only rows that are actually processed, so skipped lines do not advance it; with
        // totalRows 250, progress fires at i equal to 0, 100 and 200.
        var i = 0 // Row idx

        try {
            for (strRecordPkg in responses) {
                // An empty line, as a trailing newline gives, holds no record package.
                if (strRecordPkg.isEmpty()) continue

                // Extract and JSON Decode record package
                val recordPkg = strRecordPkg.objectFromJSONString() as? Dictionary<String, Any?> ?: run {
                    // A line that does not decode aborts the whole response and its transaction,
                    // while a package without a record only skips that line.
                    DLog("BackgroundSync.processGraphRecordSync: Unable to json decode record pacakge")
                    throw SyncErrors.invalidData()
                }

                // Extract Object Name
                val object_name = recordPkg["object"] as? String ?: run {
                    DLog("BackgroundSync.processGraphRecordSync: Unable to extract object name")
                    throw SyncErrors.invalidData()
                }

                // Extract Record Payload
                val recordData = recordPkg["record"] as? Dictionary<String, Any?>
                // A package without a record dictionary is skipped instead of treated as an error,
                // so the transaction carries on.
                if (recordData == null) {
                    DLog("BackgroundSync.processGraphRecordSync: Unable to extract record data: $strRecordPkg")
                    continue
                }

                // Extract Object UUID
                val uuid  = recordData["uuid"] as? String ?: run {
                    // A record without a string uuid aborts with missingUUID, which rolls back
                    // every row already written from this response.
                    DLog("BackgroundSync.processGraphRecordSync: Unable to extract record uuid")
                    throw SyncErrors.missingUUID()
                }

                val dtmType = DTMTypes.getDTMObjectTypeFromSyncType(object_name)
                // Unknown types are reported but only skipped, so one such line does not roll back
                // the rest of the batch.
                if (dtmType == null) {
                    DLog("BackgroundSync.processGraphRecordSync: Skipping unsupported object type: $object_name")
                    ErrorReportController.report("BackgroundSync.processGraphRecordSync: Skipping unsupported object type: $object_name")
                    continue
                }

                // Process Record
                if (totalRows > 0 && i%100==0) Task.detached(null, RunSetProgressTask(i, totalRows))

                DLog("Processing GraphSync Record $object_name $i")
                // Passing sqlContext sets that context on the record object before it loads or
                // writes anything.
                processActualRecord(object_name, SMUUID(uuid), recordData, sqlContext)
                i++
            }
        } catch (error: Throwable) {
            // A failed response is rolled back, so the connection leaves its transaction.
            db.exec("ROLLBACK")
            // The original error is rethrown unchanged after the rollback, so the caller sees what
            // actually failed.
            throw error
        }

        db.exec("COMMIT")

        DLog("BackgroundSync.processGraphRecordSync: COMPLETED")
    }

    /**
     * Runs one full sync and reports start, failure, error and completion through main-actor
     * actions. A failure Result from performFullSync is thrown into the catch, so failure Results
     * and thrown errors both end as Result.failure with ShowSyncErrorAction; failure Results also
     * get ShowSyncFailedAction first.
     */
    suspend fun syncNow(): Result<String, Error> = Async.run {
        // Abort If Sync Already In Progress
        if (isSyncInProgress) return@run Result.failure(SyncErrors.syncInProgress())
        // The flag is set only here and cleared only by finishSync, so a second call fails fast
        // until that runs.
        isSyncInProgress = true

        // Show Started
        MainActor.run(ShowSyncStartedAction())

        // Start Request Code
        try {

            // Start Full Sync Process
            when (val performFullSyncResult = performFullSync()) {
                is Result.SuccessCase -> { }
                is Result.FailureCase -> {
                    val syncFailedError = performFullSyncResult.associated0
                    DLog("Sync failed with error: $syncFailedError")
                    MainActor.run(ShowSyncFailedAction(this))
                    throw syncFailedError as Throwable
                }
            }
        } catch (error: Throwable) {
            val syncError = error.aserror()
            ErrorReportController.report("Sync Failed: ${syncError} (${syncError.localizedDescription})")
            MainActor.run(ShowSyncErrorAction(this))
            return@run Result.failure(syncError)
        } // End Request Code

        // Reached only when performFullSync returned success without throwing.
        MainActor.run(ShowSyncCompletedAction(this))

        Result.success("Sync Completed")
    }

    /**
     * Asks the server to send the given jobs again as a hydrated graph stream and applies it
     * straight to the shared store. It neither checks nor sets isSyncInProgress; the gate is
     * CheckGraphSyncEnabledAction, and a false answer returns the syncInProgress error.
     */
    suspend fun syncSpecificJobs(jobs: Array<SMUUID>): Result<String, Error> = Async.run {
        DLog("BackgroundSync.startSyncSpecificJobs()")

        val graphSyncEnabled = MainActor.run(
            CheckGraphSyncEnabledAction(this)
        )
        if (!graphSyncEnabled) return@run Result.failure(SyncErrors.syncInProgress())

        // Perform
        var r: Result<String, Error> = Result.failure(SyncErrors.syncFailed())
        // r starts as a failure and becomes success only after the response has been fully
        // applied, so a thrown error is reported and leaves syncFailed as the result, while
        // SyncSpecificJobsFinishedAction still runs.
        try {
            // UUIDs are sent as strings under the Job key; two jobs give a Job array of their two
            // string values.
            val dirty_jobs = jobs.map { it.toStringValue() }

            // Generate Post Data
            val postData = dictionaryOf<String, Any>(Tuple2("Job", dirty_jobs))

            // Make Request
            DLog("BackgroundSync.processGraphRecordSync: Making api_graph_stream_1.0 (With Job Hydration) request...")
            val request = URLRequest.URLPlatformRequestWithPath("api_graph_stream_1.0?boolHydrateJobs=1", postData)

            // Get Response
            val (statusCode, output) = URLRequest.start(request)
            DLog("BackgroundSync.processGraphRecordSync: Got ${statusCode} Response...")
            if (statusCode != 200) {
                DLog("Response ${statusCode}: ${output ?: ""}")
                throw SyncErrors.badStatusCode()
            }
            if (output == null) throw SyncErrors.invalidData()

            // Process Response
            val db = PersistentStore.shared.getDBContext()
            // The same context is passed directly and also wrapped in a DBLink, so the record
            // writes and the BEGIN, COMMIT or ROLLBACK statements all target one store.
            processGraphRecordSyncResponse(output, db, DBLink(db))

            r = Result.success("Success")
        } catch (error: Throwable) {
            ErrorReportController.report(error.aserror())
        }

        // Done Waiting
        MainActor.run(SyncSpecificJobsFinishedAction(this))

        r
    }


    /**
     * Waits for DrainQueueTask to finish.
     */
    internal suspend fun drainQueue() {
        Async.run(DrainQueueTask())
    }

    /**
     * Sends every active queued change in timestamp order, one request at a time. A row is deleted
     * after a 200 reply; after any other reply it is reported and kept for a later pass. New
     * attachment records also upload their file, and their row is deleted only when that upload
     * succeeds.
     */
    internal fun startQueue() {
        // Returning early keeps two passes from sending the same rows at once.
        if (queueRunning) return
        queueRunning = true

        Task {
            try {
                // Prepare Search
                val db = DBLink()

                // Only active rows are fetched, sorted oldest first, so changes reach the server
                // in the order they were queued.
                val filter = ObjectFilter()
                filter.setFieldFilter("active", true)

                val sortOrder = ObjectFilterSortOrder.ascending("timestamp")

                val pendingRecords = SyncQueue.recordSearch(filter, sortOrder=sortOrder)
                // Process Records
                for (record in pendingRecords) {
                    // A row whose uuid cannot be read could not be deleted afterwards, so it is
                    // reported and skipped.
                    val recordUUID = try { record.uuid } catch (error: Throwable) { null }
                    if (recordUUID == null) {
                        ErrorReportController.report("Expected SyncQueueItem to always have UUID")
                        continue
                    }

                    // Restore Post Data
                    val postDataObject = try { record.post_data.objectFromJSONString() } catch (error: Throwable) { null }
                    // Post data that does not decode to a dictionary is reported and skipped, and
                    // the row stays in the queue.
                    val dictPostData = postDataObject as? Dictionary<String, Any>
                    if (dictPostData == null) {
                        ErrorReportController.report("Unable to restore PostData for SyncQueueItem ${record.post_data}")
                        continue
                    }

                    // Build API Call
                    val request = URLRequest.URLPlatformRequestWithPath(record.url_path, dictPostData)

                    // Make API Call
                    val (statusCode, strResponse) = URLRequest.start(request)
                    if (statusCode == 200) {
                        // API Call Success
                        if (record.object_name.lowercased() == "attachment" && record.is_new_record) {
                            // Handle AttachmentUpload
                            uploadAttachment(Attachment(record.object_uuid)) { success: Boolean, error: Error? ->
                                DLog("AttachmentUploadCallback: Success:${success} Error:${String(describing = error?.localizedDescription)}")
                                // The row is removed only inside the upload callback, and the loop
                                // moves on without waiting, so the next request can start before
                                // this upload ends; a failed upload or a failed delete leaves the
                                // row in place.
                                if (success) {
                                    DLog("Removing Attachment from SyncQueue Post-Upload...")
                                    try {

                                        db.exec(
                                            "DELETE FROM sync_queue WHERE uuid = ?",
                                            arrayOf(
                                                SQLValue.text(recordUUID.toStringValue())
                                            )
                                        )
                                    } catch (error: Throwable) { }
                                }
                            }
                        } else {
                            // Remove Sync Queue Item
                            val object_name = record.object_name
                            val object_uuid = record.object_uuid

                            DLog("Deleting completed record from SyncQueue ${object_name} - ${String(describing = object_uuid?.toStringValue())}")
                            // The delete matches the queue row's own uuid, not object_uuid, so
                            // only this queue entry is removed and later entries for the same
                            // object remain.
                            db.exec("DELETE FROM sync_queue WHERE uuid = ?", arrayOf(SQLValue.text(recordUUID.toStringValue())))
                        }
                    } else {
                        // errData carries the post JSON and the raw response, with an empty string
                        // when there was no body.
                        val errData = dictionaryOf(Tuple2("postData", dictPostData.jsonString()), Tuple2("strResponse", strResponse ?: ""))
                        ErrorReportController.report("Failed to Send SyncQueueItem $recordUUID - (Code $statusCode) Response:\n${String(describing = strResponse)}", errData)
                    }
                }
            } catch (error: Throwable) {
                // An error thrown outside the per-row guards ends the pass for the remaining rows;
                // it is reported, and the finish action below still runs.
                ErrorReportController.report("Sending SyncQueueItems Failed - ${error.aserror().localizedDescription}")
            }

            // QueueProcessorFinishedAction runs on the main actor after every pass, whether it
            // finished all its rows or stopped on an error.
            MainActor.run(QueueProcessorFinishedAction(this))
        }
    }


}
