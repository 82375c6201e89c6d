/*
 * Category is a database record for the "category" table, holding eight columns (uuid, active,
 * staff and date stamps, name, colour) as observable properties. Each property setter updates its
 * Observed backing value and then forwards the new value to the matching setField overload. Those
 * overloads accept only the names in arrValidFieldNames before delegating to
 * DatabaseTransactionManagement. When rows are read, the companion's recordSearch fetches raw
 * rows, fromDBRow wraps each in a Category, and didLoadData converts the SQL values back into
 * typed properties. provideSchemaFields and provideSchemaIndexes describe the same columns and two
 * indexes to the base class.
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
 * Every property below follows the same pattern: the getter reads the Observed wrapper so
 * observers see the access, and the setter writes the wrapper first and then calls setField. The
 * setField call is skipped while suppresssideeffects is true.
 */
open class Category: DatabaseTransactionManagement, Observable {
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                this.setField("uuid", uuid)
            }
        }
    /**
     * Backing store for uuid, starting as null. The constructor's uuid argument goes to the
     * superclass and is not copied here, so this stays null until something assigns uuid.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)

    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("active", active)
            }
        }
    /**
     * Defaults to false, which matches what didLoadData assigns when the column is missing.
     */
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

    open var name: String
        get() = _name.wrappedValue
        set(newValue) {
            _name.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("name", name)
            }
        }
    /**
     * Empty string is the default, and it is also what didLoadData assigns when the "name" column
     * is absent or not text.
     */
    var _name: Observed<String> = Observed("")

    open var colour: String
        get() = _colour.wrappedValue
        set(newValue) {
            _colour.wrappedValue = newValue
            if (!suppresssideeffects) {
                this.setField("colour", colour)
            }
        }
    var _colour: Observed<String> = Observed("")

    /**
     * Lists the same eight column names that provideSchemaFields registers. Every setField
     * overload drops, and only logs, any name not in this list, so a new column must be added here
     * as well as in the schema.
     */
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "name", "colour")

    /**
     * The initializer runs before the constructor body, so property initialisation cannot trigger
     * setField. It is cleared in the constructor's finally block.
     */
    private var suppresssideeffects: Boolean = true // suppresses setField side effects while the properties are set up in the constructor

    constructor(uuid: SMUUID? = null): super(uuid) {
        try {
            tableName = "category"
            className = "Category"
        } finally {
            // The finally block makes sure setters write through even if setting tableName or
            // className throws.
            suppresssideeffects = false
        }
    }

    /**
     * The six overloads share one guard and differ only in value type. Kotlin picks the overload
     * from the static type of the argument, so the name setter reaches the String version and the
     * uuid setter reaches the SMUUID? version.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, strFieldValue)
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, intFieldValue)
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fltFieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!this.arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName, dateFieldValue)
    }

    /**
     * Converts dictData's SQLValue entries into typed properties. The assignments go through the
     * public setters, so with suppression off each one also calls setField with the converted
     * value.
     */
    internal override fun didLoadData() {
        val inUUID = dictData["uuid"]?.textValue
        // An empty text uuid is treated the same as a missing one and stored as null rather than
        // wrapped in an SMUUID.
        if (inUUID != null && inUUID != "") {
            uuid = SMUUID(inUUID)
        } else {
            uuid = null
        }

        val inBool = dictData["active"]?.integerValue
        // Any positive integer counts as true: 1 or 5 gives true, while 0, a negative value or a
        // missing column gives false.
        if (inBool != null && inBool > 0) {
            active = true
        } else {
            active = false
        }

        val inCreateByUUID = dictData["create_by_staff_uuid"]?.textValue
        if (inCreateByUUID != null && inCreateByUUID != "") {
            create_by_staff_uuid = SMUUID(inCreateByUUID)
        } else {
            create_by_staff_uuid = null
        }

        val createDate = dictData["create_date"]?.textValue
        // Missing, empty or all-zero timestamp strings become null instead of being handed to the
        // formatter.
        if (createDate != null && createDate != "" && createDate != "0000-00-00 00:00:00") {
            val formatter: DateFormatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            create_date = formatter.date(createDate)
        } else {
            create_date = null
        }

        val inEditByUUID = dictData["edit_by_staff_uuid"]?.textValue
        if (inEditByUUID != null && inEditByUUID != "") {
            edit_by_staff_uuid = SMUUID(inEditByUUID)
        } else {
            edit_by_staff_uuid = null
        }

        val editDate = dictData["edit_date"]?.textValue
        if (editDate != null && editDate != "" && editDate != "0000-00-00 00:00:00") {
            val formatter: DateFormatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            edit_date = formatter.date(editDate)
        } else {
            edit_date = null
        }

        name = dictData["name"]?.textValue ?: ""

        colour = dictData["colour"]?.textValue ?: ""
    }

    internal override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Starts from the parent's field list and appends this table's columns.
        var retval = super.provideSchemaFields()
        retval.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        retval.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        retval.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        retval.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        retval.append(DTMSchemaField("name", DTMSchemaFieldType.String))
        retval.append(DTMSchemaField("colour", DTMSchemaFieldType.String))
        return retval.sref()
    }

    internal override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        // Unlike provideSchemaFields, this starts from an empty array and does not include any
        // parent indexes. The final argument is true only for the uuid index.
        var retval: Array<DTMSchemaIndex> = arrayOf()
        retval.append(DTMSchemaIndex("idx_uuid", "category", arrayOf("uuid"), true))
        retval.append(DTMSchemaIndex("idx_active", "category", arrayOf("active"), false))
        return retval.sref()
    }

    companion object: CompanionClass() {
        /**
         * Fails with invalidUUID when the row has no text uuid. Otherwise it builds the object
         * around that uuid, attaches the raw row and calls loadFromRow to fill the properties.
         */
        internal override fun fromDBRow(data: Dictionary<String, SQLValue>): Category {
            val inUUID = data["uuid"]?.textValue
            if (inUUID == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val retval: Category = Category(SMUUID(inUUID))
            retval.dictData = data
            retval.loadFromRow() // Sync struct fields with object properties
            return retval
        }

        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Category> {
            // A throwaway Category() is built only to read its tableName ("category"). Each
            // matching row then goes through fromDBRow.
            return DatabaseTransactionManagement.privateRecordSearch(Category().tableName, objectFilter, sortOrder, limit, offset, sqlContext)
                .compactMap { row -> Category.fromDBRow(row) }
                .sref()
        }

        override fun getCategoryUUID(name: String): SMUUID? {
            val filter: ObjectFilter = ObjectFilter()
            filter.setFieldFilter("name", name)

            // Filters on an exact name match and keeps only the first returned row. The result is
            // null when no category has that name.
            val category: Category? = Category.recordSearch(filter).first
            return category?.getUUID()
        }
    }

    /**
     * Declares the default arguments that callers such as getCategoryUUID rely on. Each method
     * forwards to the companion object's override, so calls on the base type reach Category's
     * implementations.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Category = Category.fromDBRow(data)

        open fun getCategoryUUID(name: String): SMUUID? = Category.getCategoryUUID(name)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Category> = Category.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }
}
