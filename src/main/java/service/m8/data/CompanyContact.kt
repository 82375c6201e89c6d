/*
 * Maps one row of the company_contact table to an observable object and back. Each column has a
 * typed property backed by an Observed wrapper. Assigning a property updates the wrapper and,
 * unless construction is in progress, forwards the value to an overridden setField, which passes
 * only the fourteen listed column names on to the base class. The companion's fromDBRow stores a
 * column-to-SQLValue row in dictData and starts loading, and didLoadData converts each column to
 * its property type. provideSchemaFields and provideSchemaIndexes describe the table to the base
 * class, and recordSearch turns each row of a filtered query into an instance.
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

// Object class for entity cached data + helpers to pull from DB: company_contact

open class CompanyContact(uuid: SMUUID? = null): DatabaseTransactionManagement(uuid = uuid), Observable {

    /**
     * The getter hands out the stored value through sref with a write-back closure, so a change
     * made to the returned value is assigned back through this setter and so reaches setField as
     * well.
     */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // suppresssideeffects is false except inside init, so every assignment after
            // construction calls setField, including those made by didLoadData while loading a
            // row.
            if (!suppresssideeffects) {
                // The setter reads the property back after storing it, so setField receives the
                // value now held in _uuid rather than the raw argument.
                setField(strFieldName = "uuid", fieldValue = uuid)
            }
        }
    /**
     * The Observed wrapper is the storage the observation system watches; null is what uuid reads
     * until a row is loaded or the property is assigned.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)

    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "active", fieldValue = active)
            }
        }
    /**
     * Starts false, the same value didLoadData stores when the column is missing.
     */
    var _active: Observed<Boolean> = Observed(false)

    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "create_by_staff_uuid", fieldValue = create_by_staff_uuid)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                // Date columns go to the dateFieldValue overload; the four UUID columns and the
                // two booleans use the fieldValue overloads, and the six text columns use
                // strFieldValue.
                setField(strFieldName = "create_date", dateFieldValue = create_date)
            }
        }
    var _create_date: Observed<Date?> = Observed(null)

    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "edit_by_staff_uuid", fieldValue = edit_by_staff_uuid)
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "edit_date", dateFieldValue = edit_date)
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)

    open var company_uuid: SMUUID?
        get() = _company_uuid.wrappedValue.sref({ this.company_uuid = it })
        set(newValue) {
            _company_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField(strFieldName = "company_uuid", fieldValue = company_uuid)
            }
        }
    var _company_uuid: Observed<SMUUID?> = Observed(null)

    open var phone: String
        get() = _phone.wrappedValue
        set(newValue) {
            // String values are stored directly, without the sref write-back used by the UUID and
            // Date properties.
            _phone.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "phone", strFieldValue = phone)
            }
        }
    /**
     * Text columns start as an empty string rather than null, and didLoadData also stores an empty
     * string for a missing column, so an unset value and a stored empty value look the same.
     */
    var _phone: Observed<String> = Observed("")

    open var mobile: String
        get() = _mobile.wrappedValue
        set(newValue) {
            _mobile.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "mobile", strFieldValue = mobile)
            }
        }
    var _mobile: Observed<String> = Observed("")

    open var email: String
        get() = _email.wrappedValue
        set(newValue) {
            _email.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "email", strFieldValue = email)
            }
        }
    var _email: Observed<String> = Observed("")

    open var last: String
        get() = _last.wrappedValue
        set(newValue) {
            _last.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "last", strFieldValue = last)
            }
        }
    var _last: Observed<String> = Observed("")

    open var type: String
        get() = _type.wrappedValue
        set(newValue) {
            _type.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "type", strFieldValue = type)
            }
        }
    var _type: Observed<String> = Observed("")

    open var first: String
        get() = _first.wrappedValue
        set(newValue) {
            _first.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "first", strFieldValue = first)
            }
        }
    var _first: Observed<String> = Observed("")

    open var is_primary_contact: Boolean
        get() = _is_primary_contact.wrappedValue
        set(newValue) {
            _is_primary_contact.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField(strFieldName = "is_primary_contact", fieldValue = is_primary_contact)
            }
        }
    var _is_primary_contact: Observed<Boolean> = Observed(false)

    /**
     * The fourteen column names every setField overload accepts; they match the names the property
     * setters pass and the fields listed in provideSchemaFields. A new column must be added here
     * too, or writes from its setter are logged and dropped.
     */
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", 
                                        "company_uuid", "phone", "mobile", "email", "last", "type", 
                                        "first", "is_primary_contact")

    // Suppresses setField side effects while set during construction
    private var suppresssideeffects = false

    /**
     * Raising the flag keeps any setter reached during construction from calling setField; the
     * finally block lowers it again even if an assignment throws, so later setters are not left
     * silenced.
     */
    init {
        suppresssideeffects = true
        try {
            // Perform post-init overrides
            this.tableName = "company_contact"
            // recordSearch reads tableName from a freshly built instance, so it depends on this
            // init having set it.
            this.className = "CompanyContact"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * Each overload guards the base setField with the same membership check: an unknown name is
     * logged through DLog and the call returns without reaching the base class. For example,
     * setField with the name "nickname" only logs.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, strFieldValue = strFieldValue)
    }
    /**
     * No property setter here calls the Int or Double overloads, but they keep the same name check
     * for any other caller.
     */
    override fun setField(strFieldName: String, intFieldValue: Int) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, intFieldValue = intFieldValue)
    }
    override fun setField(strFieldName: String, fltFieldValue: Double) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, fltFieldValue = fltFieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, fieldValue = fieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, fieldValue = fieldValue)
    }
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        // MARK: - Ensure valid setField fieldnames
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for ${strFieldName}")
            return
        }

        super.setField(strFieldName = strFieldName, dateFieldValue = dateFieldValue)
    }

    // MARK: - SQLite Table row loader
    internal override fun didLoadData() {
        
        // MARK: - DATA FIELD: uuid
        this.uuid = if ((this.dictData["uuid"]?.textValue ?: "") != "") {
                        // A missing column or empty text yields null; any other text is handed to
                        // SMUUID unchanged, with no format check at this point.
                        SMUUID(this.dictData["uuid"]?.textValue ?: "") 
                       } else {
                        null
                       }
            
        // MARK: - DATA FIELD: active
        this.active = if (this.dictData["active"]?.integerValue != null) {
                        // Booleans are stored as integers and only a value above zero is true, so
                        // 1 gives true while 0 and -1 give false; a missing integer value gives
                        // false.
                        if (this.dictData["active"]?.integerValue!! > 0L) true else false
                      } else {
                        false
                      }
            
        // MARK: - DATA FIELD: create_by_staff_uuid
        this.create_by_staff_uuid = if ((this.dictData["create_by_staff_uuid"]?.textValue ?: "") != "") {
                        SMUUID(this.dictData["create_by_staff_uuid"]?.textValue ?: "") 
                       } else {
                        null
                       }
            
        // MARK: - DATA FIELD: create_date
        this.create_date = if ((this.dictData["create_date"]?.textValue ?: "") != "" && (this.dictData["create_date"]?.textValue ?: "") != "0000-00-00 00:00:00") {
                        // Both empty text and the all-zero timestamp text count as no date. Any
                        // other text is parsed with the KJSONCompatibleDateTimeFormatKey pattern,
                        // and because formatter.date returns null for text that does not match, a
                        // malformed date also ends up null rather than failing the load.
                        val dtStr = dictData["create_date"]?.textValue ?: ""
                        val formatter = DateFormatter()
                        formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                        formatter.date(from = dtStr)
                      } else {
                        null
                      }
            
        // MARK: - DATA FIELD: edit_by_staff_uuid
        this.edit_by_staff_uuid = if ((this.dictData["edit_by_staff_uuid"]?.textValue ?: "") != "") {
                        SMUUID(this.dictData["edit_by_staff_uuid"]?.textValue ?: "") 
                       } else {
                        null
                       }
            
        // MARK: - DATA FIELD: edit_date
        this.edit_date = if ((this.dictData["edit_date"]?.textValue ?: "") != "" && (this.dictData["edit_date"]?.textValue ?: "") != "0000-00-00 00:00:00") {
                        // Same rule as create_date: empty or all-zero text gives null, and any
                        // other text is parsed with the shared pattern, giving null on a mismatch.
                        val dtStr = dictData["edit_date"]?.textValue ?: ""
                        val formatter = DateFormatter()
                        formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                        formatter.date(from = dtStr)
                      } else {
                        null
                      }
            
        // MARK: - DATA FIELD: company_uuid
        this.company_uuid = if ((this.dictData["company_uuid"]?.textValue ?: "") != "") {
                        SMUUID(this.dictData["company_uuid"]?.textValue ?: "") 
                       } else {
                        null
                       }
            
        // MARK: - DATA FIELD: phone
        this.phone = this.dictData["phone"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: mobile
        this.mobile = this.dictData["mobile"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: email
        this.email = this.dictData["email"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: last
        this.last = this.dictData["last"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: type
        this.type = this.dictData["type"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: first
        this.first = this.dictData["first"]?.textValue ?: ""
            
        // MARK: - DATA FIELD: is_primary_contact
        this.is_primary_contact = if (this.dictData["is_primary_contact"]?.integerValue != null) {
                        // Same integer rule as active: above zero is true, and a missing value is
                        // false.
                        if (this.dictData["is_primary_contact"]?.integerValue!! > 0L) true else false
                      } else {
                        false
                      }
            
    }

    /**
     * Starts from the base class's fields and appends this table's columns in the same order as
     * arrValidFieldNames, each tagged with the kind didLoadData converts it to: UUID, Bool,
     * Timestamp or String.
     */
    internal override fun provideSchemaFields(): Array<DTMSchemaField> {
        var arrOutput = super.provideSchemaFields()
        
        arrOutput.append(DTMSchemaField(strFieldName = "uuid", fieldType = DTMSchemaFieldType.UUID))
        arrOutput.append(DTMSchemaField(strFieldName = "active", fieldType = DTMSchemaFieldType.Bool))
        arrOutput.append(DTMSchemaField(strFieldName = "create_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrOutput.append(DTMSchemaField(strFieldName = "create_date", fieldType = DTMSchemaFieldType.Timestamp))
        arrOutput.append(DTMSchemaField(strFieldName = "edit_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrOutput.append(DTMSchemaField(strFieldName = "edit_date", fieldType = DTMSchemaFieldType.Timestamp))
        arrOutput.append(DTMSchemaField(strFieldName = "company_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrOutput.append(DTMSchemaField(strFieldName = "phone", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "mobile", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "email", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "last", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "type", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "first", fieldType = DTMSchemaFieldType.String))
        arrOutput.append(DTMSchemaField(strFieldName = "is_primary_contact", fieldType = DTMSchemaFieldType.Bool))

        return arrOutput.sref()
    }

    /**
     * Unlike provideSchemaFields, this starts from an empty array instead of the base list, so
     * only these three indexes are declared for the table.
     */
    internal override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var arrOutput = arrayOf<DTMSchemaIndex>()

        // Only uuid is unique, so the index refuses a second row with the same uuid, while many
        // contacts may share a company_uuid or active value.
        arrOutput.append(DTMSchemaIndex(name = "idx_uuid", tableName = "company_contact", arrFields = arrayOf("uuid"), unique = true))
        arrOutput.append(DTMSchemaIndex(name = "idx_active", tableName = "company_contact", arrFields = arrayOf("active"), unique = false))
        arrOutput.append(DTMSchemaIndex(name = "idx_company_uuid", tableName = "company_contact", arrFields = arrayOf("company_uuid"), unique = false))

        return arrOutput.sref()
    }

    /**
     * The companion both inherits from CompanionClass and supplies the real bodies that
     * CompanionClass delegates back to, so calls made through either type run this code.
     */
    companion object: CompanionClass() {
        // MARK: - CREATE NEW INSTANCE FROM A DATABASE ROW
        internal override fun fromDBRow(data: Dictionary<String, SQLValue>): CompanyContact {
            
            // MARK: - Ensure that we have a uuid from query
            val uuidText = data["uuid"]?.textValue
            // Only a null uuid text is rejected; otherwise the uuid is given to the constructor
            // before any other column is loaded.
            if (uuidText != null) {
                // uuid present
                val inst = CompanyContact(uuid = SMUUID(uuidText))
                // The row is stored on the instance first, because didLoadData reads every value
                // out of dictData.
                inst.dictData = data
                inst.loadFromRow()

                return inst
            } else {
                // ERROR - no uuid in db record
                throw DatabaseTransactionManagementError.invalidUUID
            }
        }
        
        // MARK: - Search PUBLIC static function
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<CompanyContact> {
            // A fresh CompanyContact is built only to read its tableName, which init sets to
            // company_contact. Each row becomes an instance through fromDBRow. Since fromDBRow
            // never returns null, compactMap drops no rows, and a row with no uuid text throws out
            // of the whole search rather than being skipped.
            return DatabaseTransactionManagement.privateRecordSearch(strTableName = CompanyContact().tableName, objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext)
                .compactMap { row -> CompanyContact.fromDBRow(data = row) }
                .sref()
        }

    }

    /**
     * Open base for the companion. Its recordSearch declares the null defaults that the
     * companion's override inherits, so calling recordSearch with no arguments passes null for the
     * filter, sort order, limit, offset and context.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        // MARK: - CREATE NEW INSTANCE FROM A DATABASE ROW
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): CompanyContact {
            // Delegates to the companion's implementation, so every CompanionClass instance builds
            // rows the same way.
            return CompanyContact.Companion.fromDBRow(data = data)
        }
        
        // MARK: - Search PUBLIC static function
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<CompanyContact> {
            // Forwards all five arguments unchanged, so the query and the uuid check are the ones
            // the companion performs.
            return CompanyContact.Companion.recordSearch(objectFilter = objectFilter, sortOrder = sortOrder, limit = limit, offset = offset, sqlContext = sqlContext)
        }
    }
}
