/*
 * Defines a stored note record whose twelve properties each keep their value in an Observed box
 * and, unless suppresssideeffects is set, pass the new value to the matching setField overload.
 * The setField overloads drop any field name missing from arrValidFieldNames and hand the rest to
 * the base class. The companion builds notes from database rows: fromDBRow needs a uuid text
 * value, stores the row in dictData and calls loadFromRow, while didLoadData turns dictData
 * entries into typed properties. provideSchemaFields and provideSchemaIndexes describe the columns
 * and indexes of the "note" table. getEventOwner turns the stored flags and staff UUID into a
 * display name.
 */
package service.m8.data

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
import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey

/**
 * A note tied to another object through related_object_uuid and related_object, with flags for
 * follow-up actions and for notes posted by the system.
 */
open class Note : DatabaseTransactionManagement, Observable {

    /* Note Details */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            // The Observed box is updated before setField runs, so the uuid read on the next line
            // is already the new value.
            _uuid.wrappedValue = newValue.sref()
            // The side-effect guard is checked on every write, so one flag governs all twelve
            // setters.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    /**
     * Backing store for uuid; it starts as null until a value is assigned or loaded from a row.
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
     * Starts false, which is also the value didLoadData gives when the row has no integer under
     * "active".
     */
    var _active: Observed<Boolean> = Observed(false)

    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            // Same write pattern as uuid: store in the Observed box, then forward through the
            // SMUUID? overload of setField.
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            // Dates go through the Date? overload of setField, so a null date is forwarded as
            // well.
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

    open var related_object_uuid: SMUUID?
        get() = _related_object_uuid.wrappedValue.sref({ this.related_object_uuid = it })
        set(newValue) {
            _related_object_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("related_object_uuid", related_object_uuid)
            }
        }
    var _related_object_uuid: Observed<SMUUID?> = Observed(null)
    open var note: String
        get() = _note.wrappedValue
        set(newValue) {
            _note.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("note", note)
            }
        }
    /**
     * Non-optional text starts as the empty string, which is also what didLoadData writes when the
     * column is missing.
     */
    var _note: Observed<String> = Observed("")

    open var related_object: String // Which object this note is related too
        get() = _related_object.wrappedValue
        set(newValue) {
            _related_object.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("related_object", related_object)
            }
        }
    /**
     * Holds a free-form name of the linked object's kind, stored beside related_object_uuid.
     */
    var _related_object: Observed<String> = Observed("")

    open var action_completed_by_staff_uuid: SMUUID?
        get() = _action_completed_by_staff_uuid.wrappedValue.sref({ this.action_completed_by_staff_uuid = it })
        set(newValue) {
            _action_completed_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                // Records who completed the action; it is stored apart from action_required and is
                // not checked against it here.
                setField("action_completed_by_staff_uuid", action_completed_by_staff_uuid)
            }
        }
    var _action_completed_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    
    open var action_required: Boolean
        get() = _action_required.wrappedValue
        set(newValue) {
            _action_required.wrappedValue = newValue
            if (!suppresssideeffects) {
                // Booleans use the Boolean overload of setField.
                setField("action_required", action_required)
            }
        }
    var _action_required: Observed<Boolean> = Observed(false)

    open var note_posted_by_system: Boolean
        get() = _note_posted_by_system.wrappedValue
        set(newValue) {
            _note_posted_by_system.wrappedValue = newValue
            if (!suppresssideeffects) {
                // When true, getEventOwner reports "System" instead of looking up a staff name.
                setField("note_posted_by_system", note_posted_by_system)
            }
        }
    var _note_posted_by_system: Observed<Boolean> = Observed(false)

    /* Initialiser */
    constructor(uuid: SMUUID? = null) : super(uuid)

    /**
     * Every setField overload checks names against these twelve entries; a new property must be
     * listed here, or its writes are logged and dropped.
     */
    private val arrValidFieldNames = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "related_object_uuid", "note", "related_object", "action_completed_by_staff_uuid", "action_required", "note_posted_by_system")

    // While set, property setters do not forward their values to setField()
    private var suppresssideeffects = false
    
    /**
     * Runs after the property initialisers above, so the flag and the name list already exist when
     * it starts.
     */
    init {
        suppresssideeffects = true
        try {
            // Set table name and class name from ORM readable values
            tableName = "note"
            className = "Note"
        } finally {
            // Clearing the flag in finally means setters forward again even if an assignment above
            // throws.
            suppresssideeffects = false
        }
    }

    companion object : CompanionClass() {

        /**
         * Builds a Note from one row; the uuid column must exist and hold text.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): Note {
            val uuidText = data["uuid"]?.textValue
            // A row with no uuid key, or whose uuid value has no text form, throws invalidUUID
            // instead of producing a note without an identity.
            if (uuidText == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val note = Note(SMUUID(uuidText))
            // The raw row is kept in dictData so that didLoadData can read each column from it.
            note.dictData = data
            note.loadFromRow()
            return note
        }

        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Note> {
            // A temporary Note() is created only to read the tableName its init block sets
            // ("note"). fromDBRow never returns null, so compactMap keeps every row, and a row
            // that fails the uuid check makes the whole search throw.
            return DatabaseTransactionManagement.privateRecordSearch(Note().tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap { row -> Note.fromDBRow(row) }.sref()
        }
    }

    /**
     * An open companion base whose methods forward to Note's own companion. The search parameters
     * default to null, so recordSearch() can be called with no arguments.
     */
    open class CompanionClass : DatabaseTransactionManagement.CompanionClass() {

        /**
         * Forwards to Note.fromDBRow, so it throws on the same rows.
         */
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Note = Note.fromDBRow(data)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Note> = Note.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }

    override fun setField(strFieldName: String, strFieldValue: String) {

        // The guard is a plain list lookup. For example, setField("title", "x") logs "Skipping
        // Invalid SetField() for title" and never reaches the base class.
        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, strFieldValue)
    }

    /**
     * The property setters in this class never call this Int overload or the Double one below;
     * they use the String, SMUUID?, Boolean and Date? overloads. These two guard direct callers
     * with the same name check.
     */
    override fun setField(strFieldName: String, intFieldValue: Int) {

        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, intFieldValue)
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {

        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, fltFieldValue)
    }

    /**
     * The overload the setters for the four staff and object UUID fields and uuid reach, with null
     * passed through unchanged.
     */
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {

        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {

        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, fieldValue)
    }

    /**
     * Reached by the create_date and edit_date setters.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {

        if ( arrValidFieldNames.contains(strFieldName) == false) {

            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return

        }

        super.setField(strFieldName, dateFieldValue)
    }

    /**
     * Rebuilds every property from dictData. Because suppresssideeffects is false here, each
     * assignment also passes through the setter's setField call.
     */
    override fun didLoadData() {

        // UUID Conversion

        val uuid_value = this.dictData["uuid"]?.textValue

        if (uuid_value != null) {

            // Text UUID columns use the same three-way rule: a missing value or an empty string
            // gives null, and any other text is wrapped in SMUUID.
            if (uuid_value != "") {

                this.uuid = SMUUID(uuid_value)

            } else {

                this.uuid = null
            }

        } else {

            this.uuid = null
        }
        
        // ACTIVE Int64 Conversion
        // Bool Conversion

        if (this.dictData["active"]?.integerValue != null) {

            // The !! cannot fail because the line above has just checked integerValue for null.
            // Any positive value counts as true: 1 or 5 gives true, while 0 or -1 gives false.
            if (this.dictData["active"]?.integerValue!! > 0L) {

                this.active = true

            } else {

                this.active = false
            }

        } else {

            // A missing column, or one whose value has no integer form, reads as false rather than
            // failing.
            this.active = false
        }
        
        // UUID Conversion

        val create_by_staff_uuid_value = this.dictData["create_by_staff_uuid"]?.textValue

        if (create_by_staff_uuid_value != null) {

            if (create_by_staff_uuid_value != "") {

                this.create_by_staff_uuid = SMUUID(create_by_staff_uuid_value)

            } else {

                this.create_by_staff_uuid = null
            }

        } else {

            this.create_by_staff_uuid = null
        }
        
        // CREATE_DATE string Conversion
        // Date Conversion
        
        val create_date_text = this.dictData["create_date"]?.textValue
        
        if (create_date_text != null) {
            
            // Both the empty string and the all-zero timestamp text are treated as "no date"
            // rather than being parsed.
            if (create_date_text != "" && create_date_text != "0000-00-00 00:00:00") {
                
                // A new formatter is set up for each date column, using the shared
                // KJSONCompatibleDateTimeFormatKey pattern.
                val df = DateFormatter()
                df.dateFormat = KJSONCompatibleDateTimeFormatKey
                
                // DateFormatter.date(from:) returns nil for text that does not match the format,
                // so a badly formatted stored date becomes null instead of throwing.
                this.create_date = df.date(from = create_date_text)
                
            } else {
                
                this.create_date = null
            }
            
        } else {
            
            this.create_date = null
        }
        
        // UUID Conversion

        val edit_by_staff_uuid_value = this.dictData["edit_by_staff_uuid"]?.textValue

        if (edit_by_staff_uuid_value != null) {

            if (edit_by_staff_uuid_value != "") {

                this.edit_by_staff_uuid = SMUUID(edit_by_staff_uuid_value)

            } else {

                this.edit_by_staff_uuid = null
            }

        } else {

            this.edit_by_staff_uuid = null
        }
        
        // EDIT_DATE string Conversion
        // Date Conversion
        
        val edit_date_text = this.dictData["edit_date"]?.textValue
        
        if (edit_date_text != null) {
            
            // Uses the same empty and all-zero checks as create_date.
            if (edit_date_text != "" && edit_date_text != "0000-00-00 00:00:00") {
                
                val df = DateFormatter()
                df.dateFormat = KJSONCompatibleDateTimeFormatKey
                
                this.edit_date = df.date(from = edit_date_text)
                
            } else {
                
                this.edit_date = null
            }
            
        } else {
            
            this.edit_date = null
        }
        
        // UUID Conversion

        val related_object_uuid_value = this.dictData["related_object_uuid"]?.textValue

        if (related_object_uuid_value != null) {

            if (related_object_uuid_value != "") {

                this.related_object_uuid = SMUUID(related_object_uuid_value)

            } else {

                this.related_object_uuid = null
            }

        } else {

            this.related_object_uuid = null
        }
        
        // NOTE string Conversion

        if (this.dictData["note"]?.textValue != null) {

            // The null check above means the ?: "" fallback is never taken; a missing note becomes
            // "" through the else branch.
            this.note = this.dictData["note"]?.textValue ?: ""

        } else {

            this.note = ""
        }
        
        // RELATED_OBJECT string Conversion

        if (this.dictData["related_object"]?.textValue != null) {

            // Same as note: text is copied as is, and a missing value becomes the empty string.
            this.related_object = this.dictData["related_object"]?.textValue ?: ""

        } else {

            this.related_object = ""
        }
        
        // UUID Conversion

        val action_completed_by_staff_uuid_value = this.dictData["action_completed_by_staff_uuid"]?.textValue

        if (action_completed_by_staff_uuid_value != null) {

            if (action_completed_by_staff_uuid_value != "") {

                this.action_completed_by_staff_uuid = SMUUID(action_completed_by_staff_uuid_value)

            } else {

                this.action_completed_by_staff_uuid = null
            }

        } else {

            this.action_completed_by_staff_uuid = null
        }
        
        // ACTION_REQUIRED Int64 Conversion
        // Bool Conversion

        if (this.dictData["action_required"]?.integerValue != null) {

            // The same positive-integer rule as active, so 2 gives true and 0 gives false.
            if (this.dictData["action_required"]?.integerValue!! > 0L) {

                this.action_required = true

            } else {

                this.action_required = false
            }

        } else {

            this.action_required = false
        }
        
        // NOTE_POSTED_BY_SYSTEM Int64 Conversion
        // Bool Conversion

        if (this.dictData["note_posted_by_system"]?.integerValue != null) {

            // The same rule again; a missing value leaves the note treated as posted by staff,
            // which affects getEventOwner.
            if (this.dictData["note_posted_by_system"]?.integerValue!! > 0L) {

                this.note_posted_by_system = true

            } else {

                this.note_posted_by_system = false
            }

        } else {

            this.note_posted_by_system = false
        }
        
    }

    /**
     * Starts from the base class's field list and appends this table's twelve columns in the same
     * order as arrValidFieldNames.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField> {

        val arrFields = super.provideSchemaFields()

        arrFields.append(DTMSchemaField(strFieldName = "uuid", fieldType = DTMSchemaFieldType.UUID))
        
        arrFields.append(DTMSchemaField(strFieldName = "active", fieldType = DTMSchemaFieldType.Bool))

        arrFields.append(DTMSchemaField(strFieldName = "create_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        // Dates are declared as Timestamp columns, while didLoadData reads them back as text and
        // parses them with KJSONCompatibleDateTimeFormatKey.
        arrFields.append(DTMSchemaField(strFieldName = "create_date", fieldType = DTMSchemaFieldType.Timestamp))
        
        arrFields.append(DTMSchemaField(strFieldName = "edit_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField(strFieldName = "edit_date", fieldType = DTMSchemaFieldType.Timestamp))

        arrFields.append(DTMSchemaField(strFieldName = "related_object_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField(strFieldName = "note", fieldType = DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField(strFieldName = "related_object", fieldType = DTMSchemaFieldType.String))

        arrFields.append(DTMSchemaField(strFieldName = "action_completed_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        // Bool columns here match didLoadData, which reads these columns through their integer
        // value.
        arrFields.append(DTMSchemaField(strFieldName = "action_required", fieldType = DTMSchemaFieldType.Bool))
        
        arrFields.append(DTMSchemaField(strFieldName = "note_posted_by_system", fieldType = DTMSchemaFieldType.Bool))

        return arrFields.sref()
    }

    override fun provideSchemaIndexes() : Array<DTMSchemaIndex> {
        
        // Unlike provideSchemaFields, this starts from an empty list and does not include anything
        // from super.
        val arrIndex = arrayOf<DTMSchemaIndex>()
        
        // The unique index on uuid means two rows cannot share an identifier. The table name is
        // written out here and must match the "note" set in init.
        arrIndex.append(DTMSchemaIndex(name = "idx_uuid", tableName = "note", arrFields = arrayOf("uuid"), unique = true))
        
        arrIndex.append(DTMSchemaIndex(name = "idx_active", tableName = "note", arrFields = arrayOf("active"), unique = false))

        // Indexes related_object_uuid, the column used to find the notes attached to one object.
        arrIndex.append(DTMSchemaIndex(name = "idx_related_object_uuid", tableName = "note", arrFields = arrayOf("related_object_uuid"), unique = false))
        
        return arrIndex.sref()
        
    }

    /// Retrieves the Staff Member or System who created the Note
    /// - Returns: String - Name of the Staff or "System"
    open fun getEventOwner(): String {
        
        // A system-posted note reports "System" whatever staff UUIDs it holds; otherwise the name
        // is looked up from create_by_staff_uuid, so the creator is reported.
        if (note_posted_by_system) {
            return "System"
        } else {
            // create_by_staff_uuid may be null here; it is passed to the lookup unchanged, and
            // edit_by_staff_uuid is not consulted.
            return Staff.getStaffUniqueNameFromUUID(create_by_staff_uuid)
        }
        
    }

}
