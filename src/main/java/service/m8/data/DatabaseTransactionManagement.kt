/*
 * Models one database row whose field changes are staged first and written together later. Each
 * setField overload stores a value in dictPreviewData and marks the record dirty. commit() inserts
 * a new row or updates an existing one, and posts a notification carrying the changed values. It
 * then merges the staged values into dictData, which holds the stored row. Field reads check the
 * staged values first, then the stored row, and load the row from the table on first use. The
 * companion runs filtered SELECT searches, and DatabaseSchema_Refresh creates or alters the table
 * to match the fields a subclass provides.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import service.m8.kit.objectFromJSONString
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Hasher
import skip.lib.Identifiable
import skip.lib.InOut
import skip.lib.Long
import skip.lib.ObjectIdentifier
import skip.lib.Tuple2
import skip.lib.arrayOf
import skip.lib.assertionFailure
import skip.lib.aserror
import skip.lib.dictionaryOf
import skip.lib.fatalError
import skip.lib.joined
import skip.lib.sref
import skip.sql.SQLContext
import skip.sql.SQLType
import skip.sql.SQLValue

open class DatabaseTransactionManagement: Identifiable<ObjectIdentifier> {
    /** Used to determine if we create a new DB record or update an existing */
    private var uuid: SMUUID? = null
        get() = field.sref({ this.uuid = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Stays empty until setTableName is called; getTableName stops the process with fatalError
     * while it is empty.
     */
    internal open var strTableName: String = ""
    internal open var strClassName: String = ""
    /**
     * Used only by getData's lookup; commit's UPDATE matches on the literal uuid column.
     */
    internal open var strTablePrimaryKeyName: String = "uuid"

    /**
     * The last loaded or committed row, keyed by column name; field() reads from it.
     */
    open var dictData: Dictionary<String, SQLValue> = dictionaryOf()
        get() = field.sref({ this.dictData = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Values staged by setField and not yet written; commit writes them, merges them into dictData
     * and then clears them.
     */
    private var dictPreviewData: Dictionary<String, SQLValue> = dictionaryOf()
        get() = field.sref({ this.dictPreviewData = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Snapshot of dictData taken in commit just before the staged values are merged in.
     */
    private var dictPastData: Dictionary<String, SQLValue>? = null
        get() = field.sref({ this.dictPastData = it })
        set(newValue) {
            field = newValue.sref()
        }

    /**
     * Every database call in this class builds a DBLink from this context.
     */
    open fun setSQLContext(sqlContext: SQLContext) { this.sqlContext = sqlContext }
    private var sqlContext: SQLContext? = null
    /**
     * precommit forces this to false for the key_value and sync_queue tables.
     */
    open var shouldPostChangesToCloud: Boolean = true // this is to determine if this change should be posted to the cloud
    /**
     * Set by every setField overload; cleared by loadFromRow and at the end of commit. commit
     * returns early while it is false.
     */
    private var isDirty = false
    /**
     * True after an insert and false after an update; it is sent as boolIsInitialCommit in the
     * commit notification.
     */
    private var isInitialCommit = false

    /**
     * Convenience Initializers
     */
    constructor(uuid: SMUUID? = null) {
        // A non-null uuid makes commit run an UPDATE on that row instead of an INSERT.
        this.uuid = uuid
    }

    open fun setField(strFieldName: String, strFieldValue: String) {
        this.isDirty = true
        this.dictPreviewData[strFieldName] = SQLValue.text(strFieldValue)
    }

    open fun setField(strFieldName: String, intFieldValue: Int) {
        this.isDirty = true
        // Int is widened to Long because SQL integers are stored as Long.
        this.dictPreviewData[strFieldName] = SQLValue.integer(Long(intFieldValue))
    }

    open fun setField(strFieldName: String, fltFieldValue: Double) {
        this.isDirty = true
        this.dictPreviewData[strFieldName] = SQLValue.float_(fltFieldValue)
    }

    /**
     * A null UUID is stored as empty text, not SQL null; getUUID treats an empty preview uuid as
     * absent.
     */
    open fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if (fieldValue == null) {
            this.setField(strFieldName, "")
            return
        }
        this.setField(strFieldName, fieldValue.toStringValue())
    }

    open fun setField(strFieldName: String, fieldValue: Boolean) {
        // Stored as an integer: true becomes 1 and false becomes 0.
        this.setField(strFieldName, if (fieldValue) 1 else 0)
    }

    open fun setField(strFieldName: String, dateFieldValue: Date?) {
        val s: String
        if (dateFieldValue != null) {
            val formatter = DateFormatter()
            formatter.dateFormat = KJSONCompatibleDateTimeFormatKey;
            s = formatter.string(dateFieldValue)
        } else {
            // A missing date is stored as this zero-date text rather than SQL null.
            s = "0000-00-00 00:00:00"
        }
        this.setField(strFieldName, s)
    }

    /**
     * Hook run by loadFromRow so that subclasses can fill typed properties from dictData.
     */
    internal open fun didLoadData() {
        // override me
    }

    /** Fills the typed properties from dictData; what their setters record is the loaded row, not a change. */
    internal fun loadFromRow() {
        // The reset must come after didLoadData, so that setters called inside the hook leave no
        // staged values and no dirty flag behind.
        didLoadData()
        dictPreviewData = dictionaryOf()
        isDirty = false
    }

    /**
     * When true, commit stamps edit_date and edit_by_staff_uuid on every commit, and the create_*
     * fields on inserts.
     */
    open fun shouldTrackRecordChanges(): Boolean {
        return true
    }

    companion object: CompanionClass() {

        /// Load from a database record
        override fun fromDBRow(uuid: SMUUID, data: Dictionary<String, SQLValue>): DatabaseTransactionManagement {
            // loadFromRow is not called, so didLoadData does not run; the instance has no staged
            // values and is not dirty.
            val instance = DatabaseTransactionManagement(uuid)
            instance.dictData = data
            return instance
        }

        /// Base record search
        override fun privateRecordSearch(
                strTableName: String,
                objectFilter: ObjectFilter?,
                sortOrder: ObjectFilterSortOrder?, limit: Int?,
                offset: Int?,
                sqlContext: SQLContext?): Array<Dictionary<String, SQLValue>> {

            // Start time for the slow-query report below.
            val start = Date()
            var strQuery:String = ""


            try {
                val objectFilter = objectFilter ?: ObjectFilter()

                // A null context falls back to the shared persistent store's context.
                val dbContext = sqlContext ?: PersistentStore.shared.getDBContext()

                val db = DBLink(dbContext)

                // The filter supplies both the WHERE text and the values bound to its
                // placeholders.
                val (strWhereQuery, arrParameters) = objectFilter.getWhereClause()


                var strSortQuery = sortOrder?.orderByClause ?: ""
                // Only the WHERE values are bound; the table name, sort clause, limit and offset
                // are concatenated as text. For example, table t with limit 10 and no offset gives
                // "SELECT * FROM t <where> <sort> LIMIT 10 ".
                strQuery =
                        "SELECT * FROM " + strTableName + " " + strWhereQuery + " " + strSortQuery + " " + (if (limit != null) "LIMIT " + limit else "") + " " + (if (offset != null) "OFFSET " + offset else "")

                val arrRows: Array<Dictionary<String, SQLValue>> = db.query(strQuery, arrParameters)

                val elapsed = Date().timeIntervalSince(start)
                // Searches that take more than 5 seconds are reported, but their rows are still
                // returned.
                if (elapsed > 5) {
                    ErrorReportController.report("" + strTableName + ".recordSearch() took " + elapsed + " seconds",
                            dictionaryOf(
                                    Tuple2("strQuery", strQuery),
                                    Tuple2("arrParameters", arrParameters),
                                    Tuple2("arrRows", arrRows.count)
                            )
                    )
                }

                return arrRows
            } catch(e: Throwable) {
                // Any failure is reported and an empty array is returned, so callers see the same
                // result as a search with no matches.
                val error = e.aserror()
                ErrorReportController.report("DTM " + strTableName + " RecordSearch: " + error.localizedDescription,
                        dictionaryOf(Tuple2("strQuery", strQuery)))
                return arrayOf()
            }

        }
    }

    /**
     * Gives these methods default parameters and lets subclass companions override them; the base
     * versions forward to this class's companion.
     */
    open class CompanionClass {

        internal open fun fromDBRow(uuid: SMUUID, data: Dictionary<String, SQLValue>): DatabaseTransactionManagement {
            return DatabaseTransactionManagement.fromDBRow(uuid, data)
        }

        open fun privateRecordSearch(
                strTableName: String,
                objectFilter: ObjectFilter? = null,
                sortOrder: ObjectFilterSortOrder? = null, limit: Int? = null,
                offset: Int? = null,
                sqlContext: SQLContext? = null): Array<Dictionary<String, SQLValue>> {
            return DatabaseTransactionManagement.privateRecordSearch(strTableName, objectFilter, sortOrder, limit, offset, sqlContext)
        }
    }
    open fun DatabaseSchema_Refresh() {
        val linkToDB: DBLink = DBLink(sqlContext)

        // Logs the base companion's class even when a subclass runs this method.
        DLog("Refreshing schema for " + DatabaseTransactionManagement.Companion::class)

        // Setup the table structure
        val tableName: String = this.getTableName()
        val arrSchemaFields: Array<DTMSchemaField> = this.provideSchemaFields()

        DLog("Creating Table [" + tableName + "]")
        linkToDB.createTable(tableName)

        /** Setting up each column */
        arrSchemaFields.forEach { arInsertSchemaField ->

            val result: Array<Dictionary<String, SQLValue>> = linkToDB.query(
                    "SELECT * FROM pragma_table_info('" + tableName + "') WHERE name = '" + arInsertSchemaField.strFieldName + "'"
            )

            if (result.count == 1) {
                val col = result.first
                if (col != null) {
                    var sqliteType = col.get("type")?.textValue
                    if (sqliteType != null) {
                        // Check if the existing field on the device is a different type to the one we want to insert
                        if (sqliteType == arInsertSchemaField.SQLiteFieldType) {
                            DLog("Table [" + tableName + "] Column [" + arInsertSchemaField.strFieldName + "] ALREADY EXISTS NO CHANGE")
                        } else {
                            DLog("Table [" + tableName + "] Column [" + arInsertSchemaField.strFieldName + "] MISMATCH " + sqliteType + " vs " + arInsertSchemaField.SQLiteFieldType + ". Dropping Column and re-adding.");
                            val strQueryToRemoveColumn =
                                    "ALTER TABLE " + tableName + " DROP COLUMN " + arInsertSchemaField.strFieldName
                            val arrDropResult = linkToDB.query(strQueryToRemoveColumn);
                            // A drop yields no rows; any row back means it did not run as a drop,
                            // and the refresh stops with dropColumnFailed.
                            if (arrDropResult.count == 0) {
                                linkToDB.addField(tableName, arInsertSchemaField);
                            } else {
                                throw DatabaseTransactionManagementError.dropColumnFailed
                            }
                        }
                    } else {
                        DLog("Table [" + tableName + "] Column [" + arInsertSchemaField.strFieldName + "] ADD COLUMN " + arInsertSchemaField.SQLiteFieldType);
                        linkToDB.addField(
                                tableName,
                                arInsertSchemaField
                        )
                    }
                } else {
                    DLog("Table [" + tableName + "] Column [" + arInsertSchemaField.strFieldName + "] ADD COLUMN " + arInsertSchemaField.SQLiteFieldType);
                    linkToDB.addField(tableName, arInsertSchemaField)
                }
            } else {
                DLog("Table [" + tableName + "] Column [" + arInsertSchemaField.strFieldName + "] ADD COLUMN " + arInsertSchemaField.SQLiteFieldType);
                linkToDB.addField(tableName, arInsertSchemaField)
            }
        }

        /** Adding each index */
        this.provideSchemaIndexes().forEach { arInsertSchemaIndex ->
            arInsertSchemaIndex.createIndexIfNotExists()
        }
    }
    /**
     * Loads the row whose primary key equals uuid into dictData. It throws invalidUUID when there
     * is no uuid and uuidNotFound when no row matches.
     */
    open fun getData() {
        val uuid = this.uuid
        if (uuid == null) {
            throw DatabaseTransactionManagementError.invalidUUID
        }

        val tableName = this.getTableName()
        val db: DBLink = DBLink(sqlContext)

        val arrRows: Array<Dictionary<String, SQLValue>> = db.query("SELECT * FROM " + tableName + " WHERE " + strTablePrimaryKeyName + " = ?", arrayOf(SQLValue.text(uuid.toStringValue())))

        if (arrRows.count == 0) {
            // With uuid cleared, a later commit treats this record as new and inserts it.
            this.uuid = null
            throw DatabaseTransactionManagementError.uuidNotFound
        }

        // Only the first matching row is used.
        dictData = arrRows.first!!

        this.loadFromRow()

    }
    /**
     * Returns the staged value if there is one, otherwise the stored value through field().
     */
    open fun previewField(strFieldName: String): Any? {
        val preview = dictPreviewData[strFieldName]
        if (preview != null) {
            return when (preview.type) {
                SQLType.integer -> preview.integerValue
                SQLType.float_ -> preview.floatValue
                SQLType.text -> preview.textValue
                SQLType.blob -> {
                    assertionFailure("Did not expect blob")
                }
                // A staged SQL null returns null without falling back to the stored value.
                SQLType.null_ -> null
            }
        }
        return field(strFieldName);
    }
    open fun field(strFieldName: String): Any? {
        // A record with an empty dictData tries to load its row on every read. With no uuid,
        // getData throws, the error is swallowed and the read returns null.
        if (dictData.isEmpty()) {
            try {
                this.getData()
            } catch (e: Throwable) {
                // A failed load leaves the field unset
            }
        }

        val field = dictData[strFieldName]
        if (field != null) {
            return when (field.type) {
                SQLType.integer -> field.integerValue
                SQLType.float_ -> field.floatValue
                SQLType.text -> field.textValue
                SQLType.null_ -> null
                // Blob columns read as null.
                SQLType.blob -> null
            }
        }

        return null
    }
    /**
     * Every staged key is kept, including keys whose value converts to null.
     */
    internal open fun getPreviewDataAsPrimitives() : Dictionary<String, Any?> {
        var dictPrimitiveData : Dictionary<String, Any?> = dictionaryOf()

        for ((key, value) in dictPreviewData) {
            dictPrimitiveData[key] = this.previewField(key)
        }

        return dictPrimitiveData
    }
    open fun commit() {

        // Runs first so the active default and any subclass onPreCommit values join the staged set
        // before the dirty check.
        this.precommit()

        val tableName = this.getTableName()

        // Make sure a new record gets a UUID
        if (this.uuid == null && this.previewField("uuid") == null) {
            this.setField("uuid", SMUUID.generateUUID())
        }
        // If nothing changed, do not continue
        if (!this.isDirty) {
            return
        }

        val now = Date()

        if (this.shouldTrackRecordChanges()) {
            // Stamps that the caller already staged are kept.
            if (this.dictPreviewData["edit_by_staff_uuid"] == null) {
                this.setField("edit_by_staff_uuid", Staff.currentStaffMemberUUID())
            }
            if (this.dictPreviewData["edit_date"] == null) {
                this.setField("edit_date", now)
            }
        }

        val db: DBLink = DBLink(this.sqlContext)

        // If this is a new record then insert it
        if (this.uuid == null) {
            // INSERT
            if (this.shouldTrackRecordChanges()) {
                // For a new record, previewField falls back to field(), and the failed load there
                // yields null, so the stamp is added.
                if (this.previewField("create_date") == null) {
                    this.setField("create_date", now)
                }
                if (this.previewField("create_by_staff_uuid") == null) {
                    this.setField("create_by_staff_uuid", Staff.currentStaffMemberUUID())
                }
            }

            db.insert(tableName, this.dictPreviewData)

            // The stored uuid is taken from the staged uuid, which must be a text value for this
            // cast.
            this.uuid = SMUUID(this.previewField("uuid") as String);
            this.isInitialCommit = true
        } else {
            // UPDATE, posted to the record's own path
            this.isInitialCommit = false

            // Columns come from the staged keys, in iteration order, and the uuid is bound last.
            // For example, staged {name, active} gives "UPDATE t SET name = ?, active = ? WHERE
            // uuid = ?" with the values in that order. This relies on keys and values iterating in
            // matching order.
            db.query("UPDATE " + tableName + " SET " + dictPreviewData.keys.map{"$it = ?"}.joined(", ") + " WHERE uuid = ?", Array(this.dictPreviewData.values + arrayOf(SQLValue.text(this.uuid!!.toStringValue()))))
        }

        // Both branches above leave uuid set.
        val uuid = this.uuid ?: fatalError("UUID should always be valid here")

        if (this.shouldPostChangesToCloud) {

            // Bookkeeping stamps, and any fields a DTMDropFieldsPriorToServerCommit subclass
            // lists, are left out of the posted data.
            val dictPreviewDataAsPrimitives = this.getPreviewDataAsPrimitives().filter { (s, a) ->
                val dontPostMetaChanges = arrayOf("edit_date","edit_by_staff_uuid","create_date","create_by_staff_uuid")
                if (s in dontPostMetaChanges) {
                    return@filter false
                }
                if (this is DTMDropFieldsPriorToServerCommit) {
                    return@filter !this.provideFieldsToDropPriorToServerCommit().contains(s)
                }
                return@filter true
            }

            val dbSchema = this.provideSchemaFields()

            for (dbField in dbSchema) {
                // For flagged fields, a String value is replaced by the object parsed from it, so
                // the field is posted as structured data rather than as text.
                if (dbField.boolShouldJSONDecodeOnPostToServer) {
                    val value = dictPreviewDataAsPrimitives[dbField.strFieldName]
                    if (value is String) {
                        dictPreviewDataAsPrimitives[dbField.strFieldName] = value.objectFromJSONString()

                    }
                }
            }

            // Posted with no sender object; the record's details travel in the user-info
            // dictionary.
            NotificationCenter.default.post(
                Notification.Name.databaseTransactionManagementDidCommitChange,
                null,
                dictionaryOf(
                    Tuple2("strClassName", this.getClassName()),
                    Tuple2("boolIsInitialCommit", this.isInitialCommit),
                    Tuple2("strTableName", tableName),
                    Tuple2("uuid", uuid),
                    Tuple2("dictData", dictPreviewDataAsPrimitives)
                )
            )
        }

        // Update the previous data
        this.dictPastData = this.dictData.sref()

        // apply preview to data
        for ((k, v) in this.dictPreviewData) {
            this.dictData[k] = v
        }

        this.dictPreviewData = dictionaryOf<String, SQLValue>()
        // Cleared before postcommit, so hooks see the record as clean.
        this.isDirty = false
        this.postcommit()
    }

    /**
     * Runs the subclass hook only when the record implements DTMPostCommitSupport.
     */
    open fun postcommit() {
        (this as? DTMPostCommitSupport)?.onPostCommit()
    }

    open fun precommit() {
        val tableName = this.getTableName()

        /// Don't try and post certain tables
        if (tableName == "key_value" || tableName == "sync_queue") {
            this.shouldPostChangesToCloud = false;
        }

        /// Pre Defaults
        if (this.uuid == null && this.dictPreviewData["active"] === null) {
            this.setField("active", true)
        }

        /// Automatic pre values for child classes
        (this as? DTMPrecommitSupport)?.onPreCommit()
    }

    /**
     * The base columns every table gets; subclasses extend this list.
     */
    internal open fun provideSchemaFields(): Array<DTMSchemaField> {
        val arrSchemaFields = arrayOf<DTMSchemaField>()
        arrSchemaFields.append(DTMSchemaField("uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("create_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("create_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("edit_by_staff_uuid", DTMSchemaFieldType.UUID))
        arrSchemaFields.append(DTMSchemaField("edit_date", DTMSchemaFieldType.Timestamp))
        arrSchemaFields.append(DTMSchemaField("active", DTMSchemaFieldType.Integer))
        return arrSchemaFields;
    }
    internal open fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        return arrayOf();
    }
    open fun isRecordDirty(): Boolean {
        return this.isDirty
    }
    override fun equals(other: Any?): Boolean {
        if (!(other is DatabaseTransactionManagement)) {
            return false;
        }

        // Two records compare equal when the UUIDs they hash by match (getUUID: the preview one
        // first, then the stored one); a record with neither is equal only to itself.
        val strUUID = try { this.getUUID().toStringValue() } catch (e: Throwable) { null }
        if (this === other || (strUUID != null && strUUID == (try { other.getUUID().toStringValue() } catch (e: Throwable) { null }))) {
            return true
        }
        return false
    }

    // Hashable support
    override fun hashCode(): Int {
        // Hashes through hash(into), so equal records, which share a UUID string, produce equal
        // hash codes.
        var checksum = Hasher();
        this.hash(into = InOut({ checksum }, { checksum = it }));
        return checksum.finalize();
    }
    open fun hash(into: InOut<Hasher>) {
        val hasher = into.value
        var strUUID: String? = null
        try {
            // hashCode uses getUUID, which prefers the preview UUID, as equals does.
            strUUID = this.getUUID().toStringValue()
        } catch (e: Throwable) {
            // Records without a UUID hash as null
        }
        hasher.combine(strUUID)
    }

    open fun setClassName(strClassName: String) {
        // An empty name is rejected at once with fatalError rather than at the first read.
        if (strClassName == "") {
            fatalError("InvalidDTMObjectConfig.ClassNameNotSet")
        }

        this.strClassName = strClassName
    }

    internal open fun setTableName(strTableName: String) {
        if (strTableName == "") {
            fatalError("InvalidDTMObjectConfig.TableNameNotSet")
        }

        this.strTableName = strTableName
    }
    /**
     * The JvmName annotations keep these property accessors from clashing on the JVM with the
     * getTableName/setTableName methods.
     */
    var tableName: String
        @JvmName("tableNameProperty") get() = getTableName()
        @JvmName("tableNameProperty") set(newValue) = setTableName(newValue)
    var className: String
        @JvmName("classNameProperty") get() = getClassName()
        @JvmName("classNameProperty") set(newValue) = setClassName(newValue)
    val UUID: SMUUID
        @JvmName("UUIDProperty") get() = getUUID()
    /** Reading it loads the record's row, as getData() does. */
    val data: Unit
        @JvmName("dataProperty") get() = getData()
    open fun getTableName(): String {
        if (this.strTableName == "") {
            fatalError("InvalidDTMObjectConfig.TableNameNotSet")
        }
        return this.strTableName
    }
    open fun getClassName(): String {
        if (this.strClassName == "") {
            fatalError("InvalidDTMObjectConfig.ClassNameNotSet")
        }
        return this.strClassName
    }

    /**
     * Returns the staged uuid when it is non-empty, otherwise the stored one. For example, a new
     * record whose uuid was staged as null has preview "", so this falls through to uuid, which is
     * null, and throws invalidUUIDRecordNotYetSaved.
     */
    open fun getUUID(): SMUUID {

        val strPreviewUUID = this.previewField("uuid") as? String
        if (strPreviewUUID != null && strPreviewUUID != "") {
            return SMUUID(strPreviewUUID)
        }
        return this.uuid ?: throw DatabaseTransactionManagementError.invalidUUIDRecordNotYetSaved

    }
}
