package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

/**
 * Each instance mirrors one row of the network_update table. The row's raw values sit in dictData,
 * and didLoadData copies them into the typed properties below. While suppresssideeffects is false,
 * every property setter also forwards the new value to setField under the column's name.
 */
open class NetworkUpdate: DatabaseTransactionManagement, Observable {
    // Keeps property setters from calling setField while the constructor runs
    private var suppresssideeffects = true

    /**
     * Acts as this class's factory and search entry point; because it extends CompanionClass,
     * calls made through a CompanionClass reference land on these overrides.
     */
    companion object: CompanionClass() {
        /**
         * Builds an instance from one result row. The uuid column must have a text value; if it is
         * absent or has none, invalidUUID is thrown before any object is made. The whole row is
         * stored in dictData before loadFromRow runs, so anything reading dictData during loading
         * sees every column.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): NetworkUpdate {
            val returnValue = NetworkUpdate(SMUUID(data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID))
            returnValue.dictData = data
            returnValue.loadFromRow()
            return returnValue
        }
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<NetworkUpdate> {
            // A temporary NetworkUpdate is created only to read its tableName, which the
            // constructor sets to network_update.
            val records = DatabaseTransactionManagement.privateRecordSearch(NetworkUpdate().tableName, objectFilter, sortOrder, limit, offset, sqlContext)
            // fromDBRow never returns null, so compactMap drops nothing; a row with no text in
            // uuid throws and ends the whole search rather than being skipped.
            return records.compactMap({ fromDBRow(data = it)}).sref()
        }
    }

    /**
     * Declares the default argument values, all null, so NetworkUpdate.recordSearch() with no
     * arguments searches with no filter, sort order, limit, offset or explicit SQL context.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        /**
         * Forwards to the companion object, which subclasses this class and overrides both
         * methods.
         */
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): NetworkUpdate = NetworkUpdate.fromDBRow(data)
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<NetworkUpdate> = NetworkUpdate.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }

    /**
     * Every property below follows this pattern: the setter stores into the Observed backing
     * field, then calls setField with the value read back through the getter. The closure handed
     * to sref assigns through this same setter.
     */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) { _uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("uuid", uuid)  }}
    /**
     * Assigning _uuid directly, unlike assigning uuid, never calls setField.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) { _active.wrappedValue = newValue; if (!suppresssideeffects)  {setField("active", active)  }}
    /**
     * Starts false, which is also the value didLoadData assigns when the column is missing.
     */
    var _active: Observed<Boolean> = Observed(false)
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) { _create_by_staff_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("create_by_staff_uuid", create_by_staff_uuid)  }}
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) { _create_date.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("create_date", create_date)  }}
    var _create_date: Observed<Date?> = Observed(null)
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) { _edit_by_staff_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("edit_by_staff_uuid", edit_by_staff_uuid)  }}
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) { _edit_date.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("edit_date", edit_date)  }}
    var _edit_date: Observed<Date?> = Observed(null)
    open var network_request_uuid: SMUUID?
        get() = _network_request_uuid.wrappedValue.sref({ this.network_request_uuid = it })
        set(newValue) { _network_request_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("network_request_uuid", network_request_uuid)  }}
    var _network_request_uuid: Observed<SMUUID?> = Observed(null)
    open var from_network_uuid: SMUUID?
        get() = _from_network_uuid.wrappedValue.sref({ this.from_network_uuid = it })
        set(newValue) { _from_network_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("from_network_uuid", from_network_uuid)  }}
    var _from_network_uuid: Observed<SMUUID?> = Observed(null)
    open var to_network_uuid: SMUUID?
        get() = _to_network_uuid.wrappedValue.sref({ this.to_network_uuid = it })
        set(newValue) { _to_network_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("to_network_uuid", to_network_uuid)  }}
    var _to_network_uuid: Observed<SMUUID?> = Observed(null)
    open var update_type: String
        get() = _update_type.wrappedValue
        set(newValue) { _update_type.wrappedValue = newValue; if (!suppresssideeffects)  {setField("update_type", update_type)  }}
    /**
     * Non-optional strings start as the empty string rather than null, matching didLoadData's
     * fallback for a missing column.
     */
    var _update_type: Observed<String> = Observed("")
    open var content: String
        get() = _content.wrappedValue
        set(newValue) { _content.wrappedValue = newValue; if (!suppresssideeffects)  {setField("content", content)  }}
    var _content: Observed<String> = Observed("")
    open var metadata_json: String
        get() = _metadata_json.wrappedValue
        set(newValue) { _metadata_json.wrappedValue = newValue; if (!suppresssideeffects)  {setField("metadata_json", metadata_json)  }}
    var _metadata_json: Observed<String> = Observed("")
    open var regarding_requirement_uuid: SMUUID?
        get() = _regarding_requirement_uuid.wrappedValue.sref({ this.regarding_requirement_uuid = it })
        set(newValue) { _regarding_requirement_uuid.wrappedValue = newValue.sref(); if (!suppresssideeffects)  {setField("regarding_requirement_uuid", regarding_requirement_uuid)  }}
    var _regarding_requirement_uuid: Observed<SMUUID?> = Observed(null)

    /**
     * Appends this table's thirteen columns after whatever the superclass supplies. Names here
     * must match arrValidFieldNames and the keys read in didLoadData; otherwise writes are logged
     * and skipped, or reads fall back to defaults.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField>  { var fields = super.provideSchemaFields()
        fields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        fields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        // Declared as Timestamp, yet didLoadData reads the column's text value and parses it.
        fields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        fields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        fields.append(DTMSchemaField("network_request_uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("from_network_uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("to_network_uuid", DTMSchemaFieldType.UUID))
        fields.append(DTMSchemaField("update_type", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("content", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("metadata_json", DTMSchemaFieldType.String))
        fields.append(DTMSchemaField("regarding_requirement_uuid", DTMSchemaFieldType.UUID))
        return fields.sref()
    }

    /**
     * Unlike provideSchemaFields, this starts from an empty array rather than the superclass
     * result. The table name is written out here and must agree with the tableName set in the
     * constructor.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex>  { var indexes: Array<DTMSchemaIndex> = arrayOf()
        // Only this index passes true as its last argument; the other three pass false.
        indexes.append(DTMSchemaIndex("idx_uuid", "network_update", arrayOf("uuid"), true))
        indexes.append(DTMSchemaIndex("idx_active", "network_update", arrayOf("active"), false))
        indexes.append(DTMSchemaIndex("idx_network_request_uuid", "network_update", arrayOf("network_request_uuid"), false))
        indexes.append(DTMSchemaIndex("idx_regarding_requirement_uuid", "network_update", arrayOf("regarding_requirement_uuid"), false))
        return indexes.sref()
    }

    /**
     * Whitelist checked by every setField override below. A name outside it is logged and ignored
     * whatever the value type, so a new column has to be added here as well as to the schema and
     * to didLoadData.
     */
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "network_request_uuid", "from_network_uuid", "to_network_uuid", "update_type", "content", "metadata_json", "regarding_requirement_uuid")

    /**
     * Reached from the update_type, content and metadata_json setters; the name check runs first,
     * so an unknown name never reaches the superclass.
     */
    override fun setField(strFieldName: String, strFieldValue: String)  {
        if (!arrValidFieldNames.contains(strFieldName))  {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, strFieldValue)
    }

    /**
     * Same name check for Int values; no setter in this class calls this overload.
     */
    override fun setField(strFieldName: String, intFieldValue: Int)  {
        if (!arrValidFieldNames.contains(strFieldName))  {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, intFieldValue)
    }

    /**
     * Same name check for Double values; no setter in this class calls this overload either.
     */
    override fun setField(strFieldName: String, fltFieldValue: Double)  {
        if (!arrValidFieldNames.contains(strFieldName))  {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, fltFieldValue)
    }

    /**
     * Used by the seven UUID property setters, which may pass null when an id is cleared.
     */
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    /**
     * Used only by the active setter.
     */
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    /**
     * Used by the create_date and edit_date setters, which pass null when a date is cleared or
     * failed to parse.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName))  {
            DLog("Skipping Invalid SetField() for ${(strFieldName)}")
            return
        }
        super.setField(strFieldName, dateFieldValue)
    }


    /**
     * Copies dictData into the typed properties, one column per line. Every branch assigns a
     * value, so a missing column always resets its property instead of keeping an older value. On
     * a constructed instance each assignment also passes through its setter's setField call.
     */
    override fun didLoadData() {
        // For UUID columns, a missing text value and the empty string both give null; any other
        // text is wrapped in SMUUID unchanged.
        val uuidValue = (dictData["uuid"]?.textValue);if (uuidValue != null) { if (uuidValue != "")  { uuid = SMUUID(uuidValue) } else { uuid = null } } else { uuid = null }
        // Any integer above zero counts as true, so 1 or 5 give true, while 0, a negative number
        // or a value with no integer reading give false.
        val activeValue = (dictData["active"]?.integerValue);if (activeValue != null) { if (activeValue > 0)  { active = true } else { active = false } } else { active = false }
        val create_by_staff_uuidValue = (dictData["create_by_staff_uuid"]?.textValue);if (create_by_staff_uuidValue != null) { if (create_by_staff_uuidValue != "")  { create_by_staff_uuid = SMUUID(create_by_staff_uuidValue) } else { create_by_staff_uuid = null } } else { create_by_staff_uuid = null }
        // The empty string and the all-zero datetime both mean no date. Other text is parsed with
        // a fresh DateFormatter using KJSONCompatibleDateTimeFormatKey; text that does not match
        // the pattern makes date(from:) return null, so create_date ends up null.
        val create_dateValue = (dictData["create_date"]?.textValue);if (create_dateValue != null) { if (create_dateValue != "" && create_dateValue != "0000-00-00 00:00:00")  { val dateFormatter = DateFormatter(); dateFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey; create_date = dateFormatter.date(from = create_dateValue) } else { create_date = null } } else { create_date = null }
        val edit_by_staff_uuidValue = (dictData["edit_by_staff_uuid"]?.textValue);if (edit_by_staff_uuidValue != null) { if (edit_by_staff_uuidValue != "")  { edit_by_staff_uuid = SMUUID(edit_by_staff_uuidValue) } else { edit_by_staff_uuid = null } } else { edit_by_staff_uuid = null }
        // Follows the same rules as create_date.
        val edit_dateValue = (dictData["edit_date"]?.textValue);if (edit_dateValue != null) { if (edit_dateValue != "" && edit_dateValue != "0000-00-00 00:00:00")  { val dateFormatter = DateFormatter(); dateFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey; edit_date = dateFormatter.date(from = edit_dateValue) } else { edit_date = null } } else { edit_date = null }
        val network_request_uuidValue = (dictData["network_request_uuid"]?.textValue);if (network_request_uuidValue != null) { if (network_request_uuidValue != "")  { network_request_uuid = SMUUID(network_request_uuidValue) } else { network_request_uuid = null } } else { network_request_uuid = null }
        val from_network_uuidValue = (dictData["from_network_uuid"]?.textValue);if (from_network_uuidValue != null) { if (from_network_uuidValue != "")  { from_network_uuid = SMUUID(from_network_uuidValue) } else { from_network_uuid = null } } else { from_network_uuid = null }
        val to_network_uuidValue = (dictData["to_network_uuid"]?.textValue);if (to_network_uuidValue != null) { if (to_network_uuidValue != "")  { to_network_uuid = SMUUID(to_network_uuidValue) } else { to_network_uuid = null } } else { to_network_uuid = null }
        // Text columns keep their value as it is, empty included; only a value with no text
        // reading falls back to the empty string.
        val update_typeValue = (dictData["update_type"]?.textValue);if (update_typeValue != null) { update_type = update_typeValue } else { update_type = "" }
        val contentValue = (dictData["content"]?.textValue);if (contentValue != null) { content = contentValue } else { content = "" }
        val metadata_jsonValue = (dictData["metadata_json"]?.textValue);if (metadata_jsonValue != null) { metadata_json = metadata_jsonValue } else { metadata_json = "" }
        // Follows the same null and empty-string rules as uuid.
        val regarding_requirement_uuidValue = (dictData["regarding_requirement_uuid"]?.textValue);if (regarding_requirement_uuidValue != null) { if (regarding_requirement_uuidValue != "")  { regarding_requirement_uuid = SMUUID(regarding_requirement_uuidValue) } else { regarding_requirement_uuid = null } } else { regarding_requirement_uuid = null }
    }

    /**
     * The finally block clears suppresssideeffects once tableName and className are set, and from
     * then on every property setter reaches setField. The tableName set here is also what
     * recordSearch reads from its temporary instance.
     */
    constructor(uuid: SMUUID? = null): super(uuid) {
        try { tableName = "network_update"; className = "NetworkUpdate" } finally { suppresssideeffects = false }
    }
}
