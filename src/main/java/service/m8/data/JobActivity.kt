/*
 * JobActivity maps one row of the job_activity table onto observable properties and writes
 * property changes back through the setField overloads. The companion's fromDBRow turns a SQL row
 * dictionary into an instance by storing the row in dictData and calling the inherited
 * loadFromRow; recordSearch runs the shared search on this table and passes each row through
 * fromDBRow. Each property setter stores the value in its Observed wrapper first, then, unless
 * suppresssideeffects is set, forwards it to setField. setField drops names that are not in
 * arrValidFieldNames. provideSchemaFields and provideSchemaIndexes describe the same columns for
 * table creation and indexing.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Double
import skip.lib.arrayOf
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

open class JobActivity: DatabaseTransactionManagement, Observable {

    constructor(uuid: SMUUID? = null): super(uuid)

    companion object: CompanionClass() {
        // Only a missing or non-text uuid column throws invalidUUID; an empty uuid string passes
        // this check and is later turned into a null uuid by didLoadData.
        override fun fromDBRow(data: Dictionary<String, SQLValue>): JobActivity {
            val uuidText = data["uuid"]?.textValue
            if (uuidText == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val uuid = SMUUID(uuidText)
            val rec = JobActivity(uuid)
            // dictData must be filled before loadFromRow, because didLoadData reads every column
            // from dictData.
            rec.dictData = data
            rec.loadFromRow()
            return rec
        }

        // A throwaway JobActivity() is built only to read tableName, which its init block sets to
        // "job_activity". fromDBRow never returns null, so compactMap keeps every row, and a row
        // without uuid text makes the whole search throw.
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<JobActivity> {
            return DatabaseTransactionManagement.privateRecordSearch(JobActivity().tableName,
                objectFilter, sortOrder, limit, offset, sqlContext)
                .compactMap { fromDBRow(it) }.sref()
        }
    }

    /**
     * Every column follows this pattern: an Observed backing field holds the value, and the open
     * property wraps it. Nullable reference values go through sref, whose closure writes any
     * change back through the setter.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // While suppresssideeffects is true, the value changes only in memory and setField is
            // not called.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    /**
     * Boolean columns default to false and Double columns default to 0.0, matching what
     * didLoadData assigns when the column is absent.
     */
    var _active: Observed<Boolean> = Observed(false)
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    var _create_date: Observed<Date?> = Observed(null)
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_date", create_date)
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_date", edit_date)
            }
        }
    var _staff_uuid: Observed<SMUUID?> = Observed(null)
    open var staff_uuid: SMUUID?
        get() = _staff_uuid.wrappedValue.sref({ this.staff_uuid = it })
        set(newValue) {
            _staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("staff_uuid", staff_uuid)
            }
        }
    var _start_date: Observed<Date?> = Observed(null)
    open var start_date: Date?
        get() = _start_date.wrappedValue.sref({ this.start_date = it })
        set(newValue) {
            _start_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("start_date", start_date)
            }
        }
    var _job_uuid: Observed<SMUUID?> = Observed(null)
    open var job_uuid: SMUUID?
        get() = _job_uuid.wrappedValue.sref({ this.job_uuid = it })
        set(newValue) {
            _job_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("job_uuid", job_uuid)
            }
        }
    var _material_uuid: Observed<SMUUID?> = Observed(null)
    open var material_uuid: SMUUID?
        get() = _material_uuid.wrappedValue.sref({ this.material_uuid = it })
        set(newValue) {
            _material_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("material_uuid", material_uuid)
            }
        }
    var _activity_was_scheduled: Observed<Boolean> = Observed(false)
    open var activity_was_scheduled: Boolean
        get() = _activity_was_scheduled.wrappedValue
        set(newValue) {
            _activity_was_scheduled.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("activity_was_scheduled", activity_was_scheduled)
            }
        }
    var _activity_was_recorded: Observed<Boolean> = Observed(false)
    open var activity_was_recorded: Boolean
        get() = _activity_was_recorded.wrappedValue
        set(newValue) {
            _activity_was_recorded.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("activity_was_recorded", activity_was_recorded)
            }
        }
    var _activity_was_automated: Observed<Boolean> = Observed(false)
    open var activity_was_automated: Boolean
        get() = _activity_was_automated.wrappedValue
        set(newValue) {
            _activity_was_automated.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("activity_was_automated", activity_was_automated)
            }
        }
    var _end_date: Observed<Date?> = Observed(null)
    open var end_date: Date?
        get() = _end_date.wrappedValue.sref({ this.end_date = it })
        set(newValue) {
            _end_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("end_date", end_date)
            }
        }
    /**
     * This is stored as a Double and declared as a Float schema field; didLoadData fills it from
     * the row's floatValue.
     */
    var _travel_time_in_seconds: Observed<Double> = Observed(0.0)
    open var travel_time_in_seconds: Double
        get() = _travel_time_in_seconds.wrappedValue
        set(newValue) {
            _travel_time_in_seconds.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("travel_time_in_seconds", travel_time_in_seconds)
            }
        }
    var _travel_distance_in_meters: Observed<Double> = Observed(0.0)
    open var travel_distance_in_meters: Double
        get() = _travel_distance_in_meters.wrappedValue
        set(newValue) {
            _travel_distance_in_meters.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("travel_distance_in_meters", travel_distance_in_meters)
            }
        }
    var _has_been_opened: Observed<Boolean> = Observed(false)
    open var has_been_opened: Boolean
        get() = _has_been_opened.wrappedValue
        set(newValue) {
            _has_been_opened.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("has_been_opened", has_been_opened)
            }
        }
    var _has_been_opened_timestamp: Observed<Date?> = Observed(null)
    open var has_been_opened_timestamp: Date?
        get() = _has_been_opened_timestamp.wrappedValue.sref({ this.has_been_opened_timestamp = it })
        set(newValue) {
            _has_been_opened_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("has_been_opened_timestamp", has_been_opened_timestamp)
            }
        }
    var _allocated_timestamp: Observed<Date?> = Observed(null)
    open var allocated_timestamp: Date?
        get() = _allocated_timestamp.wrappedValue.sref({ this.allocated_timestamp = it })
        set(newValue) {
            _allocated_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("allocated_timestamp", allocated_timestamp)
            }
        }
    var _allocated_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var allocated_by_staff_uuid: SMUUID?
        get() = _allocated_by_staff_uuid.wrappedValue.sref({ this.allocated_by_staff_uuid = it })
        set(newValue) {
            _allocated_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("allocated_by_staff_uuid", allocated_by_staff_uuid)
            }
        }

    /**
     * These are the column names that every setField overload accepts. The list holds the same 20
     * names that provideSchemaFields appends, so a new column must be added both here and there,
     * or its writes are logged and dropped.
     */
    private val arrValidFieldNames = arrayOf("uuid","active","create_by_staff_uuid","create_date","edit_by_staff_uuid",
                                             "edit_date","staff_uuid","start_date","job_uuid","material_uuid",
                                             "activity_was_scheduled","activity_was_recorded","activity_was_automated",
                                             "end_date","travel_time_in_seconds","travel_distance_in_meters",
                                             "has_been_opened", "has_been_opened_timestamp","allocated_timestamp",
                                             "allocated_by_staff_uuid")

    /**
     * This flag is true only inside the init block. Because it is a plain field, it is not reset
     * around didLoadData, so the assignments there also reach setField.
     */
    private var suppresssideeffects = false


    /**
     * Each overload checks the name against arrValidFieldNames, logs it through DLog and returns
     * without error when it is unknown, and passes a known name to the base class unchanged.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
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
     * The uuid-typed properties reach this overload; their null values are forwarded as they are.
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

    /**
     * The date properties reach this overload, including null when a timestamp column was empty or
     * all zeros.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }

        super.setField(strFieldName, dateFieldValue)
    }


    /**
     * This rebuilds every property from dictData. UUID text that is null or "" becomes null. An
     * integer flag is true only when it is above zero, so 1 or 5 give true and 0, -1 or a missing
     * value give false. Timestamp text that is null, "" or the all-zero value becomes null; any
     * other text is parsed with KJSONCompatibleDateTimeFormatKey. A missing float becomes 0.0.
     */
    override fun didLoadData() {
        val uuidText = dictData["uuid"]?.textValue
        // An empty uuid string is treated like a missing one, so a record loaded this way has a
        // null uuid.
        if (uuidText != null && uuidText != "") {
            this.uuid = SMUUID(uuidText)
        } else {
            this.uuid = null
        }

        // The flag is read as integerValue, so a column stored as text instead of an integer gives
        // null here and therefore false.
        val activeValue = dictData["active"]?.integerValue
        if (activeValue != null && activeValue  > 0) {
            active = true
        } else {
            active = false
        }

        val createByStaffUuidText = dictData["create_by_staff_uuid"]?.textValue
        if (createByStaffUuidText != null && createByStaffUuidText != "") {
            this.create_by_staff_uuid = SMUUID(createByStaffUuidText)
        } else {
            this.create_by_staff_uuid = null
        }

        val createDateText = dictData["create_date"]?.textValue
        // Text that does not match the format makes the formatter return nil, so create_date ends
        // up null instead of throwing.
        if (createDateText != null && createDateText != "" && createDateText != "0000-00-00 00:00:00") {
            // A new formatter is built for each timestamp column on every load; all of them use
            // the same format key, so rows are parsed the same way for every date column.
            val createDateDF = DateFormatter()
            createDateDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.create_date = createDateDF.date(createDateText)
        } else {
            this.create_date = null
        }

        val editByStaffUuidText = dictData["edit_by_staff_uuid"]?.textValue
        if (editByStaffUuidText != null && editByStaffUuidText != "") {
            this.edit_by_staff_uuid = SMUUID(editByStaffUuidText)
        } else {
            this.edit_by_staff_uuid = null
        }

        val editDateText = dictData["edit_date"]?.textValue
        if (editDateText != null && editDateText != "" && editDateText != "0000-00-00 00:00:00") {
            val editDateDF = DateFormatter()
            editDateDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.edit_date = editDateDF.date(editDateText)
        } else {
            this.edit_date = null
        }

        val staffUuidText = dictData["staff_uuid"]?.textValue
        if (staffUuidText != null && staffUuidText != "") {
            this.staff_uuid = SMUUID(staffUuidText)
        } else {
            this.staff_uuid = null
        }

        val startDateText = dictData["start_date"]?.textValue
        if (startDateText != null && startDateText != "" && startDateText != "0000-00-00 00:00:00") {
            val startDateDF = DateFormatter()
            startDateDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.start_date = startDateDF.date(startDateText)
        } else {
            this.start_date = null
        }

        val jobUuidText = dictData["job_uuid"]?.textValue
        if (jobUuidText != null && jobUuidText != "") {
            this.job_uuid = SMUUID(jobUuidText)
        } else {
            this.job_uuid = null
        }

        val materialUuidText = dictData["material_uuid"]?.textValue
        if (materialUuidText != null && materialUuidText != "") {
            this.material_uuid = SMUUID(materialUuidText)
        } else {
            this.material_uuid = null
        }

        // The three activity_was_* flags are decoded independently, so a row may mark any
        // combination of scheduled, recorded and automated as true.
        val activityWasScheduledValue = dictData["activity_was_scheduled"]?.integerValue
        if (activityWasScheduledValue != null && activityWasScheduledValue  > 0) {
            activity_was_scheduled = true
        } else {
            activity_was_scheduled = false
        }

        val activityWasRecordedValue = dictData["activity_was_recorded"]?.integerValue
        if (activityWasRecordedValue != null && activityWasRecordedValue  > 0) {
            activity_was_recorded = true
        } else {
            activity_was_recorded = false
        }

        val activityWasAutomatedValue = dictData["activity_was_automated"]?.integerValue
        if (activityWasAutomatedValue != null && activityWasAutomatedValue  > 0) {
            activity_was_automated = true
        } else {
            activity_was_automated = false
        }

        val endDateText = dictData["end_date"]?.textValue
        if (endDateText != null && endDateText != "" && endDateText != "0000-00-00 00:00:00") {
            val endDateDF = DateFormatter()
            endDateDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.end_date = endDateDF.date(endDateText)
        } else {
            this.end_date = null
        }

        // A stored value of 0 and a missing column both give 0.0, so the property alone cannot
        // tell them apart.
        val travelTimeInSeconds = dictData["travel_time_in_seconds"]?.floatValue
        if (travelTimeInSeconds != null) {
            travel_time_in_seconds = Double(travelTimeInSeconds)
        } else {
            travel_time_in_seconds = 0.0
        }

        val travelDistanceInMeters = dictData["travel_distance_in_meters"]?.floatValue
        if (travelDistanceInMeters != null) {
            travel_distance_in_meters = Double(travelDistanceInMeters)
        } else {
            travel_distance_in_meters = 0.0
        }

        // has_been_opened and has_been_opened_timestamp are read separately, so nothing here keeps
        // the flag and the timestamp consistent; true with a null timestamp can occur.
        val hasBeenOpenedValue = dictData["has_been_opened"]?.integerValue
        if (hasBeenOpenedValue != null && hasBeenOpenedValue  > 0) {
            has_been_opened = true
        } else {
            has_been_opened = false
        }

        val hasBeenOpenedTimestampText = dictData["has_been_opened_timestamp"]?.textValue
        if (hasBeenOpenedTimestampText != null && hasBeenOpenedTimestampText != "" && hasBeenOpenedTimestampText != "0000-00-00 00:00:00") {
            val hasBeenOpenedTimestampDF = DateFormatter()
            hasBeenOpenedTimestampDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.has_been_opened_timestamp = hasBeenOpenedTimestampDF.date(hasBeenOpenedTimestampText)
        } else {
            this.has_been_opened_timestamp = null
        }

        // The allocated_timestamp column goes through the same null, empty and all-zero checks as
        // the other timestamps before it is parsed.
        val allocateTimestampText = dictData["allocated_timestamp"]?.textValue
        if (allocateTimestampText != null && allocateTimestampText != "" && allocateTimestampText != "0000-00-00 00:00:00") {
            val allocateTimestampDF = DateFormatter()
            allocateTimestampDF.dateFormat = KJSONCompatibleDateTimeFormatKey
            this.allocated_timestamp = allocateTimestampDF.date(allocateTimestampText)
        } else {
            this.allocated_timestamp = null
        }

        val allocateByStaffUuidText = dictData["allocated_by_staff_uuid"]?.textValue
        if (allocateByStaffUuidText != null && allocateByStaffUuidText != "") {
            this.allocated_by_staff_uuid = SMUUID(allocateByStaffUuidText)
        } else {
            this.allocated_by_staff_uuid = null
        }

    }


    /**
     * The base class fields come first, and this table's 20 columns follow in the order of
     * arrValidFieldNames. Each type here must match how didLoadData reads the column: UUID and
     * Timestamp are read as text, Bool as an integer, and Float as floatValue.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        var ret = super.provideSchemaFields()
        ret.append(DTMSchemaField("uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("active",DTMSchemaFieldType.Bool))
        ret.append(DTMSchemaField("create_by_staff_uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("create_date",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("edit_by_staff_uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("edit_date",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("staff_uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("start_date",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("job_uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("material_uuid",DTMSchemaFieldType.UUID))
        ret.append(DTMSchemaField("activity_was_scheduled",DTMSchemaFieldType.Bool))
        ret.append(DTMSchemaField("activity_was_recorded",DTMSchemaFieldType.Bool))
        ret.append(DTMSchemaField("activity_was_automated",DTMSchemaFieldType.Bool))
        ret.append(DTMSchemaField("end_date",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("travel_time_in_seconds",DTMSchemaFieldType.Float))
        ret.append(DTMSchemaField("travel_distance_in_meters",DTMSchemaFieldType.Float))
        ret.append(DTMSchemaField("has_been_opened",DTMSchemaFieldType.Bool))
        ret.append(DTMSchemaField("has_been_opened_timestamp",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("allocated_timestamp",DTMSchemaFieldType.Timestamp))
        ret.append(DTMSchemaField("allocated_by_staff_uuid",DTMSchemaFieldType.UUID))
        return ret.sref()
    }

    /**
     * The indexes start from an empty array instead of the base class's indexes. Each one names
     * "job_activity" directly, so it must be kept in step with tableName in the init block. Only
     * idx_uuid passes true as the last argument; idx_active and idx_job_uuid pass false.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var ret = arrayOf<DTMSchemaIndex>()
        ret.append(DTMSchemaIndex("idx_uuid", "job_activity", arrayOf("uuid"), true))
        ret.append(DTMSchemaIndex("idx_active", "job_activity", arrayOf("active"), false))
        ret.append(DTMSchemaIndex("idx_job_uuid", "job_activity", arrayOf("job_uuid"), false))
        return ret.sref()
    }


    /**
     * Kotlin runs this block after the property initializers above it, so arrValidFieldNames and
     * suppresssideeffects already exist when it runs. The finally block clears the flag even if an
     * assignment throws, so later setters still reach setField.
     */
    init {
        // Setting the table and class names must not trigger setField side effects
        suppresssideeffects = true
        try {
            tableName = "job_activity"
            className = "JobActivity"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * The companion object extends this class and overrides both methods, so for JobActivity these
     * forwarding bodies are reached only through a subclass companion that does not override them.
     * recordSearch supplies null defaults so that callers can omit any filter, sort, paging or
     * context argument.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): JobActivity {
            return JobActivity.fromDBRow(data)
        }

        /**
         * With every argument left null, the search applies no filter, sort order, limit or offset
         * of its own and passes the nulls to privateRecordSearch.
         */
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<JobActivity> {
            return JobActivity.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
        }

    }

}
