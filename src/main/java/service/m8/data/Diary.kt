/*
 * Maps one row of the diary table to an observable object and back. Each public property keeps its
 * value in an Observed wrapper, and its setter, once construction has finished, passes the new
 * value to the matching setField overload. That overload drops any name not in arrValidFieldNames
 * and hands the rest to the base class. didLoadData goes the other way, turning the SQLValue
 * entries of dictData into typed properties, while provideSchemaFields and provideSchemaIndexes
 * describe the table. The companion builds instances from query rows and needs each row's uuid
 * before it loads the rest.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.kJSONCompatibleDateTimeFormatKey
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
 * Adding a column means changing four places that are kept in step by name: a property whose
 * setter passes the column name, arrValidFieldNames, didLoadData and provideSchemaFields. If the
 * name is left out of arrValidFieldNames, every setter write for it is logged and skipped.
 */
open class Diary: DatabaseTransactionManagement, Observable {

    // MARK: - Properties

    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // Setters only write through once suppresssideeffects is false. It starts true and the
            // constructor clears it, so only setter calls made after construction reach setField.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    /**
     * The value observers see lives here, and its initial value does not pass through the setter.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }
    /**
     * Defaults to false, and didLoadData also falls back to false when the column is missing.
     */
    var _active: Observed<Boolean> = Observed(false)
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_date", create_date)
            }
        }
    var _create_date: Observed<Date?> = Observed(null)
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_date", edit_date)
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)

    open var timestamp: Date?
        get() = _timestamp.wrappedValue.sref({ this.timestamp = it })
        set(newValue) {
            _timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("timestamp", timestamp)
            }
        }
    var _timestamp: Observed<Date?> = Observed(null)
    open var event_type: String
        get() = _event_type.wrappedValue
        set(newValue) {
            _event_type.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("event_type", event_type)
            }
        }
    /**
     * Empty string is both the default and what didLoadData stores when event_type is missing, so
     * an empty value cannot tell an absent column from a blank one.
     */
    var _event_type: Observed<String> = Observed("")
    open var json_data: String
        get() = _json_data.wrappedValue
        set(newValue) {
            _json_data.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("json_data", json_data)
            }
        }
    var _json_data: Observed<String> = Observed("")
    open var related_object: String
        get() = _related_object.wrappedValue
        set(newValue) {
            _related_object.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("related_object", related_object)
            }
        }
    var _related_object: Observed<String> = Observed("")
    open var related_object_uuid: SMUUID?
        get() = _related_object_uuid.wrappedValue.sref({ this.related_object_uuid = it })
        set(newValue) {
            _related_object_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("related_object_uuid", related_object_uuid)
            }
        }
    var _related_object_uuid: Observed<SMUUID?> = Observed(null)
    open var event_by_staff_uuid: SMUUID?
        get() = _event_by_staff_uuid.wrappedValue.sref({ this.event_by_staff_uuid = it })
        set(newValue) {
            _event_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("event_by_staff_uuid", event_by_staff_uuid)
            }
        }
    var _event_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    /**
     * Checked by every setField overload. It lists the twelve columns this class declares, in the
     * same order that provideSchemaFields appends them, but none of the base class's schema
     * fields.
     */
    private val arrValidFieldNames: Array<String> =
        arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "timestamp", "event_type", "json_data", "related_object", "related_object_uuid", "event_by_staff_uuid")

    // Keeps property setters from writing fields back while the object is being set up
    private var suppresssideeffects = true

    // MARK: - Functions

    override fun setField(strFieldName: String, strFieldValue: String) {
        // An unknown name, such as a base-class column that is not in the list, is logged and
        // ignored rather than passed up.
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
    /**
     * The nullable UUID and Date forms let setters clear a value: setting related_object_uuid to
     * null sends setField("related_object_uuid", null) through this check to the base class.
     */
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

    // MARK: - Overrides

    internal override fun didLoadData() {
        // Empty text becomes null rather than SMUUID(""), and a missing key also yields null. The
        // same pattern repeats for every UUID column below.
        this.uuid = (dictData["uuid"]?.textValue)?.let { it1 ->
            if (it1 != "") {
                SMUUID(it1)
            } else {
                null
            }
        }
        // Integers above zero mean true: 1 gives true, 0 or a negative value gives false, and a
        // missing key falls back to false.
        this.active = (dictData["active"]?.integerValue)?.let {
            it > 0L
        } ?: false
        this.create_by_staff_uuid = (dictData["create_by_staff_uuid"]?.textValue)?.let { it1 ->
            if (it1 != "") {
                SMUUID(it1)
            } else {
                null
            }
        }
        // Empty text and the all-zero string both become null. Any other text is parsed with the
        // kJSONCompatibleDateTimeFormatKey format, and text that does not match that format also
        // gives null, since DateFormatter.date(from:) returns null on failure. A new formatter is
        // built for each date column.
        this.create_date = (dictData["create_date"]?.textValue)?.let { it1 ->
            if (it1 != "" && it1 != "0000-00-00 00:00:00") {
                DateFormatter().apply { dateFormat = kJSONCompatibleDateTimeFormatKey }.date(from = it1)
            } else {
                null
            }
        }
        this.edit_by_staff_uuid = (dictData["edit_by_staff_uuid"]?.textValue)?.let { it1 ->
            if (it1 != "") {
                SMUUID(it1)
            } else {
                null
            }
        }
        this.edit_date = (dictData["edit_date"]?.textValue)?.let { it1 ->
            if (it1 != "" && it1 != "0000-00-00 00:00:00") {
                DateFormatter().apply { dateFormat = kJSONCompatibleDateTimeFormatKey }.date(from = it1)
            } else {
                null
            }
        }
        this.timestamp = (dictData["timestamp"]?.textValue)?.let { it1 ->
            if (it1 != "" && it1 != "0000-00-00 00:00:00") {
                DateFormatter().apply { dateFormat = kJSONCompatibleDateTimeFormatKey }.date(from = it1)
            } else {
                null
            }
        }
        // Missing text columns fall back to an empty string, matching the property defaults.
        this.event_type = dictData["event_type"]?.textValue ?: ""
        this.json_data = dictData["json_data"]?.textValue ?: ""
        this.related_object = dictData["related_object"]?.textValue ?: ""
        this.related_object_uuid = (dictData["related_object_uuid"]?.textValue)?.let { it1 ->
            if (it1 != "") {
                SMUUID(it1)
            } else {
                null
            }
        }
        this.event_by_staff_uuid = (dictData["event_by_staff_uuid"]?.textValue)?.let { it1 ->
            if (it1 != "") {
                SMUUID(it1)
            } else {
                null
            }
        }
    }

    /**
     * Starts from the base class's fields and appends these twelve, so base fields come first in
     * the result. active is declared Bool here but read back with integerValue in didLoadData.
     */
    internal override fun provideSchemaFields(): Array<DTMSchemaField> {
        var arrFields: Array<DTMSchemaField> = super.provideSchemaFields()

        arrFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        arrFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("timestamp", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("event_type", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("json_data", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("related_object", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("related_object_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("event_by_staff_uuid", DTMSchemaFieldType.UUID))

        return arrFields.sref()
    }

    /**
     * Unlike provideSchemaFields, this does not start from a base list, so the result holds only
     * these three indexes on the diary table. The final flag is true only for idx_uuid.
     */
    internal override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var arrIndexes: Array<DTMSchemaIndex> = arrayOf()

        arrIndexes.append(DTMSchemaIndex("idx_uuid", "diary", arrayOf("uuid"), true))
        arrIndexes.append(DTMSchemaIndex("idx_active", "diary", arrayOf("active"), false))
        arrIndexes.append(DTMSchemaIndex("idx_related_object_uuid", "diary", arrayOf("related_object_uuid"), false))

        return arrIndexes.sref()
    }

    // MARK: - Class functions
    companion object: CompanionClass() {
        /**
         * Only a row whose uuid column has text gets past this check; otherwise invalidUUID is
         * thrown. The object is built from the uuid first, then the whole row goes into dictData
         * before loadFromRow runs.
         */
        internal override fun fromDBRow(data: Dictionary<String, SQLValue>): Diary {
            val uuidString = data["uuid"]?.textValue
            if (uuidString == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            var theNewObject: Diary = Diary(uuid = SMUUID(uuidString))
            theNewObject.dictData = data
            theNewObject.loadFromRow()
            return theNewObject
        }

        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Diary> {
            // A throwaway Diary is made just to read its tableName, which its constructor sets to
            // diary. fromDBRow returns a non-null Diary, so compactMap keeps every row. A row
            // lacking uuid text makes fromDBRow throw, which ends the whole search.
            val arrRows: Array<Dictionary<String, SQLValue>> = privateRecordSearch(Diary().tableName, objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext)
            return arrRows.compactMap({ row ->
                Diary.fromDBRow(data = row)
            }).sref()
        }
    }

    /**
     * The companion object extends this class and overrides both methods. These bodies forward to
     * that companion and supply the default null arguments for recordSearch.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Diary = Diary.fromDBRow(data)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Diary> = Diary.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }

    // MARK: - Initialization

    constructor(uuid: SMUUID? = null): super(uuid = uuid) {
        // tableName and className are set first, and finally clears suppresssideeffects even if
        // those assignments throw, so setters write through from then on. Kotlin runs the property
        // initializers before this body, so the Observed defaults are never sent to setField.
        try {
            tableName = "diary"
            className = "Diary"
        } finally {
            suppresssideeffects = false
        }
    }
}
