/*
 * Maps rows of the form_response table to an observable model object and back. Rows enter through
 * the companion's fromDBRow, which builds an instance from the row's uuid, stores the raw SQLValue
 * dictionary in dictData and calls loadFromRow; didLoadData then turns that dictionary into typed
 * properties. Each property keeps its value in an Observed wrapper, and once construction has
 * cleared suppresssideeffects its setter also forwards the value to setField. The setField
 * overrides let through only names in arrValidFieldNames before handing off to the superclass.
 * provideSchemaFields and provideSchemaIndexes describe the table, and recordSearch runs a
 * filtered query on it and converts each returned row.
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

open class FormResponse : DatabaseTransactionManagement, Observable {
    constructor(uuid: SMUUID? = null) : super(uuid) {
        try {
            // These assignments run while suppresssideeffects is still true. The finally block
            // clears the flag even if they throw, so every constructed instance ends with setters
            // writing through. recordSearch builds a throwaway instance only to read tableName.
            tableName = "form_response"; className = "FormResponse"
        } finally {
            suppresssideeffects = false
        }
    }
    /**
     * Each setField overload guards the same way: a name missing from arrValidFieldNames is logged
     * and dropped, so the superclass never sees it. For example, setField("foo", "x") only logs
     * "Skipping Invalid SetField() for foo".
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, strFieldValue)
    }
    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, intFieldValue)
    }
    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, fltFieldValue)
    }
    /**
     * The nullable UUID overload is the one property setters use for uuid columns; a null value
     * passes the name check and reaches the superclass unchanged.
     */
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, fieldValue)
    }
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, fieldValue)
    }
    /**
     * Date setters and didLoadData's parsed dates arrive here; null is forwarded as is once the
     * name check passes.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for $strFieldName")
            return
        }
        
        super.setField(strFieldName, dateFieldValue)
    }

    /**
     * Holds the same 16 column names this class appends in provideSchemaFields. A new column must
     * be added both here and there, or its writes are silently dropped by setField.
     */
    private val arrValidFieldNames = arrayOf<String>("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "form_uuid", "staff_uuid", "regarding_object_uuid", "regarding_object", "field_data", "timestamp", "form_by_staff_uuid", "document_attachment_uuid", "form_incomplete", "asset_uuid")
    /**
     * Because the constructor has already cleared suppresssideeffects, each assignment below also
     * passes through the property setter into setField.
     */
    internal override fun didLoadData() { //● called after dictData has been set
            if (dictData["uuid"] != null) {
            // UUID columns collapse three cases to null: a missing key, a null textValue, or an
            // empty string. Only non-empty text becomes SMUUID(text).
            if (dictData["uuid"]!!.textValue != null) { if (dictData["uuid"]!!.textValue != "") {uuid = SMUUID(dictData["uuid"]!!.textValue!!)} else { uuid = null  } } else { uuid = null  }
        } else { uuid = null  }
        if (dictData["active"] != null) {
            // Bool columns are stored as integers: 1 or 5 give true, while 0, a negative value, a
            // null integerValue or a missing key give false.
            if (dictData["active"]!!.integerValue != null) { active = dictData["active"]!!.integerValue!! > 0 /*to_bool*/     } else { active = false  }
        } else { active = false  }
        if (dictData["create_by_staff_uuid"] != null) {
            if (dictData["create_by_staff_uuid"]!!.textValue != null) { if (dictData["create_by_staff_uuid"]!!.textValue != "") {create_by_staff_uuid = SMUUID(dictData["create_by_staff_uuid"]!!.textValue!!)} else { create_by_staff_uuid = null  } } else { create_by_staff_uuid = null  }
        } else { create_by_staff_uuid = null  }
        if (dictData["create_date"] != null) {
            // Date columns treat an empty string and the all-zero timestamp text as null. Any
            // other text is parsed by a new DateFormatter set to KJSONCompatibleDateTimeFormatKey,
            // so the stored text must use that format.
            if (dictData["create_date"]!!.textValue != null) { if (dictData["create_date"]!!.textValue != "" && dictData["create_date"]!!.textValue != "0000-00-00 00:00:00") {var dteFormatter = DateFormatter()
                dteFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                create_date = dteFormatter.date(dictData["create_date"]!!.textValue!!)} else { create_date = null  } } else { create_date = null  }
        } else { create_date = null  }
        if (dictData["edit_by_staff_uuid"] != null) {
            if (dictData["edit_by_staff_uuid"]!!.textValue != null) { if (dictData["edit_by_staff_uuid"]!!.textValue != "") {edit_by_staff_uuid = SMUUID(dictData["edit_by_staff_uuid"]!!.textValue!!)} else { edit_by_staff_uuid = null  } } else { edit_by_staff_uuid = null  }
        } else { edit_by_staff_uuid = null  }
        if (dictData["edit_date"] != null) {
            if (dictData["edit_date"]!!.textValue != null) { if (dictData["edit_date"]!!.textValue != "" && dictData["edit_date"]!!.textValue != "0000-00-00 00:00:00") {var dteFormatter = DateFormatter()
                dteFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                edit_date = dteFormatter.date(dictData["edit_date"]!!.textValue!!)} else { edit_date = null  } } else { edit_date = null  }
        } else { edit_date = null  }
        if (dictData["form_uuid"] != null) {
            if (dictData["form_uuid"]!!.textValue != null) { if (dictData["form_uuid"]!!.textValue != "") {form_uuid = SMUUID(dictData["form_uuid"]!!.textValue!!)} else { form_uuid = null  } } else { form_uuid = null  }
        } else { form_uuid = null  }
        if (dictData["staff_uuid"] != null) {
            if (dictData["staff_uuid"]!!.textValue != null) { if (dictData["staff_uuid"]!!.textValue != "") {staff_uuid = SMUUID(dictData["staff_uuid"]!!.textValue!!)} else { staff_uuid = null  } } else { staff_uuid = null  }
        } else { staff_uuid = null  }
        if (dictData["regarding_object_uuid"] != null) {
            if (dictData["regarding_object_uuid"]!!.textValue != null) { if (dictData["regarding_object_uuid"]!!.textValue != "") {regarding_object_uuid = SMUUID(dictData["regarding_object_uuid"]!!.textValue!!)} else { regarding_object_uuid = null  } } else { regarding_object_uuid = null  }
        } else { regarding_object_uuid = null  }
        if (dictData["regarding_object"] != null) {
            // String columns never become null: a missing key or null textValue gives an empty
            // string.
            regarding_object = dictData["regarding_object"]!!.textValue ?: ""
        } else { regarding_object = ""  }
        if (dictData["field_data"] != null) {
            // field_data is kept as raw text; nothing here parses or checks its contents.
            field_data = dictData["field_data"]!!.textValue ?: ""
        } else { field_data = ""  }
        if (dictData["timestamp"] != null) {
            // Same parsing as create_date: a fresh formatter per column, and empty or all-zero
            // text gives null.
            if (dictData["timestamp"]!!.textValue != null) { if (dictData["timestamp"]!!.textValue != "" && dictData["timestamp"]!!.textValue != "0000-00-00 00:00:00") {var dteFormatter = DateFormatter()
                dteFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                timestamp = dteFormatter.date(dictData["timestamp"]!!.textValue!!)} else { timestamp = null  } } else { timestamp = null  }
        } else { timestamp = null  }
        if (dictData["form_by_staff_uuid"] != null) {
            if (dictData["form_by_staff_uuid"]!!.textValue != null) { if (dictData["form_by_staff_uuid"]!!.textValue != "") {form_by_staff_uuid = SMUUID(dictData["form_by_staff_uuid"]!!.textValue!!)} else { form_by_staff_uuid = null  } } else { form_by_staff_uuid = null  }
        } else { form_by_staff_uuid = null  }
        if (dictData["document_attachment_uuid"] != null) {
            if (dictData["document_attachment_uuid"]!!.textValue != null) { if (dictData["document_attachment_uuid"]!!.textValue != "") {document_attachment_uuid = SMUUID(dictData["document_attachment_uuid"]!!.textValue!!)} else { document_attachment_uuid = null  } } else { document_attachment_uuid = null  }
        } else { document_attachment_uuid = null  }
        if (dictData["form_incomplete"] != null) {
            // Read like active, so any positive integer means the form is incomplete and anything
            // else means it is not.
            if (dictData["form_incomplete"]!!.integerValue != null) { form_incomplete = dictData["form_incomplete"]!!.integerValue!! > 0 /*to_bool*/     } else { form_incomplete = false  }
        } else { form_incomplete = false  }
        if (dictData["asset_uuid"] != null) {
            if (dictData["asset_uuid"]!!.textValue != null) { if (dictData["asset_uuid"]!!.textValue != "") {asset_uuid = SMUUID(dictData["asset_uuid"]!!.textValue!!)} else { asset_uuid = null  } } else { asset_uuid = null  }
        } else { asset_uuid = null  }

    }
    // while true, property setters do not write through to setField
    private var suppresssideeffects = true
    /**
     * The getter passes a closure that assigns back to uuid, so any write-back of the returned
     * value goes through this setter and reaches setField as well.
     */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            // The Observed wrapper is updated before setField runs, so observers see the new value
            // even when setField drops it.
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    /**
     * Backing store for uuid; reading or writing this directly skips both the setter and setField.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)
    /**
     * Boolean properties need no sref copy, so the getter returns the wrapped value directly.
     */
    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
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
    open var form_uuid: SMUUID?
        get() = _form_uuid.wrappedValue.sref({ this.form_uuid = it })
        set(newValue) {
            _form_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("form_uuid", form_uuid)
            }
        }
    var _form_uuid: Observed<SMUUID?> = Observed(null)
    open var staff_uuid: SMUUID?
        get() = _staff_uuid.wrappedValue.sref({ this.staff_uuid = it })
        set(newValue) {
            _staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("staff_uuid", staff_uuid)
            }
        }
    var _staff_uuid: Observed<SMUUID?> = Observed(null)
    open var regarding_object_uuid: SMUUID?
        get() = _regarding_object_uuid.wrappedValue.sref({ this.regarding_object_uuid = it })
        set(newValue) {
            _regarding_object_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("regarding_object_uuid", regarding_object_uuid)
            }
        }
    var _regarding_object_uuid: Observed<SMUUID?> = Observed(null)
    /**
     * Non-null String, so setField receives "" rather than null when the text is cleared.
     */
    open var regarding_object: String
        get() = _regarding_object.wrappedValue
        set(newValue) {
            _regarding_object.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("regarding_object", regarding_object)
            }
        }
    var _regarding_object: Observed<String> = Observed("")
    /**
     * The whole field_data string is rewritten through setField on each assignment.
     */
    open var field_data: String
        get() = _field_data.wrappedValue
        set(newValue) {
            _field_data.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("field_data", field_data)
            }
        }
    var _field_data: Observed<String> = Observed("")
    open var timestamp: Date?
        get() = _timestamp.wrappedValue.sref({ this.timestamp = it })
        set(newValue) {
            _timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("timestamp", timestamp)
            }
        }
    var _timestamp: Observed<Date?> = Observed(null)
    open var form_by_staff_uuid: SMUUID?
        get() = _form_by_staff_uuid.wrappedValue.sref({ this.form_by_staff_uuid = it })
        set(newValue) {
            _form_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("form_by_staff_uuid", form_by_staff_uuid)
            }
        }
    var _form_by_staff_uuid: Observed<SMUUID?> = Observed(null)
    open var document_attachment_uuid: SMUUID?
        get() = _document_attachment_uuid.wrappedValue.sref({ this.document_attachment_uuid = it })
        set(newValue) {
            _document_attachment_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("document_attachment_uuid", document_attachment_uuid)
            }
        }
    var _document_attachment_uuid: Observed<SMUUID?> = Observed(null)
    /**
     * Stored as a Boolean here while the schema declares it Bool and didLoadData reads it from
     * integerValue.
     */
    open var form_incomplete: Boolean
        get() = _form_incomplete.wrappedValue
        set(newValue) {
            _form_incomplete.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("form_incomplete", form_incomplete)
            }
        }
    var _form_incomplete: Observed<Boolean> = Observed(false)
    /**
     * The last column loaded in didLoadData. Like every other property, it writes through setField
     * only after construction.
     */
    open var asset_uuid: SMUUID?
        get() = _asset_uuid.wrappedValue.sref({ this.asset_uuid = it })
        set(newValue) {
            _asset_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("asset_uuid", asset_uuid)
            }
        }
    var _asset_uuid: Observed<SMUUID?> = Observed(null)

    /**
     * Starts from the superclass fields and appends this table's 16 columns in the order of
     * arrValidFieldNames. The UUID, Bool, Timestamp and String types match how didLoadData reads
     * each column: text, integer, formatted text and text.
     */
    internal override fun provideSchemaFields(): Array<DTMSchemaField>  { //● database schema fields of this table
            var schemaFields = super.provideSchemaFields()
        schemaFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        schemaFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        schemaFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        schemaFields.append(DTMSchemaField("form_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("staff_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("regarding_object_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("regarding_object", DTMSchemaFieldType.String))
        schemaFields.append(DTMSchemaField("field_data", DTMSchemaFieldType.String))
        schemaFields.append(DTMSchemaField("timestamp", DTMSchemaFieldType.Timestamp))
        schemaFields.append(DTMSchemaField("form_by_staff_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("document_attachment_uuid", DTMSchemaFieldType.UUID))
        schemaFields.append(DTMSchemaField("form_incomplete", DTMSchemaFieldType.Bool))
        schemaFields.append(DTMSchemaField("asset_uuid", DTMSchemaFieldType.UUID))
        return schemaFields.sref()
    
    }

    /**
     * Starts from an empty array instead of a superclass list, so these three indexes are the
     * complete set for this table. The last argument is true only for idx_uuid.
     */
    internal override fun provideSchemaIndexes(): Array<DTMSchemaIndex>  { //● database schema indexes of this table
            var schemaIndexes = arrayOf<DTMSchemaIndex>()
        schemaIndexes.append(DTMSchemaIndex("idx_uuid", "form_response", arrayOf("uuid"), true))
        schemaIndexes.append(DTMSchemaIndex("idx_active", "form_response", arrayOf("active"), false))
        schemaIndexes.append(DTMSchemaIndex("idx_regarding_object_uuid", "form_response", arrayOf("regarding_object_uuid"), false))
        return schemaIndexes.sref()
    
    }

    companion object: CompanionClass() {
        /**
         * The row must carry uuid text, or invalidUUID is thrown before any object is built.
         * dictData has to be set before loadFromRow, because the loading step reads from it.
         */
        internal override fun fromDBRow(data: Dictionary<String, SQLValue>): FormResponse {
            val uuid = data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID
            val newModel = FormResponse(uuid = SMUUID(uuid))
            newModel.dictData = data
            newModel.loadFromRow()
            return newModel
        }
    
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<FormResponse> {
            // privateRecordSearch returns raw rows for this table, and each row is converted by
            // fromDBRow. A row without uuid text makes fromDBRow throw, which ends the whole
            // search instead of skipping that row. For example, limit 10 with offset 20 yields at
            // most 10 models.
            return DatabaseTransactionManagement.privateRecordSearch(FormResponse().tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap({ fromDBRow(it) }).sref()
        }
    
    }
    /**
     * Defines the overridable entry points that the companion object inherits. Each one forwards
     * to FormResponse.Companion, so a call through this type reaches the companion's overrides.
     */
    open class CompanionClass: DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): FormResponse {
            return FormResponse.Companion.fromDBRow(data)
        }
    
        /**
         * Every search argument defaults to null, so recordSearch() with no arguments passes five
         * nulls to the companion's query.
         */
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<FormResponse> {
            return FormResponse.Companion.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
        }
    
    }
}
