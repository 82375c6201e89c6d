/*
 * Maps one row of the "form" table to an observable object and back. Each column has an Observed
 * backing field, and its public setter forwards the new value to the matching typed setField
 * overload. Each overload drops any name that is not in arrValidFieldNames before handing off to
 * the base class. didLoadData fills the properties from dictData. The companion builds objects
 * from rows, searches the table, and builds an authenticated web-view URL for a form. The schema
 * methods describe the columns and indexes that the base class works with.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import service.m8.kit.KPrefPasswordKey
import service.m8.kit.KPrefUsernameKey
import service.m8.kit.KSessionDomainName
import service.m8.kit.KeyValueController
import service.m8.kit.Utility

import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Int
import skip.lib.Tuple2
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.isEmpty
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

/**
 * Each column is kept twice: as an Observed wrapper, so observers see changes, and through
 * setField in the base class.
 */
open class Form : DatabaseTransactionManagement, Observable {

    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // When suppresssideeffects is false, each assignment also goes to setField, and the
            // static type of the value picks the overload: here SMUUID? selects the fieldValue
            // overload.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    var _uuid: Observed<SMUUID?> = Observed(null)

    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                // Boolean selects the fieldValue: Boolean overload, not the Int one.
                setField("active", active)
            }
        }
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

    open var name: String
        get() = _name.wrappedValue
        set(newValue) {
            _name.wrappedValue = newValue
            if (!suppresssideeffects) {
                // String selects the strFieldValue overload.
                setField("name", name)
            }
        }
    var _name: Observed<String> = Observed("")

    open var document_template_uuid: SMUUID?
        get() = _document_template_uuid.wrappedValue.sref({ this.document_template_uuid = it })
        set(newValue) {
            _document_template_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("document_template_uuid", document_template_uuid)
            }
        }
    var _document_template_uuid: Observed<SMUUID?> = Observed(null)

    open var can_be_used_independently: Boolean
        get() = _can_be_used_independently.wrappedValue
        set(newValue) {
            _can_be_used_independently.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("can_be_used_independently", can_be_used_independently)
            }
        }
    var _can_be_used_independently: Observed<Boolean> = Observed(false)

    /**
     * The value is a skip.lib.Int, so the setter reaches the intFieldValue overload; didLoadData
     * converts the stored integer into it with Int(...).
     */
    open var badge_mandatory_state: Int
        get() = _badge_mandatory_state.wrappedValue
        set(newValue) {
            _badge_mandatory_state.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("badge_mandatory_state", badge_mandatory_state)
            }
        }
    var _badge_mandatory_state: Observed<Int> = Observed(0)

    open var badge_name: String
        get() = _badge_name.wrappedValue
        set(newValue) {
            _badge_name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("badge_name", badge_name)
            }
        }
    var _badge_name: Observed<String> = Observed("")

    // Columns accepted by setField; any other name is skipped.
    private val arrValidFieldNames: Array<String> = arrayOf(
        "uuid",
        "active",
        "create_by_staff_uuid",
        "create_date",
        "edit_by_staff_uuid",
        "edit_date",
        "name",
        "document_template_uuid",
        "can_be_used_independently",
        "badge_mandatory_state",
        "badge_name"
    )

    // While set, property setters do not forward their values to setField.
    private var suppresssideeffects: Boolean = false

    /**
     * The flag is cleared in finally, so setters stay muted only while tableName and className are
     * assigned, even if an assignment throws.
     */
    constructor(uuid: SMUUID? = null) : super(uuid) {
        suppresssideeffects = true
        try {
            this.tableName = "form"
            this.className = "Form"
        } finally {
            suppresssideeffects = false
        }
    }
    
    /**
     * All six overloads follow one pattern: they check the name first and then pass the value to
     * the base overload of the same type. For example, setField("foo", "x") logs "Skipping Invalid
     * SetField() for foo" and returns without touching the base class.
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        
        // The check is exact and case-sensitive. A new column must be added here as well as to
        // provideSchemaFields, or its setter writes are silently dropped.
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        
        super.setField(strFieldName=strFieldName, strFieldValue=strFieldValue)
        
        
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
    
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName=strFieldName, intFieldValue=intFieldValue)
        
    }
    
    /**
     * No property in this class has a Double type, so only outside callers reach this overload.
     */
    override fun setField(strFieldName: String, fltFieldValue: Double) {
        
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName=strFieldName, fltFieldValue=fltFieldValue)
        
    }
    
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
 
        super.setField(strFieldName=strFieldName, fieldValue=fieldValue)
        
    }
    
    override fun setField(strFieldName: String, fieldValue: Boolean) {
    
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName=strFieldName, fieldValue=fieldValue)
        
    }
    
    /**
     * Both date properties reach this overload, including when their value is null.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        
        if (this.arrValidFieldNames.contains(strFieldName) == false) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName=strFieldName, dateFieldValue=dateFieldValue)
        
    }
    
    /**
     * suppresssideeffects is false here, so each assignment below also passes the loaded value
     * back through setField. A missing column, or one with a different SQL type, yields the
     * property's default.
     */
    override fun didLoadData() {
        this.uuid = this.dictData["uuid"]?.textValue?.let { if (it.isNotEmpty()) { SMUUID(it) } else { null } }
        
        // Stored booleans are integers: 1 gives true, while 0, a negative number, or a missing
        // column gives false.
        this.active = (this.dictData["active"]?.integerValue?.let { it > 0L } ?: false)
        this.create_by_staff_uuid = this.dictData["create_by_staff_uuid"]?.textValue?.let { if (it.isNotEmpty()) { SMUUID(it) } else { null } }
        
        // An empty string, or the all-zero timestamp text, gives null. Other text is parsed with
        // KJSONCompatibleDateTimeFormatKey, and if the text does not match that format,
        // formatter.date returns nil, so the date is null.
        this.create_date = this.dictData["create_date"]?.textValue?.let { if ((it.isNotEmpty()) && (it != "0000-00-00 00:00:00")) { 
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                val date = formatter.date(from=it)
                date
            } else { null } }
        

        this.edit_by_staff_uuid = this.dictData["edit_by_staff_uuid"]?.textValue?.let { if (it.isNotEmpty()) { SMUUID(it) } else { null } }
        
        this.edit_date = this.dictData["edit_date"]?.textValue?.let { if ((it.isNotEmpty()) && (it != "0000-00-00 00:00:00")) { 
                val formatter = DateFormatter()
                formatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                val date = formatter.date(from=it)
                date
            } else { null } }
        

        
        // Missing or non-text names become an empty string, not null, matching the non-optional
        // property.
        this.name = this.dictData["name"]?.textValue ?: ""
        
        this.document_template_uuid = this.dictData["document_template_uuid"]?.textValue?.let { if (it.isNotEmpty()) { SMUUID(it) } else { null } }
        
        this.can_be_used_independently = (this.dictData["can_be_used_independently"]?.integerValue?.let { it > 0L } ?: false)
        this.badge_mandatory_state = this.dictData["badge_mandatory_state"]?.integerValue?.let { Int(it) } ?: 0
        this.badge_name = this.dictData["badge_name"]?.textValue ?: ""
    }
    companion object: CompanionClass() {
        
        /**
         * Builds the query string that authenticates a request. AppVersion, the stored username
         * and the encrypted stored password go in first. Then every caller entry is copied over
         * them, so a caller key such as "AppVersion" replaces the built-in value.
         */
        private fun getAuthenticatedServerURL(dictionary: Dictionary<String, Any>? = null): String {
            val strUsername = Utility.getPreference(KPrefUsernameKey)
            val strPassword = Utility.getPreference(KPrefPasswordKey)
            
            var dictAuthenticationParams = Dictionary<String, Any>()
            dictAuthenticationParams["AppVersion"] = Utility.getAppVersion()
            dictAuthenticationParams["AuthenticateUsername"] = strUsername
            dictAuthenticationParams["AuthenticatePassword"] = Utility.encryptPassword(strPassword)
            
            if (dictionary != null) {
                for ((key, value) in dictionary.sref()) {
                    dictAuthenticationParams[key] = value.sref()
                }
            }

            // The result carries no leading "?". getFormURL adds it before appending this string.
            var strReturnString = ""
            if (!strReturnString.isEmpty()) {
                strReturnString = strReturnString + "&"
            }
            
            strReturnString = strReturnString + Utility.percentageEscapedQueryString(dictAuthenticationParams)
            
            return strReturnString
        }

        /**
         * Builds a Form from a result row. The constructor receives the uuid, then the whole row
         * is stored in dictData before loadFromRow runs.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): Form {
            // if the uuid is not in the map we cannot initialize this form (has to be valid)
            var smUUID: SMUUID? = null
            val myUUID: String? = data["uuid"]?.textValue
            // Only a missing or non-text uuid column is rejected. Any text, including an empty
            // string, is passed straight to SMUUID.
            if (myUUID != null) {
                smUUID = SMUUID(myUUID)
            } else {
                throw DatabaseTransactionManagementError.invalidUUID
            }

            var tmpObject = Form(uuid = smUUID)
            tmpObject.dictData = data
            tmpObject.loadFromRow()
            return tmpObject

        }
        
        /**
         * Produces the web-view URL for a form. The host comes from the session_domain_name
         * setting, falling back to KSessionDomainName, and the path is mobile_form_webview_v1. The
         * query holds strFormUUID, strRegardingObjectUUID and strRegardingObject plus the
         * authentication parameters.
         */
        override fun getFormURL(formUUID: String, regardingObject: String, regardingObjectUUID: String): String {
            val strRemoteServerURL = KeyValueController.getSetting("session_domain_name", KSessionDomainName)
            val dictNewParams: Dictionary<String, Any> = dictionaryOf(
                     Tuple2("strFormUUID", formUUID),
                     Tuple2("strRegardingObjectUUID", regardingObjectUUID),
                     Tuple2("strRegardingObject", regardingObject),
            )

            var urlObject = Utility.URLPlatformWithPath("mobile_form_webview_v1", strRemoteServerURL)
            var strURL = urlObject.toString()
            strURL += "?" + getAuthenticatedServerURL(dictNewParams)
            return strURL
        }
        
        /**
         * A throwaway Form() is created only to read its tableName, which is "form". Rows come
         * from the shared privateRecordSearch with the caller's filter, order, paging and context.
         */
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Form> {
            var strTableName = Form().tableName
            var arrDatabaseRows = DatabaseTransactionManagement.privateRecordSearch(strTableName, objectFilter, sortOrder, limit, offset, sqlContext)
            // fromDBRow throws rather than returning null. A row without a text uuid therefore
            // ends the whole search with invalidUUID instead of being left out by compactMap.
            var arrFormObjects = arrDatabaseRows.compactMap { row -> Form.fromDBRow(row) }
            return arrFormObjects.sref()

        }
        
    }

    /**
     * Lets code that holds this companion type call the Form operations. Each member forwards to
     * Form's companion object, and recordSearch supplies null defaults for every argument.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Form = Form.fromDBRow(data)

        open fun getFormURL(formUUID: String, regardingObject: String, regardingObjectUUID: String): String = Form.getFormURL(formUUID, regardingObject, regardingObjectUUID)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Form> = Form.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }


    /**
     * Appends this table's 11 columns after the base class's fields. The types match how
     * didLoadData reads them: Bool and Integer columns are read as integers, while UUID, String
     * and Timestamp columns are read as text.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        var arrSchemaFields = super.provideSchemaFields()
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.UUID, strFieldName = "uuid"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.Bool, strFieldName = "active"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.UUID, strFieldName = "create_by_staff_uuid"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.Timestamp, strFieldName = "create_date"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.UUID, strFieldName = "edit_by_staff_uuid"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.Timestamp, strFieldName = "edit_date"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.String, strFieldName = "name"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.UUID, strFieldName = "document_template_uuid"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.Bool, strFieldName = "can_be_used_independently"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.Integer, strFieldName = "badge_mandatory_state"))
        arrSchemaFields.append(DTMSchemaField(fieldType = DTMSchemaFieldType.String, strFieldName = "badge_name"))
        return arrSchemaFields.sref()
    }

    /**
     * Starts from an empty array and does not call super, so only these two indexes are returned.
     * The uuid index is unique and the active index is not.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var arrSchemaIndexes = arrayOf<DTMSchemaIndex>()
        arrSchemaIndexes.append(DTMSchemaIndex(tableName = "form", name = "idx_uuid", unique = true, arrFields = arrayOf("uuid")))
        arrSchemaIndexes.append(DTMSchemaIndex(tableName = "form", name = "idx_active", unique = false, arrFields = arrayOf("active")))
        return arrSchemaIndexes.sref()
    }
}
