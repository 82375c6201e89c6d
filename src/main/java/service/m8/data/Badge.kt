/*
 * Maps rows of the "badge" table to an observable Badge record and builds the file and network
 * locations for a badge's image. The schema methods declare twelve columns and two indexes. When a
 * row is loaded, didLoadData turns the raw SQL values in dictData into typed properties. Each
 * property setter stores its value in an Observed wrapper and, unless suppresssideeffects is set,
 * passes the value on through a setField overload. Those overloads drop any name missing from
 * arrValidFieldNames. The companion creates instances from rows and runs table searches, and two
 * computed properties derive the cached icon URL and the server request.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.FileUtility
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import service.m8.kit.URLPlatformRequestWithPath
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.foundation.replacingOccurrences
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.NullReturnException
import skip.lib.arrayOf
import skip.lib.lowercased
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

/**
 * Each stored column has an Observed backing field, a typed property whose setter writes through
 * to the record's fields, and an entry in arrValidFieldNames.
 */
open class Badge : DatabaseTransactionManagement, Observable {

    // Properties
    var _uuid = Observed<SMUUID?>(null)
    /**
     * Booleans start false, strings empty and UUIDs and dates null, so a fresh Badge reads as
     * inactive and unnamed until a row is loaded.
     */
    var _active = Observed<Boolean>(false)
    var _create_by_staff_uuid = Observed<SMUUID?>(null)
    var _create_date = Observed<Date?>(null)
    var _edit_by_staff_uuid = Observed<SMUUID?>(null)
    var _edit_date = Observed<Date?>(null)
    var _automatically_allocated = Observed<Boolean>(false)
    var _name = Observed<String>("")
    var _file_name = Observed<String>("")
    var _regarding_form_uuid = Observed<SMUUID?>(null)
    var _regarding_asset_type_uuid = Observed<SMUUID?>(null)
    var _custom_badge_image = Observed<Boolean>(false)

    // Constructor
    constructor(uuid: SMUUID? = null) : super(uuid) {
        // Pass the uuid to the DatabaseTransactionManagement class
        // Set the table name and class name
        suppresssideeffects = true
        // The try/finally clears suppresssideeffects again even if setting tableName or className
        // throws, so later property writes are not silently kept out of setField.
        try {
            this.tableName = "badge"
            this.className = "Badge"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * Builds on the base class's field list. The column names here must match the keys read in
     * didLoadData and the names in arrValidFieldNames, or values will not load or will be rejected
     * by setField.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        var arrDTMSchemaField = super.provideSchemaFields()

        // Implement further schema fields
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "uuid", fieldType = DTMSchemaFieldType.UUID))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "active", fieldType = DTMSchemaFieldType.Bool))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "create_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "create_date", fieldType = DTMSchemaFieldType.Timestamp))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "edit_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "edit_date", fieldType = DTMSchemaFieldType.Timestamp))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "automatically_allocated", fieldType = DTMSchemaFieldType.Bool))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "name", fieldType = DTMSchemaFieldType.String))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "file_name", fieldType = DTMSchemaFieldType.String))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "regarding_form_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "regarding_asset_type_uuid", fieldType = DTMSchemaFieldType.UUID))
        arrDTMSchemaField.append(DTMSchemaField(strFieldName = "custom_badge_image", fieldType = DTMSchemaFieldType.Bool))

        return arrDTMSchemaField.sref()
    }

    /**
     * Starts from an empty list instead of the base class's indexes. The uuid index is unique, so
     * two rows with the same uuid cannot both be stored, while the active index is not unique.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var arrSchemaIndexes: Array<DTMSchemaIndex> = arrayOf()

        // Implement further schema indexes
        arrSchemaIndexes.append(DTMSchemaIndex(name = "idx_uuid", tableName = "badge", arrFields = arrayOf("uuid"), unique = true))
        arrSchemaIndexes.append(DTMSchemaIndex(name = "idx_active", tableName = "badge", arrFields = arrayOf("active"), unique = false))

        return arrSchemaIndexes.sref()
    }

    /**
     * Reads dictData and assigns each column through its property setter, so each assignment also
     * reaches setField unless suppresssideeffects is set. Every branch gives a value, so stale
     * values from an earlier load never survive a reload.
     */
    override fun didLoadData() {
        // A missing uuid and an empty string both give null; only a non-empty string is wrapped in
        // an SMUUID.
        var value = this.dictData["uuid"]?.getTextValue()
        if (value != null) {
            if (value != "") {
                uuid = SMUUID(value)
            } else {
                uuid = null
            }
        } else {
            uuid = null
        }
        // Integer flags count as true only when greater than zero: 1 gives true, while 0, -1 or a
        // missing column give false.
        var intValue = this.dictData["active"]?.getIntegerValue()
        if (intValue != null) {
            if (intValue > 0) {
                active = true
            } else {
                active = false
            }
        } else {
            active = false
        }
        value = this.dictData["create_by_staff_uuid"]?.getTextValue()
        if (value != null) {
            if (value != "") {
                create_by_staff_uuid = SMUUID(value)
            } else {
                create_by_staff_uuid = null
            }
        } else {
            create_by_staff_uuid = null
        }
        value = this.dictData["create_date"]?.getTextValue()
        if (value != null) {
            // The all-zero timestamp is treated as "no date" just like an empty string. Any other
            // text is parsed with KJSONCompatibleDateTimeFormatKey, and text in another format
            // leaves create_date as whatever date(from:) returns for it.
            if (value != "" && value != "0000-00-00 00:00:00") {
                val dfDateFormatter: DateFormatter = DateFormatter()
                dfDateFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                create_date = dfDateFormatter.date(from = value)
            } else {
                create_date = null
            }
        } else {
            create_date = null
        }
        value = this.dictData["edit_by_staff_uuid"]?.getTextValue()
        if (value != null) {
            if (value != "") {
                edit_by_staff_uuid = SMUUID(value)
            } else {
                edit_by_staff_uuid = null
            }
        } else {
            edit_by_staff_uuid = null
        }
        value = this.dictData["edit_date"]?.getTextValue()
        if (value != null) {
            // Uses the same zero-date and empty-string rule as create_date.
            if (value != "" && value != "0000-00-00 00:00:00") {
                val dfDateFormatter: DateFormatter = DateFormatter()
                dfDateFormatter.dateFormat = KJSONCompatibleDateTimeFormatKey
                edit_date = dfDateFormatter.date(from = value)
            } else {
                edit_date = null
            }
        } else {
            edit_date = null
        }
        intValue = this.dictData["automatically_allocated"]?.getIntegerValue()
        if (intValue != null) {
            if (intValue > 0) {
                automatically_allocated = true
            } else {
                automatically_allocated = false
            }
        } else {
            automatically_allocated = false
        }
        // Text columns never become null: a missing name or file_name is stored as an empty
        // string.
        value = this.dictData["name"]?.getTextValue() ?: ""
        name = value
        value = this.dictData["file_name"]?.getTextValue() ?: ""
        file_name = value
        value = this.dictData["regarding_form_uuid"]?.getTextValue()
        if (value != null) {
            if (value != "") {
                regarding_form_uuid = SMUUID(value)
            } else {
                regarding_form_uuid = null
            }
        } else {
            regarding_form_uuid = null
        }
        value = this.dictData["regarding_asset_type_uuid"]?.getTextValue()
        if (value != null) {
            if (value != "") {
                regarding_asset_type_uuid = SMUUID(value)
            } else {
                regarding_asset_type_uuid = null
            }
        } else {
            regarding_asset_type_uuid = null
        }
        intValue = this.dictData["custom_badge_image"]?.getIntegerValue()
        if (intValue != null) {
            if (intValue > 0) {
                custom_badge_image = true
            } else {
                custom_badge_image = false
            }
        } else {
            custom_badge_image = false
        }
    }

    /**
     * Each setField overload checks the field name against arrValidFieldNames first. An unknown
     * name is logged and ignored instead of being passed to the base class, so typos in names do
     * not create extra fields.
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

    // getters and setters

    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            // The backing value is stored before setField runs, so setField receives the value
            // just read back through the getter.
            _uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }

    open var active: Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }

    open var create_by_staff_uuid: SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }

    open var create_date: Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_date", create_date)
            }
        }

    open var edit_by_staff_uuid: SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }

    open var edit_date: Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_date", edit_date)
            }
        }

    open var automatically_allocated: Boolean
        get() = _automatically_allocated.wrappedValue
        set(newValue) {
            _automatically_allocated.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("automatically_allocated", automatically_allocated)
            }
        }

    open var name: String
        get() = _name.wrappedValue
        set(newValue) {
            _name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("name", name)
            }
        }

    open var file_name: String
        get() = _file_name.wrappedValue
        set(newValue) {
            _file_name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("file_name", file_name)
            }
        }

    open var regarding_form_uuid: SMUUID?
        get() = _regarding_form_uuid.wrappedValue.sref({ this.regarding_form_uuid = it })
        set(newValue) {
            _regarding_form_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("regarding_form_uuid", regarding_form_uuid)
            }
        }

    open var regarding_asset_type_uuid: SMUUID?
        get() = _regarding_asset_type_uuid.wrappedValue.sref({ this.regarding_asset_type_uuid = it })
        set(newValue) {
            _regarding_asset_type_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("regarding_asset_type_uuid", regarding_asset_type_uuid)
            }
        }

    open var custom_badge_image: Boolean
        get() = _custom_badge_image.wrappedValue
        set(newValue) {
            _custom_badge_image.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("custom_badge_image", custom_badge_image)
            }
        }

    // Custom getters and setters

    open val badgeIconURL: URL get() {
        // Any error from getUUID becomes null and is reported as badgeUUIDNotSet. With uuid X the
        // result is the file "badge_X.png" in the account cache folder.
        var localBadgeUUID = (try { getUUID() } catch (_: Throwable) { null })
        if (localBadgeUUID == null) {
            throw BadgeError.badgeUUIDNotSet
        }
        var strFileName = "badge_" + localBadgeUUID.toString() + ".png"
        return FileUtility.getURLFileInAccountCacheFolder(strFileName).sref()
    }

    /**
    * serverURLRequestForBadge
    *
    * @return A valid Request object
    */
    open val serverURLRequestForBadge: URLRequest
        get() {
            // Plain badges are fetched by their file name; custom or linked badges go through the icon request
            var localbadgeUUID = getUUID()
            // getUUID runs first in every case, so an unset uuid throws before either branch. A
            // plain badge is one with no custom image and no linked form or asset type, and it is
            // fetched by file_name. Every other badge goes through the icon request.
            if (!custom_badge_image && regarding_form_uuid == null && regarding_asset_type_uuid == null) {
                var lowercaseFileName = file_name.lowercased()
                if (
                    lowercaseFileName.startsWith("http:") || 
                    lowercaseFileName.startsWith("https:")
                ) {
                    // If file_name looks like an absolute URL but cannot be parsed,
                    // badgeFileNotSet is thrown instead of falling through to the images path.
                    var value = (try { URL(string = file_name) } catch (_: NullReturnException) { null })
                    if (value == null) {
                        throw BadgeError.badgeFileNotSet
                    }
                    return URLRequest(url = value)
                }
                var strFileName = file_name
                // Requests the mobile size of the image: "star_large_1.png" becomes the request
                // path "images/star_mobile_1.png". Names without "_large_" pass through unchanged.
                strFileName = strFileName.replacingOccurrences(of = "_large_", with = "_mobile_")

                return URLRequest.URLPlatformRequestWithPath(strRequestName = "images/" + strFileName)
            } else {
                // With uuid X this requests "mobile_badge_icon_request_v1?uuid=X&scale=1". The
                // scale is always 1 here.
                return URLRequest.URLPlatformRequestWithPath(strRequestName = "mobile_badge_icon_request_v1?uuid=" + localbadgeUUID.toString() + "&scale=1")
            }
        }

    // Private Properties
    private val arrValidFieldNames = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "automatically_allocated", "name", "file_name", "regarding_form_uuid", "regarding_asset_type_uuid", "custom_badge_image")

    // Keeps property setters from writing fields while the object is being set up
    private var suppresssideeffects = false

    /**
     * The companion overrides the base companion so that searches and row conversion return Badge
     * values.
     */
    companion object : CompanionClass() {

        /**
         * A row must carry a uuid text value, or invalidUUID is thrown before any object is
         * created. The raw row is stored in dictData before loadFromRow, so the loading step has
         * the data to read.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): Badge {
            val textValue = data["uuid"]?.getTextValue()
            if (textValue == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val badge = Badge(SMUUID(textValue))
            badge.dictData = data
            badge.loadFromRow()
            return badge
        }

        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Badge> {
            // A throwaway Badge() supplies the table name set in the constructor. Each row
            // returned by the search goes through fromDBRow, so a row without a uuid raises
            // invalidUUID from this call.
            return DatabaseTransactionManagement.privateRecordSearch(Badge().tableName, objectFilter, sortOrder, limit, offset, sqlContext).compactMap { row -> Badge.fromDBRow(row) }.sref()
        }
    }

    /**
     * Declares recordSearch with default arguments and forwards both methods to the Badge
     * companion, so callers can search with no arguments to get every row.
     */
    open class CompanionClass : DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Badge = Badge.fromDBRow(data)

        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Badge> = Badge.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }
}
