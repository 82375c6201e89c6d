/*
 * Models one row of the sync_queue table as an observable record built on
 * DatabaseTransactionManagement. Each column has an Observed backing field. Its property setter
 * updates that field and, unless side effects are suppressed, forwards the value to the base class
 * through setField, which this class screens against a list of the eight column names. Loading
 * runs the other way: fromDBRow puts a raw SQLValue row in dictData and calls loadFromRow, and
 * didLoadData turns those values into typed properties. The companion's recordSearch turns query
 * rows into SyncQueue objects.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Dictionary
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue
import skip.lib.Array

public open class SyncQueue: DatabaseTransactionManagement, Observable {
    public var _uuid = Observed<SMUUID?>(null)
    public var _active = Observed(false)
    public var _object_name = Observed("")
    public var _object_uuid = Observed<SMUUID?>(null)
    public var _timestamp = Observed<Date?>(null)
    public var _url_path = Observed("")
    public var _post_data = Observed("")
    public var _is_new_record = Observed(false)

    /**
     * Every setField overload checks names against this list, so each column in
     * provideSchemaFields must appear here or writes from that property's setter are dropped.
     */
    private val arrValidFieldNames = arrayOf("uuid", "active", "object_name", "object_uuid", "timestamp", "url_path",
        "post_data", "is_new_record")

    // Suppresses setField() side effects while the object is being initialised
    private var suppresssideeffects = false

    public constructor(uuid: SMUUID? = null): super(uuid) {
        // The flag is raised around the name assignments and cleared in finally, so it returns to
        // false even if one of them throws.
        suppresssideeffects = true
        try {
            tableName = "sync_queue"
            className = "SyncQueue"
        } finally {
            suppresssideeffects = false
        }
    }

    override fun setField(strFieldName: String, strFieldValue: String) {
        // Names outside arrValidFieldNames are logged and ignored rather than passed on; the other
        // overloads apply the same check for their value types.
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, strFieldValue)
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, intFieldValue)
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fltFieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, dateFieldValue)
    }

    /**
     * These assignments go through the public setters while suppresssideeffects is false, so each
     * one also calls setField with the value just loaded.
     */
    override fun didLoadData() {
        // An absent or empty uuid becomes null; any other text goes to SMUUID, which halts on a
        // length other than 36.
        val uuidText = dictData["uuid"]?.textValue
        this.uuid = if (uuidText != null && uuidText != "") SMUUID(uuidText) else null
        // Booleans are stored as integers: 1 gives true, while 0, a negative value or a missing
        // column gives false.
        this.active = (dictData["active"]?.integerValue ?: 0L) > 0L
        this.object_name = dictData["object_name"]?.textValue ?: ""
        val objectUuidText = dictData["object_uuid"]?.textValue
        this.object_uuid = if (objectUuidText != null && objectUuidText != "") SMUUID(objectUuidText) else null

        val timestampText = dictData["timestamp"]?.textValue
        // Missing text, an empty string and the zero-date text all map to null; any other text is
        // parsed with the JSON-compatible format.
        if (timestampText != null && timestampText != "" && timestampText != "0000-00-00 00:00:00") {
            val dateFormatter = DateFormatter()
            dateFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.timestamp = dateFormatter.date(from = timestampText)
        } else {
            this.timestamp = null
        }
        this.url_path = dictData["url_path"]?.textValue ?: ""
        this.post_data = dictData["post_data"]?.textValue ?: ""
        this.is_new_record = (dictData["is_new_record"]?.integerValue ?: 0L) > 0L
    }

    public open var active: Boolean
        get() {
            return _active.wrappedValue
        }
        set(newValue) {
            _active.wrappedValue = newValue
            // The observed value is updated first, so observers see the change even when the write
            // to the base record is suppressed.
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }

    public open var object_name: String
        get() {
            return _object_name.wrappedValue
        }
        set(newValue) {
            _object_name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("object_name", object_name)
            }
        }
    public open var object_uuid: SMUUID?
        get() {
            // Passing a write-back closure to sref lets a change to the returned value be assigned
            // back through this setter; timestamp and uuid use the same pattern.
            return _object_uuid.wrappedValue.sref({ this.object_uuid = it })
        }
        set(newValue) {
            _object_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("object_uuid", object_uuid)
            }
        }

    public open var post_data: String
        get() {
            return _post_data.wrappedValue
        }
        set(newValue) {
            _post_data.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("post_data", post_data)
            }
        }

    public open var timestamp: Date?
        get() {
            return _timestamp.wrappedValue.sref({ this.timestamp = it })
        }
        set(newValue) {
            _timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("timestamp", timestamp)
            }
        }

    public open var url_path: String
        get() {
            return _url_path.wrappedValue
        }
        set(newValue) {
            _url_path.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("url_path", url_path)
            }
        }

    public open var uuid: SMUUID?
        get() {
            return _uuid.wrappedValue.sref({ this.uuid = it })
        }
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }

    public open var is_new_record: Boolean
        get() {
            return _is_new_record.wrappedValue
        }
        set(newValue) {
            _is_new_record.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("is_new_record", is_new_record)
            }
        }

    override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Starts from the base class fields and appends this table's eight columns, whose names
        // must match arrValidFieldNames and the keys read in didLoadData.
        var fields = super.provideSchemaFields()
        fields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        fields.append(DTMSchemaField("object_name", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("object_uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("timestamp", DTMSchemaFieldType.Timestamp))
        fields.append(DTMSchemaField("url_path", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("post_data", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("is_new_record", DTMSchemaFieldType.Bool))
        return fields.sref()
    }

    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var indexes: Array<DTMSchemaIndex> = arrayOf()
        // uuid gets a unique index (last argument true) and active a non-unique one; unlike
        // provideSchemaFields, nothing is taken from the base class.
        indexes.append(DTMSchemaIndex("idx_uuid", "sync_queue", arrayOf("uuid"), true))
        indexes.append(DTMSchemaIndex("idx_active", "sync_queue", arrayOf("active"), false))
        return indexes.sref()
    }

    override fun shouldTrackRecordChanges(): Boolean {
        // Returns false for every SyncQueue, so the base class's record-change tracking check is
        // answered no for this table.
        return false
    }

    public companion object: CompanionClass() {
        override fun fromDBRow(data: Dictionary<String, SQLValue>): SyncQueue {
            // A row without uuid text throws invalidUUID before any object is built; a uuid of the
            // wrong length instead stops the process in SMUUID.
            val syncQueueEntry = SyncQueue(uuid = SMUUID(uuid = data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID))
            syncQueueEntry.dictData = data
            syncQueueEntry.loadFromRow()
            return syncQueueEntry
        }
    
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<SyncQueue> {
            // The temporary instance only supplies tableName, which the constructor sets to
            // sync_queue.
            val tempSyncQueueEntry = SyncQueue()
            var arrValidObjects: Array<SyncQueue> = arrayOf()
    
            val arrDatabaseRows = privateRecordSearch(strTableName = tempSyncQueueEntry.tableName, objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext)
    
            // Rows are mapped one by one through fromDBRow, so an invalidUUID thrown for one row
            // ends the whole search with no partial result; no matching rows give an empty array.
            for (tempRow in arrDatabaseRows) {
                val loadedObject = fromDBRow(data = tempRow)
                arrValidObjects.append(loadedObject)
            }
    
            return arrValidObjects.sref()
        }
    }

    /**
     * The default implementations forward to the SyncQueue companion object, which overrides both,
     * so calls through either type reach the same code.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): SyncQueue {
            return SyncQueue.fromDBRow(data)
        }

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<SyncQueue> {
            return SyncQueue.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
        }
    }
}
