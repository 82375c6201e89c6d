/*
 * Represents one row of the network_request table as an observable record built on
 * DatabaseTransactionManagement. Each model property keeps its value in an Observed holder, and
 * outside of init its setter also forwards the value to setField. setField drops any name not in
 * arrValidFieldNames. Records come from database rows through fromDBRow or recordSearch, and
 * didLoadData copies the row dictionary dictData into the typed properties. postNetworkUpdate
 * sends an update for this request to the server in the background, and when a note succeeds it
 * stores a matching local NetworkUpdate.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.Utility
import service.m8.kit.ErrorReportController
import service.m8.kit.objectFromJSONString
import service.m8.kit.start

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.URLRequest
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

open class NetworkRequest(uuid: SMUUID? = null): DatabaseTransactionManagement(uuid), Observable {

    // Keeps the property setters from writing fields while the record is being set up or loaded
    private var suppresssideeffects = true

    /**
     * Runs while suppresssideeffects is still true, so setting the table and class names writes no
     * fields. The finally block turns side effects back on even if an assignment throws, so every
     * later property assignment writes through to setField.
     */
    init {
        try {
            this.tableName = "network_request"
            this.className = "NetworkRequest"
        } finally {
            suppresssideeffects = false
        }
    }

    // MARK: Model Fields
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            // Stores an sref copy of the new value, then forwards the value read back through the
            // getter, not newValue itself, under the field name that setField and the schema
            // share.
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("uuid", uuid)
            }
        }
    /**
     * The Observed holder is what observers of the record track; the property above is only a
     * wrapper around it.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            // Plain values such as Boolean and String need no sref copy, unlike the UUID and Date
            // properties.
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("active", active)
            }
        }
    var _active: Observed<Boolean> = Observed(false)
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("create_date", create_date)
            }
        }
    var _create_date: Observed<Date?> = Observed(null)
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("edit_date", edit_date)
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)
    open var job_uuid: SMUUID?
        get() = _job_uuid.wrappedValue.sref({ this.job_uuid = it })
        set(newValue) {
            _job_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("job_uuid", job_uuid)
            }
        }
    var _job_uuid: Observed<SMUUID?> = Observed(null)
    open var from_network_uuid: SMUUID?
        get() = _from_network_uuid.wrappedValue.sref({ this.from_network_uuid = it })
        set(newValue) {
            _from_network_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("from_network_uuid", from_network_uuid)
            }
        }
    var _from_network_uuid: Observed<SMUUID?> = Observed(null)
    open var to_network_uuid: SMUUID?
        get() = _to_network_uuid.wrappedValue.sref({ this.to_network_uuid = it })
        set(newValue) {
            _to_network_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("to_network_uuid", to_network_uuid)
            }
        }
    var _to_network_uuid: Observed<SMUUID?> = Observed(null)
    open var request_type: String
        get() = _request_type.wrappedValue
        set(newValue) {
            _request_type.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("request_type", request_type)
            }
        }
    var _request_type: Observed<String> = Observed("")
    open var json_request: String
        get() = _json_request.wrappedValue
        set(newValue) {
            _json_request.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("json_request", json_request)
            }
        }
    var _json_request: Observed<String> = Observed("")

    /**
     * Computed on every read and never stored in the database, so it has no backing Observed field
     * and no setter. It parses json_request and reads the nested "from" object, preferring its
     * "name" string and then its "email" string. For example, json_request {"from":{"email":"x"}}
     * gives "x". Malformed JSON, a top level that is not an object, a missing "from", or neither
     * key holding a string all give "".
     */
    open val networkFromName: String
        get() {
            // A parse error is caught and turned into null, so bad JSON never throws out of this
            // getter.
            val nsJSON = ((try { objectFromJSONString(json_request) } catch (error: Throwable) { null }) as? Dictionary<String, Any>).sref()
            if (nsJSON == null) {
                return ""
            }
            val dictFrom = (nsJSON["from"] as? Dictionary<String, Any>).sref()
            if (dictFrom == null) {
                return ""
            }
            // A "name" that is present but not a string, such as JSON null, fails the cast, so the
            // getter falls back to "email".
            return (dictFrom["name"] as? String)
                ?: (dictFrom["email"] as? String)
                ?: ""
        }
    open var status: String
        get() = _status.wrappedValue
        set(newValue) {
            _status.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("status", status)
            }
        }
    var _status: Observed<String> = Observed("")
    
    // MARK: Misc fields
    private val arrValidFieldNames = arrayOf(
        "uuid",
        "active",
        "create_by_staff_uuid",
        "create_date",
        "edit_by_staff_uuid",
        "edit_date",
        "job_uuid",
        "from_network_uuid",
        "to_network_uuid",
        "request_type",
        "json_request",
        "status"
    )
    
    // MARK: Methods
    companion object: CompanionClass() {
        // Requires a non-null text "uuid" column and throws invalidUUID otherwise. The returned
        // record shares the row's dictionary as dictData, and loadFromRow is called only after
        // dictData is assigned.
        override fun fromDBRow(data: Dictionary<String, SQLValue>): NetworkRequest {
            val targetUUID = data["uuid"]?.textValue?.let { SMUUID(it) } ?: run { throw DatabaseTransactionManagementError.invalidUUID }
            
            val targetRecord = NetworkRequest(uuid = targetUUID)
            targetRecord.dictData = data
            targetRecord.loadFromRow()
            return targetRecord
        }
        
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<NetworkRequest> {
            // A throwaway instance is created only to read the table name that init sets.
            val tableName = NetworkRequest().tableName
            // fromDBRow never returns null, so compactMap keeps every row. A row without a uuid
            // throws from fromDBRow and ends the whole search with that error instead of skipping
            // the row.
            return DatabaseTransactionManagement.privateRecordSearch(tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap { row -> NetworkRequest.fromDBRow(row) }.sref()
        }
    }

    /**
     * The defaulted parameters let callers pass only the filters they need. Both members forward
     * to the companion object's overrides.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): NetworkRequest = NetworkRequest.fromDBRow(data)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<NetworkRequest> = NetworkRequest.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }

    /**
     * Every overload first checks the name against arrValidFieldNames. For example,
     * setField("foo", "x") only logs and returns, while setField("status", "x") reaches the base
     * class. A new column must therefore be added to that list, to provideSchemaFields and to
     * didLoadData, or its writes are silently dropped.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, strFieldValue)
    }
    /**
     * The Int and Double overloads follow the same check, although no property of this class calls
     * them.
     */
    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, intFieldValue)
    }
    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, fltFieldValue)
    }
    /**
     * All UUID-typed property setters end up in this overload, which also accepts null.
     */
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, fieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, fieldValue)
    }
    /**
     * The create_date and edit_date setters reach this overload, and a null Date is passed on to
     * the base class unchanged.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        super<DatabaseTransactionManagement>.setField(strFieldName, dateFieldValue)
    }

    /**
     * Appends this table's columns after whatever the base class supplies. The names match
     * arrValidFieldNames one for one, with UUIDs typed as UUID, dates as Timestamp and the flag as
     * Bool.
     */
    internal override fun provideSchemaFields(): Array<DTMSchemaField> {
        var arrReturn = super.provideSchemaFields()
        arrReturn.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        arrReturn.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        arrReturn.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        arrReturn.append(DTMSchemaField("job_uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("from_network_uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("to_network_uuid", DTMSchemaFieldType.UUID))
        arrReturn.append(DTMSchemaField("request_type", DTMSchemaFieldType.String))
        arrReturn.append(DTMSchemaField("json_request", DTMSchemaFieldType.String))
        arrReturn.append(DTMSchemaField("status", DTMSchemaFieldType.String))
        return arrReturn.sref()
    }
    /**
     * Starts from an empty array instead of calling super, so this table gets only these two
     * indexes: a unique one on uuid and a non-unique one on active.
     */
    internal override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var arrReturn = arrayOf<DTMSchemaIndex>()
        arrReturn.append(DTMSchemaIndex("idx_uuid", "network_request", arrayOf("uuid"), true))
        arrReturn.append(DTMSchemaIndex("idx_active", "network_request", arrayOf("active"), false))
        return arrReturn.sref()
    }

    /**
     * Copies dictData into the typed properties. Missing or empty UUID text becomes null, and
     * missing strings become "". Because suppresssideeffects is false once init has finished, each
     * assignment here also goes through setField.
     */
    internal override fun didLoadData() {
        this.uuid = (this.dictData["uuid"]?.textValue).let { it?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        // The flag is stored as an integer, so any value above zero counts as true. For example, 1
        // gives true, while 0, a negative value or a missing column gives false.
        this.active = (this.dictData["active"]?.integerValue ?: 0L) > 0
        this.create_by_staff_uuid = (this.dictData["create_by_staff_uuid"]?.textValue).let { str -> str?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        // Both the zero-date text "0000-00-00 00:00:00" and "" become null. Otherwise the text is
        // parsed with the KJSONCompatibleDateTimeFormatKey pattern, and text the formatter cannot
        // parse also leaves the date null.
        this.create_date = (this.dictData["create_date"]?.textValue).let { str -> str?.let {
            if (it == "0000-00-00 00:00:00" || it == "") {
                null
            } else {
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                formatter.date(it)
            }
        } }
        this.edit_by_staff_uuid = (this.dictData["edit_by_staff_uuid"]?.textValue).let { str -> str?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        // Handled the same way as create_date, with a fresh formatter for each date.
        this.edit_date = (this.dictData["edit_date"]?.textValue).let { str -> str?.let {
            if (it == "0000-00-00 00:00:00" || it == "") {
                null
            } else {
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                formatter.date(it)
            }
        } }
        this.job_uuid = (this.dictData["job_uuid"]?.textValue).let { str -> str?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        this.from_network_uuid = (this.dictData["from_network_uuid"]?.textValue).let { str -> str?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        this.to_network_uuid = (this.dictData["to_network_uuid"]?.textValue).let { str -> str?.let {
            if (it == "") {
                null
            } else {
                SMUUID(it)
            }
        } }
        // Plain text columns are copied as they are, with "" when the column is absent or holds no
        // text.
        this.request_type = this.dictData["request_type"]?.textValue ?: ""
        this.json_request = this.dictData["json_request"]?.textValue ?: ""
        this.status = this.dictData["status"]?.textValue ?: ""
    }

    /**
     * Does nothing if this record has no uuid or if either network UUID is null. Otherwise it
     * returns at once while the request runs in a background Task, so callers get no result and no
     * thrown error.
     */
    internal open fun postNetworkUpdate(networkUpdateToUUID: SMUUID?, fromNetworkUUID: SMUUID?, updateType: String, content: String? = null, withAttachmentUUID: String? = null) {
        // The update id is generated before sending, so the server and any local NetworkUpdate
        // copy share the same id.
        val strNetworkUpdateUUID = Utility.getUUID()
        val strNetworkRequestUUID = this.uuid.sref() ?: return
        val networkUpdateTo = networkUpdateToUUID.sref()

        if (networkUpdateTo != null && fromNetworkUUID != null) {
            Task {
                val dictParams = dictionaryOf(
                    Tuple2("strNetworkUpdateUUID", strNetworkUpdateUUID),
                    Tuple2("strNetworkRequestUUID", strNetworkRequestUUID.toStringValue()),
                    Tuple2("strNetworkUpdateTo", networkUpdateTo.toStringValue()),
                    Tuple2("strFromNetworkUUID", fromNetworkUUID.toStringValue()),
                    Tuple2("strUpdateType", updateType)
                )
                // Optional content and an attachment id are added to the request parameters only
                // when the caller supplies them.
                if (content != null) {
                    dictParams["strContent"] = content
                }
                if (withAttachmentUUID != null) {
                    dictParams["strDBOAttachmentUUID"] = withAttachmentUUID
                }
                try {
                    // Building or sending the request can throw, and any such error goes to the
                    // catch below.
                    val req = URLRequest.URLPlatformRequestWithPath("mobile_NetworkUpdate_v1", dictParams, false)
                    val (statusCode, statusText) = URLRequest.start(req)
                    // Success needs both HTTP 200 and the exact status text "SUCCESS". Any other
                    // result is ignored without a report.
                    if (statusCode == 200 && statusText == "SUCCESS") {
                        // Only "note" updates get a local record, and any other update type is
                        // only sent.
                        if (updateType == "note") {
                            val newUpdate = NetworkUpdate()
                            // Sets the id generated before the request, so the stored update
                            // matches what was sent to the server.
                            newUpdate.setField("uuid", SMUUID(strNetworkUpdateUUID))
                            newUpdate.active = true
                            newUpdate.network_request_uuid = this.uuid
                            newUpdate.to_network_uuid = networkUpdateTo
                            newUpdate.from_network_uuid = fromNetworkUUID
                            newUpdate.update_type = "note"
                            newUpdate.content = content ?: ""
                            // Only edit_date is stamped with the current time; create_date is left
                            // unset here.
                            newUpdate.edit_date = Date()
                            // A failed local commit is swallowed, so the server update stands even
                            // when no local copy exists.
                            try {
                                newUpdate.commit()
                            } catch (error: Throwable) {
                                // best effort and nothing to do
                            }
                        }
                    }
                } catch (error: Throwable) {
                    // Request errors are reported and not rethrown, since nothing is awaiting this
                    // Task.
                    ErrorReportController.report(error.aserror())
                }
            }
        }
    }
}
