/*
 * Maps one row of the "staff" table onto an observable object and back. Each column has an
 * Observed backing field and a public property. The property's setter forwards the new value to
 * the typed setField override that matches it, unless suppresssideeffects is set. That override
 * drops names missing from arrValidFieldNames before handing the value to the base class.
 * didLoadData reads the row held in dictData into every property, turning text into SMUUID and
 * Date values and integers into Booleans. provideSchemaFields and provideSchemaIndexes describe
 * the table, and the companion object builds records from rows, searches the table and turns staff
 * UUIDs into display names through uniqueName.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KeyValueController
import service.m8.kit.ErrorReportController
import service.m8.kit.kJSONCompatibleDateTimeFormatKey

import skip.foundation.CharacterSet
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.trimmingCharacters
import skip.lib.Array
import skip.lib.Double
import skip.lib.arrayOf
import skip.lib.Dictionary
import skip.lib.aserror
import skip.lib.joined
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue

open class Staff : DatabaseTransactionManagement, Observable {

    /**
     * Nullable UUID column. The getter returns the stored value through sref, with a callback that
     * writes back through this same setter. The setter stores into _uuid first and then, unless
     * suppresssideeffects is true, calls the SMUUID? overload of setField with the value just
     * stored. Every column property below follows this store-then-setField order.
     */
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // Checked on every set, so an assignment made while suppresssideeffects is true
            // updates only the observed value and never reaches setField.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    /**
     * Backing store for uuid, starting at null; the public property reads and writes it only
     * through wrappedValue.
     */
    var _uuid: Observed<SMUUID?> = Observed(null)

    /**
     * Non-null Boolean column whose setter resolves to the Boolean overload of setField. It starts
     * as false, which is also what didLoadData assigns when the column is missing.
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

    /**
     * Date column; a null date is passed to the Date? overload of setField like any other value.
     */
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

    /**
     * Text columns like this one start as an empty string rather than null, and didLoadData also
     * assigns an empty string when the row has no text for them.
     */
    open var first: String
        get() = _first.wrappedValue
        set(newValue) {
            _first.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("first", first)
            }
        }
    var _first: Observed<String> = Observed("")

    open var last: String
        get() = _last.wrappedValue
        set(newValue) {
            _last.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("last", last)
            }
        }
    var _last: Observed<String> = Observed("")

    open var color: String
        get() = _color.wrappedValue
        set(newValue) {
            _color.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("color", color)
            }
        }
    var _color: Observed<String> = Observed("")

    open var custom_icon_url: String
        get() = _custom_icon_url.wrappedValue
        set(newValue) {
            _custom_icon_url.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("custom_icon_url", custom_icon_url)
            }
        }
    var _custom_icon_url: Observed<String> = Observed("")

    open var mobile: String
        get() = _mobile.wrappedValue
        set(newValue) {
            _mobile.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("mobile", mobile)
            }
        }
    var _mobile: Observed<String> = Observed("")

    open var navigating_expiry_timestamp: Date?
        get() = _navigating_expiry_timestamp.wrappedValue.sref({ this.navigating_expiry_timestamp = it })
        set(newValue) {
            _navigating_expiry_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("navigating_expiry_timestamp", navigating_expiry_timestamp)
            }
        }
    var _navigating_expiry_timestamp: Observed<Date?> = Observed(null)

    open var job_title: String
        get() = _job_title.wrappedValue
        set(newValue) {
            _job_title.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("job_title", job_title)
            }
        }
    var _job_title: Observed<String> = Observed("")

    /**
     * Declared as kotlin.Double so it does not resolve to the imported skip.lib.Double. Its setter
     * therefore picks the Double overload of setField, and it starts at 0.0.
     */
    open var lat: kotlin.Double
        get() = _lat.wrappedValue
        set(newValue) {
            _lat.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lat", lat)
            }
        }
    var _lat: Observed<kotlin.Double> = Observed(0.0)

    open var lng: kotlin.Double
        get() = _lng.wrappedValue
        set(newValue) {
            _lng.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lng", lng)
            }
        }
    var _lng: Observed<kotlin.Double> = Observed(0.0)

    open var geo_timestamp: Date?
        get() = _geo_timestamp.wrappedValue.sref({ this.geo_timestamp = it })
        set(newValue) {
            _geo_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("geo_timestamp", geo_timestamp)
            }
        }
    var _geo_timestamp: Observed<Date?> = Observed(null)

    open var email: String
        get() = _email.wrappedValue
        set(newValue) {
            _email.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("email", email)
            }
        }
    var _email: Observed<String> = Observed("")

    open var navigating_timestamp: Date?
        get() = _navigating_timestamp.wrappedValue.sref({ this.navigating_timestamp = it })
        set(newValue) {
            _navigating_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("navigating_timestamp", navigating_timestamp)
            }
        }
    var _navigating_timestamp: Observed<Date?> = Observed(null)

    open var navigating_to_job_uuid: SMUUID?
        get() = _navigating_to_job_uuid.wrappedValue.sref({ this.navigating_to_job_uuid = it })
        set(newValue) {
            _navigating_to_job_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("navigating_to_job_uuid", navigating_to_job_uuid)
            }
        }
    var _navigating_to_job_uuid: Observed<SMUUID?> = Observed(null)

    open var status_message_timestamp: Date?
        get() = _status_message_timestamp.wrappedValue.sref({ this.status_message_timestamp = it })
        set(newValue) {
            _status_message_timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("status_message_timestamp", status_message_timestamp)
            }
        }
    var _status_message_timestamp: Observed<Date?> = Observed(null)

    open var status_message: String
        get() = _status_message.wrappedValue
        set(newValue) {
            _status_message.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("status_message", status_message)
            }
        }
    var _status_message: Observed<String> = Observed("")

    open var can_receive_push_notification: Boolean
        get() = _can_receive_push_notification.wrappedValue
        set(newValue) {
            _can_receive_push_notification.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("can_receive_push_notification", can_receive_push_notification)
            }
        }
    var _can_receive_push_notification: Observed<Boolean> = Observed(false)

    open var hide_from_schedule: Boolean
        get() = _hide_from_schedule.wrappedValue
        set(newValue) {
            _hide_from_schedule.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("hide_from_schedule", hide_from_schedule)
            }
        }
    var _hide_from_schedule: Observed<Boolean> = Observed(false)

    open var security_role_uuid: SMUUID?
        get() = _security_role_uuid.wrappedValue.sref({ this.security_role_uuid = it })
        set(newValue) {
            _security_role_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("security_role_uuid", security_role_uuid)
            }
        }
    var _security_role_uuid: Observed<SMUUID?> = Observed(null)

    // Table field name schema for setField validation
    private val arrValidFieldNames: Array<String> = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid", "edit_date", "first", "last", "color", "custom_icon_url", "mobile", "navigating_expiry_timestamp", "job_title", "lat", "lng", "geo_timestamp", "email", "navigating_timestamp", "navigating_to_job_uuid", "status_message_timestamp", "status_message", "can_receive_push_notification", "hide_from_schedule", "security_role_uuid")

    /**
     * Guard read by every property setter. Only the constructor sets it to true, so the tableName
     * and className set-up there does not trigger setField; it stays false while didLoadData runs.
     */
    private var suppresssideeffects: Boolean = false

    /**
     * The optional uuid goes straight to the base constructor; this constructor itself assigns no
     * column property.
     */
    constructor(uuid: SMUUID? = null) : super(uuid) {
        // Raised before the assignments and reset in finally, so even if setting tableName or
        // className throws, later property assignments still reach setField.
        suppresssideeffects = true
        try {
            // The same "staff" name is hard-coded in provideSchemaIndexes, and recordSearch reads
            // it from a fresh Staff().
            tableName = "staff"
            className = "Staff"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * Receives the eight text columns. Each typed override first checks the name against
     * arrValidFieldNames; an unknown name is logged through DLog and ignored, so it never reaches
     * the base class. For example, setField("middle", "X") only logs "Skipping Invalid SetField()
     * for middle".
     */
    override fun setField(strFieldName: String, strFieldValue: String) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, strFieldValue = strFieldValue)
    }

    /**
     * Same guard for integer values; no property setter in this class resolves to this overload,
     * because the flag columns pass Booleans.
     */
    override fun setField(strFieldName: String, intFieldValue: Int) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, intFieldValue = intFieldValue)
    }

    /**
     * Receives lat and lng from their setters.
     */
    override fun setField(strFieldName: String, fltFieldValue: kotlin.Double) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, fltFieldValue = fltFieldValue)
    }

    /**
     * Receives uuid, create_by_staff_uuid, edit_by_staff_uuid, navigating_to_job_uuid and
     * security_role_uuid, null values included.
     */
    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, fieldValue = fieldValue)
    }

    /**
     * Receives active, can_receive_push_notification and hide_from_schedule.
     */
    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, fieldValue = fieldValue)
    }

    /**
     * Receives the six timestamp columns, null values included.
     */
    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if (!arrValidFieldNames.contains(strFieldName)) {
            DLog("Skipping Invalid SetField() for " + strFieldName)
            return
        }
        super.setField(strFieldName = strFieldName, dateFieldValue = dateFieldValue)
    }

    /**
     * Copies the row held in dictData into every property. Each assignment goes through the public
     * setter, and because suppresssideeffects is false here each one also calls setField with the
     * value just read. Missing values fall back to null for UUIDs and dates, false for flags, 0.0
     * for coordinates and an empty string for text.
     */
    override fun didLoadData() {
        val uuidText = dictData["uuid"]?.textValue
        // Blank text is treated like a missing value, so uuid becomes null instead of an SMUUID
        // built from blank text.
        if (uuidText != null && uuidText != "") {
            this.uuid = SMUUID(uuidText)
        } else {
            this.uuid = null
        }

        // Flags are stored as integers, and any value above zero means true. So 1 or 5 give true,
        // 0 or -1 give false, and a missing column also gives false.
        val activeValue = dictData["active"]?.integerValue
        if (activeValue != null) {
            if (activeValue > 0L) {
                this.active = true
            } else {
                this.active = false
            }
        } else {
            this.active = false
        }

        val createByStaffUUIDText = dictData["create_by_staff_uuid"]?.textValue
        if (createByStaffUUIDText != null && createByStaffUUIDText != "") {
            this.create_by_staff_uuid = SMUUID(createByStaffUUIDText)
        } else {
            this.create_by_staff_uuid = null
        }

        val createDateText = dictData["create_date"]?.textValue
        // Blank text and the all-zero timestamp text both mean no date. Other text is parsed with
        // kJSONCompatibleDateTimeFormatKey, and text that does not match that format makes
        // date(from:) return null, so create_date ends up null as well.
        if (createDateText != null && createDateText != "" && createDateText != "0000-00-00 00:00:00") {
            // A new formatter is built for each date column; the same three steps repeat for every
            // timestamp below.
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.create_date = formatter.date(from = createDateText)
        } else {
            this.create_date = null
        }

        val editByStaffUUIDText = dictData["edit_by_staff_uuid"]?.textValue
        if (editByStaffUUIDText != null && editByStaffUUIDText != "") {
            this.edit_by_staff_uuid = SMUUID(editByStaffUUIDText)
        } else {
            this.edit_by_staff_uuid = null
        }

        val editDateText = dictData["edit_date"]?.textValue
        if (editDateText != null && editDateText != "" && editDateText != "0000-00-00 00:00:00") {
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.edit_date = formatter.date(from = editDateText)
        } else {
            this.edit_date = null
        }

        // Text columns take the stored text as is, or an empty string when the value or its text
        // is absent.
        this.first = dictData["first"]?.textValue ?: ""
        this.last = dictData["last"]?.textValue ?: ""
        this.color = dictData["color"]?.textValue ?: ""
        this.custom_icon_url = dictData["custom_icon_url"]?.textValue ?: ""
        this.mobile = dictData["mobile"]?.textValue ?: ""

        val navigatingExpiryText = dictData["navigating_expiry_timestamp"]?.textValue
        if (navigatingExpiryText != null && navigatingExpiryText != "" && navigatingExpiryText != "0000-00-00 00:00:00") {
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.navigating_expiry_timestamp = formatter.date(from = navigatingExpiryText)
        } else {
            this.navigating_expiry_timestamp = null
        }

        this.job_title = dictData["job_title"]?.textValue ?: ""

        // Coordinates come from floatValue wrapped in Double; a missing value gives 0.0, which
        // looks the same as a stored 0.0.
        val latValue = dictData["lat"]?.floatValue
        if (latValue != null) {
            this.lat = Double(latValue)
        } else {
            this.lat = 0.0
        }

        val lngValue = dictData["lng"]?.floatValue
        if (lngValue != null) {
            this.lng = Double(lngValue)
        } else {
            this.lng = 0.0
        }

        val geoTimestampText = dictData["geo_timestamp"]?.textValue
        if (geoTimestampText != null && geoTimestampText != "" && geoTimestampText != "0000-00-00 00:00:00") {
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.geo_timestamp = formatter.date(from = geoTimestampText)
        } else {
            this.geo_timestamp = null
        }

        this.email = dictData["email"]?.textValue ?: ""

        val navigatingTimestampText = dictData["navigating_timestamp"]?.textValue
        if (navigatingTimestampText != null && navigatingTimestampText != "" && navigatingTimestampText != "0000-00-00 00:00:00") {
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.navigating_timestamp = formatter.date(from = navigatingTimestampText)
        } else {
            this.navigating_timestamp = null
        }

        val navigatingToJobUUIDText = dictData["navigating_to_job_uuid"]?.textValue
        if (navigatingToJobUUIDText != null && navigatingToJobUUIDText != "") {
            this.navigating_to_job_uuid = SMUUID(navigatingToJobUUIDText)
        } else {
            this.navigating_to_job_uuid = null
        }

        val statusMessageTimestampText = dictData["status_message_timestamp"]?.textValue
        if (statusMessageTimestampText != null && statusMessageTimestampText != "" && statusMessageTimestampText != "0000-00-00 00:00:00") {
            val formatter = DateFormatter()
            formatter.dateFormat = kJSONCompatibleDateTimeFormatKey
            this.status_message_timestamp = formatter.date(from = statusMessageTimestampText)
        } else {
            this.status_message_timestamp = null
        }

        this.status_message = dictData["status_message"]?.textValue ?: ""

        // Same integer-to-flag rule as active: only values above zero give true.
        val canReceivePushValue = dictData["can_receive_push_notification"]?.integerValue
        if (canReceivePushValue != null) {
            if (canReceivePushValue > 0L) {
                this.can_receive_push_notification = true
            } else {
                this.can_receive_push_notification = false
            }
        } else {
            this.can_receive_push_notification = false
        }

        val hideFromScheduleValue = dictData["hide_from_schedule"]?.integerValue
        if (hideFromScheduleValue != null) {
            if (hideFromScheduleValue > 0L) {
                this.hide_from_schedule = true
            } else {
                this.hide_from_schedule = false
            }
        } else {
            this.hide_from_schedule = false
        }

        // Same blank-check rule as the other UUID columns, so an empty role text leaves
        // security_role_uuid null.
        val securityRoleUUIDText = dictData["security_role_uuid"]?.textValue
        if (securityRoleUUIDText != null && securityRoleUUIDText != "") {
            this.security_role_uuid = SMUUID(securityRoleUUIDText)
        } else {
            this.security_role_uuid = null
        }
    }

    // Provide schema for creating table (for initial blank fields)
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        // Starts from the base class's fields and appends one entry per column, in the same order
        // as arrValidFieldNames. A new column needs a matching entry in that array, this list, a
        // property and didLoadData, or setField will drop its values.
        val arrFields = super.provideSchemaFields()
        arrFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("active", DTMSchemaFieldType.Bool))
        arrFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("first", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("last", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("color", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("custom_icon_url", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("mobile", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("navigating_expiry_timestamp", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("job_title", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("lat", DTMSchemaFieldType.Float))
        arrFields.append(DTMSchemaField("lng", DTMSchemaFieldType.Float))
        arrFields.append(DTMSchemaField("geo_timestamp", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("email", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("navigating_timestamp", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("navigating_to_job_uuid", DTMSchemaFieldType.UUID))
        arrFields.append(DTMSchemaField("status_message_timestamp", DTMSchemaFieldType.Timestamp))
        arrFields.append(DTMSchemaField("status_message", DTMSchemaFieldType.String))
        arrFields.append(DTMSchemaField("can_receive_push_notification", DTMSchemaFieldType.Bool))
        arrFields.append(DTMSchemaField("hide_from_schedule", DTMSchemaFieldType.Bool))
        arrFields.append(DTMSchemaField("security_role_uuid", DTMSchemaFieldType.UUID))
        return arrFields.sref()
    }

    /**
     * Builds a fresh list instead of extending the base class's list. It holds a unique index on
     * uuid and a non-unique index on active, both on the "staff" table.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        val arrIndexes: Array<DTMSchemaIndex> = arrayOf()
        arrIndexes.append(DTMSchemaIndex("idx_uuid", "staff", arrayOf("uuid"), true))
        arrIndexes.append(DTMSchemaIndex("idx_active", "staff", arrayOf("active"), false))
        return arrIndexes.sref()
    }

    /**
     * The staff_first_name_is_unique setting is read on every call. When it is true, only first is
     * returned. Otherwise first and last are joined with a space and trimmed, so first "Ana" with
     * an empty last gives "Ana" rather than "Ana ", and two empty names give an empty string.
     */
    open val uniqueName: String
        // This is the best human readable name we can give to identify this staff member
        get() {
            if (KeyValueController.getBoolSetting("staff_first_name_is_unique", false)) {
                return first
            } else {
                return (first + " " + last).trimmingCharacters(CharacterSet.whitespacesAndNewlines)
            }
        }

    companion object : CompanionClass() {

        // Hydrate a Staff object from the DB - note that this does NOT call getData() and fetch data from the web server
        override fun fromDBRow(data: Dictionary<String, SQLValue>): Staff {
            // Only a missing uuid text is rejected here; any text that is present, blank included,
            // is passed to SMUUID.
            val uuidText = data["uuid"]?.textValue
            // The throw reaches the caller; recordSearch's compactMap does not catch it, so one
            // row without uuid text fails the whole search.
            if (uuidText == null) {
                throw DatabaseTransactionManagementError.invalidUUID
            }
            val uuid = SMUUID(uuidText)
            val record = Staff(uuid)
            // The row is stored in dictData before loadFromRow runs, so loading works on this row.
            record.dictData = data
            record.loadFromRow()
            return record
        }

        override fun getStaffUniqueNameFromUUID(uuid: SMUUID?): String {
            // A null uuid returns "Unknown" without creating a record.
            if (uuid == null) return "Unknown"

            val rec = Staff(uuid)
            // Errors thrown by getData or uniqueName are reported through ErrorReportController
            // with their localized description, and the method then returns "Unknown".
            try {
                rec.getData()
                return rec.uniqueName
            } catch (e: Throwable) {
                val error = e.aserror()
                ErrorReportController.report("Staff.getStaffUniqueNameFromUUID " + error.localizedDescription)
                return "Unknown"
            }
        }

        // Make a comma separated list of Staff names
        override fun getStaffGroupNameForUUIDs(staffUUIDs: Array<SMUUID>): String {
            // getStaffUniqueNameFromUUID returns a non-null String, so compactMap keeps one name
            // per input UUID, with "Unknown" for any that fail to load.
            val arrStaffNames = staffUUIDs.compactMap { uuid -> getStaffUniqueNameFromUUID(uuid) }

            // Examples: no UUIDs give "", one gives that name, ["Ana","Ben"] gives "Ana and Ben",
            // and ["Ana","Ben","Cy"] gives "Ana, Ben, and Cy", with a comma before the final
            // "and".
            when (arrStaffNames.count) {
                0 -> {
                    return ""
                }
                1 -> {
                    return arrStaffNames[0]
                }
                2 -> {
                    return arrStaffNames.joined(" and ")
                }
                else -> {
                    // The count is at least three here, so last is non-null, and dropLast removes
                    // that final name before the rest are joined with ", ".
                    return arrStaffNames.dropLast().joined(", ") + ", and " + arrStaffNames.last!!
                }
            }
        }

        // Get a list of all the records matching this filter.
        override fun recordSearch(objectFilter: ObjectFilter?, sortOrder: ObjectFilterSortOrder?, limit: Int?, offset: Int?, sqlContext: SQLContext?): Array<Staff> {
            // Staff() is built only to read its tableName, "staff", set by the constructor; the
            // filter, sort order, limit, offset and optional sqlContext are all passed through to
            // privateRecordSearch.
            val rows = DatabaseTransactionManagement.privateRecordSearch(
                Staff().tableName,
                objectFilter,
                sortOrder,
                limit,
                offset,
                sqlContext)

            // Each raw row becomes a Staff through fromDBRow, so results come back already loaded;
            // fromDBRow never returns null, so no row is dropped by compactMap.
            return rows.compactMap { row -> Staff.fromDBRow(row) }.sref()
        }

        // Fetch the id of the staff_member of the logged on user, via the app settings
        override fun currentStaffMemberUUID(): SMUUID {
            // Reads the current_user_staff_uuid setting and builds an SMUUID from it without
            // checking; when the setting is absent, the empty default is passed to SMUUID as is.
            return SMUUID(KeyValueController.getSetting("current_user_staff_uuid", ""))
        }
    }

    /**
     * Base type for the companion object. Each default here forwards to the member of the same
     * name on Staff's companion, and the companion overrides all five, so calls made through a
     * CompanionClass reference reach the implementations above.
     */
    open class CompanionClass : DatabaseTransactionManagement.CompanionClass() {
        open fun currentStaffMemberUUID(): SMUUID = Staff.currentStaffMemberUUID()

        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Staff = Staff.fromDBRow(data)

        open fun getStaffGroupNameForUUIDs(staffUUIDs: Array<SMUUID>): String = Staff.getStaffGroupNameForUUIDs(staffUUIDs)

        open fun getStaffUniqueNameFromUUID(uuid: SMUUID?): String = Staff.getStaffUniqueNameFromUUID(uuid)

        /**
         * The default arguments are declared here, and the companion's override inherits them, so
         * Staff.recordSearch() with no arguments passes null for filter, sort order, limit, offset
         * and context.
         */
        open fun recordSearch(objectFilter: ObjectFilter? = null, sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null, offset: Int? = null, sqlContext: SQLContext? = null): Array<Staff> = Staff.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
    }
}
