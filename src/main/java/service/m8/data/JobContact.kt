/*
 * Maps rows of the job_contact table to observable JobContact objects and back. The companion's
 * recordSearch fetches raw rows through DatabaseTransactionManagement.privateRecordSearch and
 * turns each into an object with fromDBRow, which stores the row in dictData and then calls
 * loadFromRow; didLoadData converts each column into a typed property. Each property keeps its
 * value in an Observed wrapper and, unless suppresssideeffects is set, passes it to the matching
 * setField overload, which drops any name absent from arrValidFieldNames. provideSchemaFields and
 * provideSchemaIndexes describe the same columns, so the column lists in the whitelist,
 * didLoadData and the schema have to stay in step.
 */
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

open class JobContact: DatabaseTransactionManagement, Observable {
    companion object: CompanionClass() {
        /**
         * A row without a text uuid column cannot become an object and throws invalidUUID.
         * Otherwise the object is built with that uuid, given the whole row as dictData, and
         * loadFromRow is called on it. An empty uuid string is still non-null here, so it is
         * passed to SMUUID rather than rejected.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): JobContact {
            val uuid = data["uuid"]?.textValue
            if (uuid != null) {
                val new_object: JobContact = JobContact(uuid = SMUUID(uuid))
                new_object.dictData = data;
                new_object.loadFromRow()
                return new_object;
            } else {
                throw DatabaseTransactionManagementError.invalidUUID;
            }
        }
        
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<JobContact> {
            // A throwaway JobContact is built only to read its tableName, which the constructor
            // sets to job_contact. Every returned row is then converted by fromDBRow. The filter,
            // sort, limit, offset and context arguments pass through unchanged.
            return DatabaseTransactionManagement.privateRecordSearch(JobContact().tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap { data_in ->
                fromDBRow(data_in)
            }.sref();
        }
    }
    
    /**
     * Both methods forward to JobContact's companion object, whose overrides do the actual work. A
     * caller holding only a CompanionClass reference therefore reaches the same code.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass {
        constructor() {
        }

        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): JobContact {
            return JobContact.fromDBRow(data = data)
        }

        /**
         * All parameters default to null, so recordSearch() with no arguments passes nulls for
         * filter, sort, limit, offset and context.
         */
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<JobContact> {
            return JobContact.recordSearch(objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext)
        }
    }

    /**
     * Whitelist checked by every setField overload below. It holds the same fourteen columns, in
     * the same order, as provideSchemaFields, so a column added to one needs adding to the other.
     */
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "job_uuid", "phone", "mobile", "email", "last", "type", "first", "is_primary_contact");

    // Set while constructing so property setters do not write fields back
    private var suppresssideeffects = false
    
    /**
     * The getter passes sref a closure that assigns back through this setter. The setter stores
     * the value in the Observed wrapper first and then, unless suppresssideeffects is set, hands
     * the stored value to setField. Every other column property below follows this same pattern.
     */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "uuid", fieldValue = uuid);
            }
        }
    /**
     * Backing store for the property above, which only reads and writes its wrappedValue.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "active", fieldValue = active);
            }
        }
    var _active: Observed<Boolean> = Observed(false)
    
    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "create_by_staff_uuid", fieldValue = create_by_staff_uuid);
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                // Dates go to the dateFieldValue overload of setField. The UUID and Boolean
                // columns use fieldValue, and the text columns use strFieldValue.
                setField(strFieldName = "create_date", dateFieldValue = create_date);
            }
        }
    var _create_date: Observed<Date?> = Observed(null)
    
    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "edit_by_staff_uuid", fieldValue = edit_by_staff_uuid);
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "edit_date", dateFieldValue = edit_date);
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)
    
    open var job_uuid: SMUUID?
        get() = _job_uuid.wrappedValue.sref({ this.job_uuid = it })
        set(newValue) {
            _job_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "job_uuid", fieldValue = job_uuid);
            }
        }
    var _job_uuid: Observed<SMUUID?> = Observed(null)
    
	/**
	 * The lookup runs again on every read. A filter on the Job uuid column is built from job_uuid,
	 * and the first match of Job.recordSearch is returned, or null when nothing matches. A null
	 * job_uuid does not short-circuit; the filter gets an empty string instead.
	 */
	open val job: Job?
		get() {
			var filter: ObjectFilter = ObjectFilter()
			filter.setFieldFilter("uuid", job_uuid?.toStringValue() ?: "")
			return Job.recordSearch(objectFilter = filter).first;
		}
    
    open var phone: String
        get() = _phone.wrappedValue
        set(newValue) {
            _phone.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "phone", strFieldValue = phone);
            }
        }
    var _phone: Observed<String> = Observed("")
    
    open var mobile: String
        get() = _mobile.wrappedValue
        set(newValue) {
            _mobile.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "mobile", strFieldValue = mobile);
            }
        }
    var _mobile: Observed<String> = Observed("")
    
    open var email: String
        get() = _email.wrappedValue
        set(newValue) {
            _email.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "email", strFieldValue = email);
            }
        }
    var _email: Observed<String> = Observed("")
    
    open var last: String
        get() = _last.wrappedValue
        set(newValue) {
            _last.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "last", strFieldValue = last);
            }
        }
    var _last: Observed<String> = Observed("")
    
    open var type: String
        get() = _type.wrappedValue
        set(newValue) {
            _type.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "type", strFieldValue = type);
            }
        }
    var _type: Observed<String> = Observed("")
    
    /**
     * Case-sensitive mapping of the stored type code to a label: JOB gives Job Contact and BILLING
     * gives Billing Contact. Any other value, such as job or an empty string, is returned
     * unchanged.
     */
    open val contactType: String
        get() {
            if (type == "JOB") {
                return "Job Contact";
            } else if (type == "BILLING") {
                return "Billing Contact";
            } else {
                return type;
            }
        }
    
    open var first: String
        get() = _first.wrappedValue
        set(newValue) {
            _first.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "first", strFieldValue = first);
            }
        }
    var _first: Observed<String> = Observed("")
    
    open var is_primary_contact: Boolean
        get() = _is_primary_contact.wrappedValue
        set(newValue) {
            _is_primary_contact.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "is_primary_contact", fieldValue = is_primary_contact);
            }
        }
    var _is_primary_contact: Observed<Boolean> = Observed(false)
    
    /**
     * The base constructor receives the uuid first. Only after that is the flag raised while
     * tableName and className are set. The finally block lowers it again even if one of those
     * assignments throws, so later property writes still reach setField.
     */
    constructor(uuid: SMUUID? = null): super(uuid) {
        suppresssideeffects = true;
        try {
            tableName = "job_contact";
            className = "JobContact";
        } finally {
            suppresssideeffects = false;
        }
    }

    /**
     * Guard shared by all six overloads. A name not in arrValidFieldNames, such as notes, is
     * logged with DLog and ignored, so the base class never sees it. Valid names are passed on
     * unchanged.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, strFieldValue = strFieldValue);
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, intFieldValue = intFieldValue);
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, fltFieldValue = fltFieldValue);
    }

    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, fieldValue = fieldValue);
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, fieldValue = fieldValue);
    }

    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName);
            return;
        }
        super.setField(strFieldName = strFieldName, dateFieldValue = dateFieldValue);
    }

    /**
     * Turns the raw row in dictData into typed values. suppresssideeffects is not raised here, so
     * each assignment below also runs setField for its column. Missing values never throw. UUID
     * columns become null when absent or empty; for example, a job_uuid of empty text gives a null
     * job_uuid.
     */
    override fun didLoadData() {
        val tmp_uuid = dictData["uuid"]?.textValue
        uuid = if (tmp_uuid != null) {
            if (tmp_uuid != "") {
                SMUUID(tmp_uuid)
            } else {
                null
            }
        } else {
            null
        }
        // Stored as a number (1, 0); any positive value means true
        val tmp_active = dictData["active"]?.integerValue
        // Example: 1 gives true, while 0, -1 or a missing column gives false.
        active = if (tmp_active != null) {
            if (tmp_active > 0) {
                true
            } else {
                false
            }
        } else {
            false
        }
        val tmp_create_by_staff_uuid = dictData["create_by_staff_uuid"]?.textValue
        create_by_staff_uuid = if (tmp_create_by_staff_uuid != null) {
            if (tmp_create_by_staff_uuid != "") {
                SMUUID(tmp_create_by_staff_uuid)
            } else {
                null
            }
        } else {
            null
        }
        val tmp_create_date = dictData["create_date"]?.textValue
        // Empty text and the all-zero timestamp text both map to null. Any other text is parsed
        // with a fresh DateFormatter using KJSONCompatibleDateTimeFormatKey. DateFormatter.date
        // gives null when the text does not fit that format, so a malformed date also ends up null
        // rather than failing.
        create_date = if (tmp_create_date != null) {
            if (tmp_create_date != "" && tmp_create_date != "0000-00-00 00:00:00") {
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                formatter.date(tmp_create_date)
            } else {
                null
            }
        } else {
            null
        }
        val tmp_edit_by_staff_uuid = dictData["edit_by_staff_uuid"]?.textValue
        edit_by_staff_uuid = if (tmp_edit_by_staff_uuid != null) {
            if (tmp_edit_by_staff_uuid != "") {
                SMUUID(tmp_edit_by_staff_uuid)
            } else {
                null
            }
        } else {
            null
        }
        val tmp_edit_date = dictData["edit_date"]?.textValue
        // Same rules as create_date: empty or all-zero text gives null, and anything else is
        // parsed with the same format.
        edit_date = if (tmp_edit_date != null) {
            if (tmp_edit_date != "" && tmp_edit_date != "0000-00-00 00:00:00") {
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                formatter.date(tmp_edit_date)
            } else {
                null
            }
        } else {
            null
        }
        val tmp_job_uuid = dictData["job_uuid"]?.textValue
        job_uuid = if (tmp_job_uuid != null) {
            if (tmp_job_uuid != "") {
                SMUUID(tmp_job_uuid)
            } else {
                null
            }
        } else {
            null
        }
		// Text columns fall back to an empty string when missing, so these properties never hold
		// null.
		phone = dictData["phone"]?.textValue ?: "";
		mobile = dictData["mobile"]?.textValue ?: "";
		email = dictData["email"]?.textValue ?: "";
		last = dictData["last"]?.textValue ?: "";
		type = dictData["type"]?.textValue ?: "";
		first = dictData["first"]?.textValue ?: "";
		
        // Stored as a number (1, 0); any positive value means true
        val tmp_is_primary_contact = dictData["is_primary_contact"]?.integerValue
        // Same integer rule as active: only values above zero count as true.
        is_primary_contact = if (tmp_is_primary_contact != null) {
            if (tmp_is_primary_contact > 0) {
                true
            } else {
                false
            }
        } else {
            false
        }
		
    }

    /**
     This function exists to ensure that we have a schema for this object.
     */
    
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Starts from the base class's fields and appends this table's fourteen columns. The types
        // line up with the conversions in didLoadData: UUID for the four uuid columns, Timestamp
        // for the two dates, Bool for the two integer flags, and String for the six text columns.
        val arrMySchema: Array<DTMSchemaField> = super.provideSchemaFields();
        arrMySchema.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID));
        arrMySchema.append(DTMSchemaField("active", DTMSchemaFieldType.Bool));
        arrMySchema.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID));
        arrMySchema.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp));
        arrMySchema.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID));
        arrMySchema.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp));
        arrMySchema.append(DTMSchemaField("job_uuid", DTMSchemaFieldType.UUID));
        arrMySchema.append(DTMSchemaField("phone", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("mobile", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("email", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("last", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("type", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("first", DTMSchemaFieldType.String));
        arrMySchema.append(DTMSchemaField("is_primary_contact", DTMSchemaFieldType.Bool));
        return arrMySchema.sref();
    }
    
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        // Built from an empty array rather than from a base-class list, unlike
        // provideSchemaFields. It declares three single-column indexes on job_contact, covering
        // uuid, active and job_uuid. The last argument is true only for idx_uuid. The table name
        // is written out here as well as in the constructor, so renaming the table means changing
        // both places.
        val arrMyIndexes: Array<DTMSchemaIndex> = arrayOf();
        arrMyIndexes.append(DTMSchemaIndex("idx_uuid", "job_contact", arrayOf("uuid"), true));
        arrMyIndexes.append(DTMSchemaIndex("idx_active", "job_contact", arrayOf("active"), false));
        arrMyIndexes.append(DTMSchemaIndex("idx_job_uuid", "job_contact", arrayOf("job_uuid"), false));
        return arrMyIndexes.sref();
    }
}
