/*
 * JobChecklist maps one row of the "job_checklist" table onto observable properties and writes
 * property changes back through the inherited field store. Reads enter through the companion:
 * recordSearch runs a table query and hands each row to fromDBRow, which stores the row in
 * dictData and calls loadFromRow. The didLoadData override then converts the raw SQL values into
 * typed properties. Each property setter updates its Observed wrapper and then calls setField,
 * unless suppresssideeffects is true, which happens only while the constructor runs. The setField
 * overloads accept only the names in arrValidFieldNames before passing values to the base class,
 * and provideSchemaFields and provideSchemaIndexes describe the table's columns and indexes.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Int
import skip.lib.arrayOf
import skip.lib.lowercased
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

open class JobChecklist: DatabaseTransactionManagement, DTMDropFieldsPriorToServerCommit, Observable {
    companion object : CompanionClass() {
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<JobChecklist> {
            // The table name comes from a throwaway instance, so it always matches the
            // constructor's setTableName value. Each returned row is turned into a record by
            // fromDBRow, and an error thrown there for any one row leaves this method, so no
            // partial array is returned.
            return DatabaseTransactionManagement.privateRecordSearch(JobChecklist().tableName, objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext).compactMap { this.fromDBRow(it) }.sref()
        }
        override fun fromDBRow(data: Dictionary<String, SQLValue>): JobChecklist {
            // A row with no "uuid" key, or one whose value is not text, throws invalidUUID. An
            // empty text value passes this check.
            val uuidText = data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID
            val newItem = JobChecklist(SMUUID(uuidText))
            // dictData has to be set before loadFromRow, because didLoadData reads every field
            // from dictData.
            newItem.dictData = data
            newItem.loadFromRow()
            return newItem
        }
    }

    /**
     * Each member forwards to the JobChecklist companion, which gives open entry points that a
     * subclass companion can override. The defaults let callers pass only the arguments they need.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): JobChecklist = JobChecklist.fromDBRow(data)
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<JobChecklist> = JobChecklist.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }
    
    /**
     * The flag is raised so that setting the table and class names starts no property write-backs.
     * The finally block lowers it again even if one of the calls throws.
     */
    constructor(uuid: SMUUID? = null): super(uuid) {
        suppresssideeffects = true
        try {
            setTableName("job_checklist")
            setClassName("JobChecklist")
        } finally {
            suppresssideeffects = false
        }
    }
    
    /**
     * Holds the same 22 column names that provideSchemaFields appends. checkListItems is not among
     * them, and neither is "reminder_data_json".
     */
    private val arrValidFieldNames = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "job_uuid", "name", "section_name", "item_type", "sort_order", "completed_timestamp", "completed_by_staff_uuid", "completed_during_checkin_uuid", "reminder_type", "reminder_data", "regarding_object", "regarding_object_uuid", "fulfilled_by_object_name", "fulfilled_by_object_uuid", "network_requirement_uuid", "is_locked")
    /**
     * Stays false outside the constructor, so every property assignment, including those made in
     * didLoadData, also calls setField.
     */
    private var suppresssideeffects = false
    
    override fun setField(strFieldName: String, strFieldValue: String) {
        // A name not in arrValidFieldNames is logged and dropped without reaching the base class.
        // For example, setField("reminder_data_json", "x") is skipped. The five overloads below
        // apply the same check for their value types.
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, strFieldValue)
    }
    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, intFieldValue)
    }
    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fltFieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fieldValue)
    }
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, dateFieldValue)
    }
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Starts from the base class's field list and appends this table's 22 columns in
        // declaration order.
        val retval = super.provideSchemaFields()
        
        retval.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        retval.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        retval.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        retval.append(DTMSchemaField("job_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("name", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("section_name", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("item_type", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("sort_order", DTMSchemaFieldType.Integer))
        retval.append(DTMSchemaField("completed_timestamp", DTMSchemaFieldType.Timestamp))
        retval.append(DTMSchemaField("completed_by_staff_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("completed_during_checkin_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("reminder_type", DTMSchemaFieldType.String))
        
        val rdField = DTMSchemaField("reminder_data", DTMSchemaFieldType.JSONString)
        // reminder_data is kept locally as a JSON string. The flag marks it to be decoded from
        // JSON when it is posted to the server.
        rdField.boolShouldJSONDecodeOnPostToServer = true
        retval.append(rdField)
        
        
        retval.append(DTMSchemaField("regarding_object", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("regarding_object_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("fulfilled_by_object_name", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("fulfilled_by_object_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("network_requirement_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("is_locked", DTMSchemaFieldType.Bool))
        
        return retval.sref()
    }
    /**
     * The last argument is true only for the uuid index. active and job_uuid get plain indexes,
     * which suits lookups of the checklist rows for one job.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        val retval = arrayOf<DTMSchemaIndex>()
        
        retval.append(DTMSchemaIndex("idx_uuid", "job_checklist", arrayOf("uuid"), true))
        retval.append(DTMSchemaIndex("idx_active", "job_checklist", arrayOf("active"), false))
        retval.append(DTMSchemaIndex("idx_job_uuid", "job_checklist", arrayOf("job_uuid"), false))
        return retval.sref()
    }
    /**
     * Empty UUID text becomes null instead of an SMUUID. Date text that is empty or the all-zero
     * timestamp becomes null. Any other date text is parsed with the
     * KJSONCompatibleDateTimeFormatKey pattern, and text that does not match that pattern yields
     * null.
     */
    override fun didLoadData() {
        uuid = dictData["uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        // Booleans are stored as integers. A value of 1 gives true, while 0, a negative value, a
        // missing key or a non-integer value gives false.
        active = dictData["active"]?.integerValue?.let { it > 0 } ?: false
        create_by_staff_uuid = dictData["create_by_staff_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        create_date = dictData["create_date"]?.textValue?.let { if (it != "" && it != "0000-00-00 00:00:00") { val formatter = DateFormatter(); formatter.dateFormat = KJSONCompatibleDateTimeFormatKey; formatter.date(from = it) } else null }
        edit_by_staff_uuid = dictData["edit_by_staff_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        edit_date = dictData["edit_date"]?.textValue?.let { if (it != "" && it != "0000-00-00 00:00:00") { val formatter = DateFormatter(); formatter.dateFormat = KJSONCompatibleDateTimeFormatKey; formatter.date(from = it) } else null }
        job_uuid = dictData["job_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        // Missing or non-text string columns fall back to "", which matches the Observed defaults
        // declared below.
        name = dictData["name"]?.textValue ?: ""
        section_name = dictData["section_name"]?.textValue ?: ""
        item_type = dictData["item_type"]?.textValue ?: ""
        // The SQL integer is converted to Int. A missing or non-integer value gives 0.
        sort_order = dictData["sort_order"]?.integerValue?.let { Int(it) } ?: 0
        completed_timestamp = dictData["completed_timestamp"]?.textValue?.let { if (it != "" && it != "0000-00-00 00:00:00") { val formatter = DateFormatter(); formatter.dateFormat = KJSONCompatibleDateTimeFormatKey; formatter.date(from = it) } else null }
        completed_by_staff_uuid = dictData["completed_by_staff_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        completed_during_checkin_uuid = dictData["completed_during_checkin_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        reminder_type = dictData["reminder_type"]?.textValue ?: ""
        reminder_data = dictData["reminder_data"]?.textValue ?: ""
        regarding_object = dictData["regarding_object"]?.textValue ?: ""
        regarding_object_uuid = dictData["regarding_object_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        fulfilled_by_object_name = dictData["fulfilled_by_object_name"]?.textValue ?: ""
        fulfilled_by_object_uuid = dictData["fulfilled_by_object_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        network_requirement_uuid = dictData["network_requirement_uuid"]?.textValue?.let { if (it != "") SMUUID(it) else null }
        is_locked = dictData["is_locked"]?.integerValue?.let { it > 0 } ?: false
    }
    /**
     * "reminder_data_json" is removed from the data before a server commit. This class never sets
     * it through setField, because the name is not in arrValidFieldNames.
     */
    override fun provideFieldsToDropPriorToServerCommit(): Array<String> {
        return arrayOf("reminder_data_json")
    }

    
    
    /**
     * Each persisted property follows one pattern: the value lives in an Observed wrapper so
     * observers see changes, and the setter then mirrors the new value into the field store under
     * the column name.
     */
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            // The value passed to setField is read back through the getter after the wrapper has
            // been updated, so it is the value just assigned.
            if(!suppresssideeffects) { setField("active", active) }
        }
    var _active: Observed<Boolean> = Observed(false)
    
    /** Items edited in JobCheckListView; they are held in memory only. */
    open var checkListItems: Array<JobCheckListItem>
        get() = _checkListItems.wrappedValue.sref({ this.checkListItems = it })
        set(newValue) {
            // There is no setField call, so changes here never reach the field store or the table.
            _checkListItems.wrappedValue = newValue.sref()
        }
    var _checkListItems: Observed<Array<JobCheckListItem>> = Observed(arrayOf())

    open var completed_by_staff_uuid: SMUUID?
        get() = _completed_by_staff_uuid.wrappedValue.sref({ this.completed_by_staff_uuid = it })
        set(newValue) {
            _completed_by_staff_uuid.wrappedValue = newValue.sref()
            // A null assignment is passed on as a null SMUUID. How it is stored depends on the
            // base class's setField.
            if(!suppresssideeffects) { setField("completed_by_staff_uuid", completed_by_staff_uuid) }
        }
    var _completed_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var completed_during_checkin_uuid: SMUUID?
        get() = _completed_during_checkin_uuid.wrappedValue.sref({ this.completed_during_checkin_uuid = it })
        set(newValue) {
            _completed_during_checkin_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("completed_during_checkin_uuid", completed_during_checkin_uuid) }
        }
    var _completed_during_checkin_uuid: Observed<SMUUID?> = Observed(null)
    
    open var completed_timestamp: Date?
        get() = _completed_timestamp.wrappedValue.sref({ this.completed_timestamp = it })
        set(newValue) {
            _completed_timestamp.wrappedValue = newValue.sref()
            // Dates go to the Date? overload of setField. When rows are read back, didLoadData
            // turns empty or all-zero timestamps into null.
            if(!suppresssideeffects) { setField("completed_timestamp", completed_timestamp) }
        }
    var _completed_timestamp: Observed<Date?> = Observed(null)
    
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("create_by_staff_uuid", create_by_staff_uuid) }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("create_date", create_date) }
        }
    var _create_date: Observed<Date?> = Observed(null)
    
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("edit_by_staff_uuid", edit_by_staff_uuid) }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("edit_date", edit_date) }
        }
    var _edit_date: Observed<Date?> = Observed(null)
    
    open var fulfilled_by_object_name: String
        get() = _fulfilled_by_object_name.wrappedValue
        set(newValue) {
            _fulfilled_by_object_name.wrappedValue = newValue
            if(!suppresssideeffects) { setField("fulfilled_by_object_name", fulfilled_by_object_name) }
        }
    var _fulfilled_by_object_name: Observed<String> = Observed("")
    
    open var fulfilled_by_object_uuid: SMUUID?
        get() = _fulfilled_by_object_uuid.wrappedValue.sref({ this.fulfilled_by_object_uuid = it })
        set(newValue) {
            _fulfilled_by_object_uuid.wrappedValue = newValue.sref()
            // Typically paired with fulfilled_by_object_name. The two are set independently, and
            // nothing here keeps them consistent.
            if(!suppresssideeffects) { setField("fulfilled_by_object_uuid", fulfilled_by_object_uuid) }
        }
    var _fulfilled_by_object_uuid: Observed<SMUUID?> = Observed(null)
    
    open var item_type: String
        get() = _item_type.wrappedValue
        set(newValue) {
            _item_type.wrappedValue = newValue
            if(!suppresssideeffects) { setField("item_type", item_type) }
        }
    var _item_type: Observed<String> = Observed("")
    
    open var job_uuid: SMUUID?
        get() = _job_uuid.wrappedValue.sref({ this.job_uuid = it })
        set(newValue) {
            _job_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("job_uuid", job_uuid) }
        }
    var _job_uuid: Observed<SMUUID?> = Observed(null)
    
    open var name: String
        get() = _name.wrappedValue
        set(newValue) {
            _name.wrappedValue = newValue
            if(!suppresssideeffects) { setField("name", name) }
        }
    var _name: Observed<String> = Observed("")
    
    open var network_requirement_uuid: SMUUID?
        get() = _network_requirement_uuid.wrappedValue.sref({ this.network_requirement_uuid = it })
        set(newValue) {
            _network_requirement_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("network_requirement_uuid", network_requirement_uuid) }
        }
    var _network_requirement_uuid: Observed<SMUUID?> = Observed(null)
    
    open var regarding_object: String
        get() = _regarding_object.wrappedValue
        set(newValue) {
            _regarding_object.wrappedValue = newValue
            if(!suppresssideeffects) { setField("regarding_object", regarding_object) }
        }
    var _regarding_object: Observed<String> = Observed("")
    
    open var regarding_object_uuid: SMUUID?
        get() = _regarding_object_uuid.wrappedValue.sref({ this.regarding_object_uuid = it })
        set(newValue) {
            _regarding_object_uuid.wrappedValue = newValue.sref()
            if(!suppresssideeffects) { setField("regarding_object_uuid", regarding_object_uuid) }
        }
    var _regarding_object_uuid: Observed<SMUUID?> = Observed(null)
    
    open var reminder_data: String
        get() = _reminder_data.wrappedValue
        set(newValue) {
            _reminder_data.wrappedValue = newValue
            // Holds raw JSON text. It is not parsed here, and only the schema flag causes it to be
            // decoded when it is posted to the server.
            if(!suppresssideeffects) { setField("reminder_data", reminder_data) }
        }
    var _reminder_data: Observed<String> = Observed("")
    
    open var reminder_type: String
        get() = _reminder_type.wrappedValue
        set(newValue) {
            _reminder_type.wrappedValue = newValue
            if(!suppresssideeffects) { setField("reminder_type", reminder_type) }
        }
    var _reminder_type: Observed<String> = Observed("")
    
    open var section_name: String
        get() = _section_name.wrappedValue
        set(newValue) {
            _section_name.wrappedValue = newValue
            if(!suppresssideeffects) { setField("section_name", section_name) }
        }
    var _section_name: Observed<String> = Observed("")
    
    open var sort_order: Int
        get() = _sort_order.wrappedValue
        set(newValue) {
            _sort_order.wrappedValue = newValue
            // Goes to the Int overload of setField. When read back, a missing value becomes 0, so
            // unsorted items share order 0.
            if(!suppresssideeffects) { setField("sort_order", sort_order) }
        }
    var _sort_order: Observed<Int> = Observed(0)
    
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // Reassigning uuid updates the "uuid" column, which has the unique-flagged index.
            // fromDBRow sets it from the row at construction time and again in didLoadData.
            if(!suppresssideeffects) { setField("uuid", uuid) }
        }
    var _uuid: Observed<SMUUID?> = Observed(null)
    
    open var is_locked: Boolean
        get() = _is_locked.wrappedValue
        set(newValue) {
            _is_locked.wrappedValue = newValue
            // Written as a Boolean. didLoadData reads it back as an integer greater than 0.
            if(!suppresssideeffects) { setField("is_locked", is_locked) }
        }
    var _is_locked: Observed<Boolean> = Observed(false)
    
    
    
    // Custom Functions
    open fun doesItemSupportRevertingCompletion(): Boolean {
        val strItemType = item_type.lowercased()
        when(strItemType) {
            "todo" -> {
                return true
            }
            else -> {
                return false
            }
        }
    }
}
