/*
 * Maps one row of the key_value table (uuid, active, key_name, key_value) to an observable object.
 * The companion builds objects from database rows by storing the row in dictData and running the
 * load hooks, and recordSearch turns query rows into objects the same way. Each property setter
 * writes its Observed storage and then forwards the value to the base setField, which first
 * rejects any name outside the four columns. The schema fields and indexes describe the table to
 * the base class; the unique key_name index is what lets KeyValueStore upsert one row per setting.
 */
package service.m8.data

import service.m8.kit.DLog
import skip.foundation.Date
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

open class KeyValue: DatabaseTransactionManagement, Observable {
    companion object: CompanionClass() {
        /**
         * Throws invalidUUID when the row has no uuid column or that column is not text.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): KeyValue {

            val uuid = data["uuid"]?.textValue?.let{SMUUID(it)} ?: throw DatabaseTransactionManagementError.invalidUUID

            val obj: KeyValue = KeyValue(uuid)
            // The row must be stored before loadFromRow so that the load hooks read this row's
            // values.
            obj.dictData = data
            // Call any additional setup functions
            obj.loadFromRow()

            return obj
        }

        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<KeyValue> {
            // The throwaway KeyValue() only supplies the table name set in its constructor.
            // fromDBRow never returns null, so every row is kept, and a row without a text uuid
            // makes the whole search throw.
            return privateRecordSearch(KeyValue().tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap({ fromDBRow(it) }).sref()
        }
    }

    /**
     * Forwards to the companion object's implementations, so code holding a CompanionClass reaches
     * KeyValue's row mapping and search.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): KeyValue = KeyValue.fromDBRow(data)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<KeyValue> = KeyValue.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }

    /**
     * The whitelist that every setField overload checks; any other name is logged and dropped.
     */
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "key_name", "key_value");



    var _uuid = Observed<SMUUID?>(null)
    var _active = Observed<Boolean>(false)
    var _key_name = Observed<String>("")
    var _key_value = Observed<String>("")
    /**
     * Setters skip setField while this is true. The constructor clears it in a finally block, so
     * it is false once construction ends, even if the body throws.
     */
    private var suppresssideeffects: Boolean = true

    constructor(uuid: SMUUID? = null) : super(uuid) {
        try {
            tableName = "key_value"
            className = "KeyValue"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * A name outside arrValidFieldNames returns before the base class sees it. The other five
     * overloads below follow the same rule for their value types.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, strFieldValue)
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, intFieldValue)
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, fltFieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, fieldValue)
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if(!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        return super.setField(strFieldName, dateFieldValue)
    }

    // MARK: - Initialization to load values from Dictionary storage
    // DO NOT MANUALLY CALL THIS FUNCTION

    override fun didLoadData() {

        // Every assignment here goes through the property setters, and because suppression has
        // ended by now, each one also calls setField. Empty uuid text becomes null rather than an
        // SMUUID.
        uuid = dictData["uuid"]?.textValue?.let {
            if(it != "") {
                SMUUID(it)
            } else {
                null
            }
        }

        // Any integer above zero maps to true: 1 gives true, and 0 or a negative value gives
        // false. A missing or non-integer column also gives false.
        active = dictData["active"]?.integerValue?.let {
            if (it > 0) {
                true
            } else {
                false
            }
        } ?: false

        // A missing or non-text column loads as an empty string, never as null.
        key_name = dictData["key_name"]?.textValue ?: ""

        key_value = dictData["key_value"]?.textValue ?: ""

    }


    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set (newValue) {
            this._uuid.wrappedValue = newValue.sref()
            // The value passed to setField is read back through the getter, so it is the value
            // just stored.
            if(!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }

    open var active: Boolean
        get() = _active.wrappedValue
        set (newValue) {
            this._active.wrappedValue = newValue
            if(!suppresssideeffects) {
                setField("active", active)
            }
        }

    open var key_name: String
        get() = _key_name.wrappedValue
        set (newValue) {
            this._key_name.wrappedValue = newValue
            if(!suppresssideeffects) {
                setField("key_name", key_name)
            }
        }

    open var key_value: String
        get() = _key_value.wrappedValue
        set (newValue) {
            this._key_value.wrappedValue = newValue
            if(!suppresssideeffects) {
                setField("key_value", key_value)
            }
        }

    // MARK: - Fields to record in the shared database
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Appends to the base class's list, so the base fields come before these four.
        val array = super.provideSchemaFields()
        array.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        array.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        array.append(DTMSchemaField("key_name", DTMSchemaFieldType.String))
        array.append(DTMSchemaField("key_value", DTMSchemaFieldType.String))
        return array.sref()
    }

    // MARK: - Changes to DB Schema used to auto update DB Records
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var array = arrayOf<DTMSchemaIndex>()
        // The uuid and key_name indexes are unique, which limits the table to one row per
        // key_name. The ON CONFLICT ("key_name") upsert in KeyValueStore relies on that.
        array.append(DTMSchemaIndex("idx_uuid", "key_value", arrayOf("uuid"), true))
        array.append(DTMSchemaIndex("idx_active", "key_value", arrayOf("active"), false))
        array.append(DTMSchemaIndex("idx_key_name", "key_value", arrayOf("key_name"), true))
        return array.sref()
    }

    /**
     * Returning false keeps this table's writes out of the base class's change tracking.
     */
    override fun shouldTrackRecordChanges(): Boolean {
        return false
    }

}
