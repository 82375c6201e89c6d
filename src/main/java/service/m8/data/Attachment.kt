/*
 * Models one stored attachment record (a file tied to another object) as observable properties
 * backed by a database row in the "attachment" table, and manages the matching local file and
 * thumbnail. Each property setter updates its Observed value and, unless suppresssideeffects is
 * raised, forwards the value to setField, which accepts only names in arrValidFieldNames. Rows
 * come in through fromDBRow, which sets dictData and calls loadFromRow; didLoadData turns
 * dictData's SQL values back into typed properties. The local file name is built from the
 * file_type field, so the file type must be staged before any local path is asked for; onPreCommit
 * checks the same file type rules before a commit goes through.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.FileUtility
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.kJSONCompatibleDateTimeFormatKey
import skip.foundation.Data
import skip.foundation.DateFormatter
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Double
import skip.lib.Error
import skip.lib.Int
import skip.lib.Result
import skip.lib.Task
import skip.lib.aserror
import skip.lib.arrayOf
import skip.lib.hasPrefix
import skip.lib.lowercased
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed
import skip.sql.SQLContext
import skip.sql.SQLValue
import skip.foundation.Date

/**
 * Every column follows one pattern: a public property whose getter reads the Observed backing
 * field and whose setter writes it and then stages the value with setField. The underscored
 * Observed fields hold the values that observers watch.
 */
open class Attachment: DatabaseTransactionManagement, DTMPrecommitSupport, Observable {
    open var uuid: SMUUID?
        get() = _uuid.wrappedValue.sref({ this.uuid = it })
        set(newValue) {
            _uuid.wrappedValue = newValue.sref()
            // The flag lets constructors fill the observed values without staging a field change
            // for each assignment.
            if (!suppresssideeffects) {
                setField("uuid", uuid)
            }
        }
    var _uuid: Observed<SMUUID?> = Observed(null)

    open var active : Boolean
        get() = _active.wrappedValue
        set(newValue) {
            _active.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("active", active)
            }
        }
    var _active: Observed<Boolean> = Observed(false)

    open var create_by_staff_uuid : SMUUID?
        get() = _create_by_staff_uuid.wrappedValue.sref({ this.create_by_staff_uuid = it })
        set(newValue) {
            _create_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_by_staff_uuid", create_by_staff_uuid)
            }
        }
    var _create_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    open var create_date : Date?
        get() = _create_date.wrappedValue.sref({ this.create_date = it })
        set(newValue) {
            _create_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("create_date", create_date)
            }
        }
    var _create_date: Observed<Date?> = Observed(null)

    open var edit_by_staff_uuid : SMUUID?
        get() = _edit_by_staff_uuid.wrappedValue.sref({ this.edit_by_staff_uuid = it })
        set(newValue) {
            _edit_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_by_staff_uuid", edit_by_staff_uuid)
            }
        }
    var _edit_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    open var edit_date : Date?
        get() = _edit_date.wrappedValue.sref({ this.edit_date = it })
        set(newValue) {
            _edit_date.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("edit_date", edit_date)
            }
        }
    var _edit_date: Observed<Date?> = Observed(null)

    open var class_name : String
        get() = _class_name.wrappedValue
        set(newValue) {
            _class_name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("class_name", class_name)
            }
        }
    var _class_name: Observed<String> = Observed("")

    open var attachment_name : String
        get() = _attachment_name.wrappedValue
        set(newValue) {
            _attachment_name.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("attachment_name", attachment_name)
            }
        }
    var _attachment_name: Observed<String> = Observed("")

    /**
     * Note this is attachment timestamp and is not the same as the create or edit dates on the object
     */
    open var timestamp : Date?
        get() = _timestamp.wrappedValue.sref({ this.timestamp = it })
        set(newValue) {
            _timestamp.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("timestamp", timestamp)
            }
        }
    var _timestamp: Observed<Date?> = Observed(null)

    open var related_object_uuid : SMUUID?
        get() = _related_object_uuid.wrappedValue.sref({ this.related_object_uuid = it })
        set(newValue) {
            _related_object_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("related_object_uuid", related_object_uuid)
            }
        }
    var _related_object_uuid: Observed<SMUUID?> = Observed(null)

    open var file_type : String
        get() = _file_type.wrappedValue
        set(newValue) {
            _file_type.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("file_type", file_type)
            }
        }
    var _file_type: Observed<String> = Observed("")

    open var related_object : String
        get() = _related_object.wrappedValue
        set(newValue) {
            _related_object.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("related_object", related_object)
            }
        }
    var _related_object: Observed<String> = Observed("")

    open var created_by_staff_uuid : SMUUID?
        get() = _created_by_staff_uuid.wrappedValue.sref({ this.created_by_staff_uuid = it })
        set(newValue) {
            _created_by_staff_uuid.wrappedValue = newValue.sref()
            if (!suppresssideeffects) {
                setField("created_by_staff_uuid", created_by_staff_uuid)
            }
        }
    var _created_by_staff_uuid: Observed<SMUUID?> = Observed(null)

    open var attachment_source : String
        get() = _attachment_source.wrappedValue
        set(newValue) {
            _attachment_source.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("attachment_source", attachment_source)
            }
        }
    var _attachment_source: Observed<String> = Observed("")

    open var lng : Double
        get() = _lng.wrappedValue
        set(newValue) {
            _lng.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lng", lng)
            }
        }
    var _lng: Observed<Double> = Observed(0.0)

    open var lat : Double
        get() = _lat.wrappedValue
        set(newValue) {
            _lat.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("lat", lat)
            }
        }
    var _lat: Observed<Double> = Observed(0.0)

    open var photo_width : Int
        get() = _photo_width.wrappedValue
        set(newValue) {
            _photo_width.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("photo_width", photo_width)
            }
        }
    var _photo_width: Observed<Int> = Observed(0)

    open var photo_height : Int
        get() = _photo_height.wrappedValue
        set(newValue) {
            _photo_height.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("photo_height", photo_height)
            }
        }
    var _photo_height: Observed<Int> = Observed(0)

    open var tags : String
        get() = _tags.wrappedValue
        set(newValue) {
            _tags.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("tags", tags)
            }
        }
    var _tags: Observed<String> = Observed("")

    open var signature_data : String
        get() = _signature_data.wrappedValue
        set(newValue) {
            _signature_data.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("signature_data", signature_data)
            }
        }
    var _signature_data: Observed<String> = Observed("")

    open var extracted_info : String
        get() = _extracted_info.wrappedValue
        set(newValue) {
            _extracted_info.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("extracted_info", extracted_info)
            }
        }
    var _extracted_info: Observed<String> = Observed("")

    open var is_favourite : Boolean
        get() = _is_favourite.wrappedValue
        set(newValue) {
            _is_favourite.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("is_favourite", is_favourite)
            }
        }
    var _is_favourite: Observed<Boolean> = Observed(false)

    open var metadata_json : String
        get() = _metadata_json.wrappedValue
        set(newValue) {
            _metadata_json.wrappedValue = newValue
            if (!suppresssideeffects) {
                setField("metadata_json", metadata_json)
            }
        }
    var _metadata_json: Observed<String> = Observed("")

    constructor(uuid:SMUUID? = null): super(uuid) {
        // tableName and className are set while the flag is raised, and the finally lowers it
        // again even if an assignment throws, so later setters stage changes as usual.
        suppresssideeffects = true
        try {
            tableName = "attachment"
            className = "Attachment"
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * Builds a new attachment from raw file bytes and writes them to disk right away. It delegates
     * to the no-argument constructor first, so tableName and className are already set.
     */
    constructor(uuid:SMUUID, fileData:Data, fileType:String) : this(null) {
        suppresssideeffects = true
        try {
            // The uuid is staged and observed; the record itself stays unsaved until commit.
            _uuid = Observed(uuid)
            setField("uuid", uuid)
            // Validation comes after uuid is staged, so a throw here leaves uuid staged but no
            // file type. Example: "" throws invalidFileTypeBlank and "jpg" throws
            // invalidFileTypePrefix("jpg"), while ".jpg" passes.
            if(fileType == "") throw AttachmentError.invalidFileTypeBlank
            if(!fileType.hasPrefix(".")) throw AttachmentError.invalidFileTypePrefix(fileType)
            _file_type = Observed(fileType)
            // file_type must be staged before the write below, because localFileURL builds its
            // file name from the staged file_type field.
            setField("file_type", fileType)
            // With fileType ".pdf" the bytes go to "attachment_${UUID}.pdf" in the account cache
            // folder, and a write error is thrown from the constructor.
            fileData.write(localFileURL)
        } finally {
            suppresssideeffects = false
        }
    }

    /**
     * Lists the 23 column names that setField accepts, in the same order as provideSchemaFields. A
     * new column needs an entry here, a property, a line in didLoadData and a schema field, or its
     * writes are dropped.
     */
    private val arrValidFieldNames = arrayOf("uuid", "active", "create_by_staff_uuid", "create_date", "edit_by_staff_uuid",
        "edit_date", "class_name", "attachment_name", "timestamp", "related_object_uuid", "file_type", "related_object",
        "created_by_staff_uuid", "attachment_source", "lng", "lat", "photo_width", "photo_height", "tags",
        "signature_data", "extracted_info", "is_favourite", "metadata_json")

    // While set, property setters only update the observed values and do not call setField
    private var suppresssideeffects = false

    // Override SetField function which uses valid field names and ignores non matches
    override fun setField(strFieldName: String, strFieldValue: String) {
        // An unknown name is logged with DLog and ignored rather than thrown, so a misspelled
        // field name fails quietly. The five overloads below apply the same check for the other
        // value types.
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, strFieldValue)
    }

    override fun setField(strFieldName: String, intFieldValue: Int) {
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, intFieldValue)
    }

    override fun setField(strFieldName: String, fltFieldValue: Double) {
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fltFieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: SMUUID?) {
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, fieldValue: Boolean) {
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, fieldValue)
    }

    override fun setField(strFieldName: String, dateFieldValue: Date?) {
        if(!arrValidFieldNames.contains(strFieldName)) { DLog("Skipping Invalid SetField() for ${strFieldName}"); return }
        super.setField(strFieldName, dateFieldValue)
    }

    /**
     * Rebuilds every property from dictData. The flag is not raised here, so each assignment also
     * calls setField with the loaded value. A missing or NULL column gives the property's default:
     * null, "", 0, 0.0 or false.
     */
    override fun didLoadData() {
        // An empty or missing uuid string gives null rather than an SMUUID built from "".
        uuid = if (dictData["uuid"]?.textValue?.isNotEmpty() == true) { SMUUID(dictData["uuid"]?.textValue!!) } else { null }
        // Only an integer greater than 0 counts as true: 1 gives true, while 0, -1 and NULL give
        // false.
        active = if((dictData["active"]?.integerValue ?: 0L) > 0L) { true } else { false }
        create_by_staff_uuid = if (dictData["create_by_staff_uuid"]?.textValue?.isNotEmpty() == true) { SMUUID(dictData["create_by_staff_uuid"]?.textValue!!) } else { null }
        // The zero date "0000-00-00 00:00:00" and the empty string both give null. Other text is
        // parsed with kJSONCompatibleDateTimeFormatKey, and text that does not match that format
        // also gives null from DateFormatter.date.
        create_date = if (dictData["create_date"]?.textValue?.isNotEmpty() == true && dictData["create_date"]?.textValue != "0000-00-00 00:00:00") {
            // A new formatter is built for each date column. The same parse is repeated for
            // edit_date and timestamp below.
            val df = DateFormatter()
            df.dateFormat = kJSONCompatibleDateTimeFormatKey
            df.date(dictData["create_date"]!!.textValue!!)
        } else { null }
        edit_by_staff_uuid = if (dictData["edit_by_staff_uuid"]?.textValue?.isNotEmpty() == true) { SMUUID(dictData["edit_by_staff_uuid"]?.textValue!!) } else { null }
        edit_date = if (dictData["edit_date"]?.textValue?.isNotEmpty() == true && dictData["edit_date"]?.textValue != "0000-00-00 00:00:00") {
            val df = DateFormatter()
            df.dateFormat = kJSONCompatibleDateTimeFormatKey
            df.date(dictData["edit_date"]!!.textValue!!)
        } else { null }
        class_name = dictData["class_name"]?.textValue ?: ""
        attachment_name = dictData["attachment_name"]?.textValue ?: ""
        timestamp = if (dictData["timestamp"]?.textValue?.isNotEmpty() == true && dictData["timestamp"]?.textValue != "0000-00-00 00:00:00") {
            val df = DateFormatter()
            df.dateFormat = kJSONCompatibleDateTimeFormatKey
            df.date(dictData["timestamp"]!!.textValue!!)
        } else { null }
        related_object_uuid = if (dictData["related_object_uuid"]?.textValue?.isNotEmpty() == true) { SMUUID(dictData["related_object_uuid"]?.textValue!!) } else { null }
        file_type = dictData["file_type"]?.textValue ?: ""
        related_object = dictData["related_object"]?.textValue ?: ""
        created_by_staff_uuid = if (dictData["created_by_staff_uuid"]?.textValue?.isNotEmpty() == true) { SMUUID(dictData["created_by_staff_uuid"]?.textValue!!) } else { null }
        attachment_source = dictData["attachment_source"]?.textValue ?: ""
        // floatValue is converted to Double, so a NULL coordinate reads as 0.0, the same as a real
        // 0.0.
        lng = dictData["lng"]?.floatValue?.let {Double(it)} ?: 0.0
        lat = dictData["lat"]?.floatValue?.let {Double(it)} ?: 0.0
        // integerValue is converted to Int. A NULL width or height reads as 0.
        photo_width = dictData["photo_width"]?.integerValue?.let {Int(it)} ?: 0
        photo_height = dictData["photo_height"]?.integerValue?.let {Int(it)} ?: 0
        tags = dictData["tags"]?.textValue ?: ""
        signature_data = dictData["signature_data"]?.textValue ?: ""
        extracted_info = dictData["extracted_info"]?.textValue ?: ""
        is_favourite = if((dictData["is_favourite"]?.integerValue ?: 0L) > 0L) { true } else { false }
        metadata_json = dictData["metadata_json"]?.textValue ?: ""
    }

    /**
     * Builds the cached file path from the staged file_type field, not from the file_type
     * property, so it works once the constructor has staged the type. It throws when that value is
     * not a String, is blank, or lacks the leading dot. Example: ".png" gives
     * "attachment_${UUID}.png" in the account cache folder.
     */
    open val localFilePath: String
        get() {
            val fileType = previewField("file_type") as? String ?: throw AttachmentError.invalidFileTypeGettingLocalFilePath
            if (fileType == "") throw AttachmentError.invalidFileTypeBlank
            if (!fileType.hasPrefix(".")) throw AttachmentError.invalidFileTypePrefix(fileType)
            val strFileName = "attachment_${UUID}${fileType}"
            return FileUtility.getURLFileInAccountCacheFolder(strFileName).relativePath
        }
    open val localFileURL: URL
        get() = URL(fileURLWithPath = localFilePath)

    /**
     * The thumbnail is always a .jpg named after UUID, whatever the source type. Asking for it on
     * a type that is neither image nor video throws attachmentTypeDoesNotSupportThumbnail.
     */
    open val localThumbnailFilePath: String
        get() {
            if (!this.isImageFileType && !this.isVideoFileType) { throw AttachmentError.attachmentTypeDoesNotSupportThumbnail }
            return FileUtility.getURLFileInAccountCacheFolder("thumb_${UUID}.jpg").relativePath
        }
    open val localThumbnailFileURL: URL
        get() = URL(fileURLWithPath = localThumbnailFilePath)

    /**
     * Any throw while building the path, such as a blank file type, is reported to
     * ErrorReportController and turned into false, so callers cannot tell a missing file from a
     * bad file type.
     */
    open fun doesLocalFileExist(): Boolean {
        try { return FileUtility.fileExists(localFileURL) } catch (e: Throwable) {
            val err = e.aserror()
            ErrorReportController.report("Attachment.doesLocalFileExist ${err.localizedDescription}")
        }
        return false
    }

    /**
     * Same pattern as doesLocalFileExist: a non-image, non-video type throws in
     * localThumbnailFileURL, is reported, and comes back as false.
     */
    open fun doesLocalThumbnailFileExist(): Boolean {
        try { return FileUtility.fileExists(localThumbnailFileURL) } catch (e: Throwable) {
            val err = e.aserror()
            ErrorReportController.report("Attachment.doesLocalThumbnailFileExist ${err.localizedDescription}")
        }
        return false
    }

    /**
     * Fetches the attachment file from the platform into localFileURL and passes the local URL to
     * completion. When uuid is null, completion runs at once on the caller's thread. Otherwise it
     * runs later from inside the Task, and errors from the path, the request or the download all
     * arrive as Result.failure.
     */
    open fun downloadAttachment(completion:(Result<URL, Error>)->Unit) {
        if(this.uuid == null) {
            completion(Result.failure(AttachmentError.attachmentUUIDNotSet))
        } else {
            Task {
                try {
                    val destinationURL = localFileURL
                    // urlRequestForAttachment throws when uuid is missing. It is called inside the
                    // Task, so that error is caught below.
                    val urlRequest = urlRequestForAttachment()!!
                    FileUtility.getURLAndSaveToLocalFileIfNotExists(urlRequest, destinationURL)
                    completion(Result.success(destinationURL))
                } catch (e: Throwable) {
                    val err = e.aserror()
                    DLog("Attachment Download Failed: ${err}")
                    completion(Result.failure(err))
                }
            }
        }
    }

    /**
     * Unlike downloadAttachment, the request is built before the Task starts. A wrong file type or
     * a missing uuid therefore fails synchronously through the outer catch, and only the download
     * itself runs in the Task.
     */
    open fun downloadThumbnail(completion:(Result<URL, Error>)->Unit) {
        if(this.uuid == null) {
            completion(Result.failure(AttachmentError.attachmentUUIDNotSet))
        } else {
            try {
                val urlRequestForThumb = urlRequestForThumbnail()
                Task {
                    try {
                        val destinationURL = localThumbnailFileURL
                        FileUtility.getURLAndSaveToLocalFileIfNotExists(urlRequestForThumb, destinationURL)
                        completion(Result.success(destinationURL))
                    } catch (e: Throwable) {
                        val err = e.aserror()
                        DLog("Attachment Thumbnail Download Failed: ${err}")
                        completion(Result.failure(err))
                    }
                }
            } catch(e: Throwable) {
                val err = e.aserror()
                completion(Result.failure(err))
            }
        }
    }

    /**
     * The match ignores case but needs the dot: ".JPG" and ".jpeg" are images, while "jpg" and
     * ".gif" are not. Both checks read the file_type property, not the staged field.
     */
    open val isImageFileType: Boolean
        get() {
            val s = file_type.lowercased()
            return arrayOf(".jpg", ".png", ".jpeg").contains(s)
        }
    open val isVideoFileType: Boolean
        get() {
            val s = file_type.lowercased()
            return arrayOf(".avi", ".mov", ".mp4").contains(s)
        }

    /**
     * Runs before a commit and throws to stop a record whose staged file_type is not a String, is
     * blank, or lacks the leading dot. Only the missing-dot case leaves a breadcrumb with the bad
     * value.
     */
    override fun onPreCommit() {
        val fileType = previewField("file_type") as? String ?: throw AttachmentError.invalidFileType
        if(fileType == "") throw AttachmentError.invalidFileTypeBlank
        if(!fileType.hasPrefix(".")) {
            ErrorReportController.breadcrumb("Attachment.preCommit() file_type was [${fileType}]. Missing . prefix.")
            throw AttachmentError.invalidFileTypePrefix(fileType)
        }
    }

    /**
     * Appends this table's 23 columns to the base class's fields. The names and types must match
     * arrValidFieldNames and the conversions in didLoadData: Bool columns are read as integers and
     * Timestamp columns as text.
     */
    override fun provideSchemaFields(): Array<DTMSchemaField> {
        val fieldArray = super.provideSchemaFields()
        fieldArray.append(DTMSchemaField(strFieldName = "uuid", fieldType = DTMSchemaFieldType.UUID))
        fieldArray.append(DTMSchemaField(strFieldName = "active", fieldType = DTMSchemaFieldType.Bool))
        fieldArray.append(DTMSchemaField(strFieldName = "create_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        fieldArray.append(DTMSchemaField(strFieldName = "create_date", fieldType = DTMSchemaFieldType.Timestamp))
        fieldArray.append(DTMSchemaField(strFieldName = "edit_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        fieldArray.append(DTMSchemaField(strFieldName = "edit_date", fieldType = DTMSchemaFieldType.Timestamp))
        fieldArray.append(DTMSchemaField(strFieldName = "class_name", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "attachment_name", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "timestamp", fieldType = DTMSchemaFieldType.Timestamp))
        fieldArray.append(DTMSchemaField(strFieldName = "related_object_uuid", fieldType = DTMSchemaFieldType.UUID))
        fieldArray.append(DTMSchemaField(strFieldName = "file_type", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "related_object", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "created_by_staff_uuid", fieldType = DTMSchemaFieldType.UUID))
        fieldArray.append(DTMSchemaField(strFieldName = "attachment_source", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "lng", fieldType = DTMSchemaFieldType.Float))
        fieldArray.append(DTMSchemaField(strFieldName = "lat", fieldType = DTMSchemaFieldType.Float))
        fieldArray.append(DTMSchemaField(strFieldName = "photo_width", fieldType = DTMSchemaFieldType.Integer))
        fieldArray.append(DTMSchemaField(strFieldName = "photo_height", fieldType = DTMSchemaFieldType.Integer))
        fieldArray.append(DTMSchemaField(strFieldName = "tags", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "signature_data", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "extracted_info", fieldType = DTMSchemaFieldType.String))
        fieldArray.append(DTMSchemaField(strFieldName = "is_favourite", fieldType = DTMSchemaFieldType.Bool))
        fieldArray.append(DTMSchemaField(strFieldName = "metadata_json", fieldType = DTMSchemaFieldType.String))
        return fieldArray.sref()
    }

    /**
     * Declares three indexes on "attachment". Only idx_uuid is unique, so two rows cannot share a
     * uuid, while active and related_object_uuid allow duplicates and serve lookups by those
     * columns.
     */
    override fun provideSchemaIndexes(): Array<DTMSchemaIndex> {
        var indexArray = arrayOf<DTMSchemaIndex>()
        indexArray.append(DTMSchemaIndex(name = "idx_uuid", tableName = "attachment", arrFields = arrayOf("uuid"), unique = true))
        indexArray.append(DTMSchemaIndex(name = "idx_active", tableName = "attachment", arrFields = arrayOf("active"), unique = false))
        indexArray.append(DTMSchemaIndex(name = "idx_related_object_uuid", tableName = "attachment", arrFields = arrayOf("related_object_uuid"), unique = false))
        return indexArray.sref()
    }

    /**
     * The return type is optional, but a missing uuid throws attachmentUUIDNotSet instead of
     * returning null.
     */
    open fun urlRequestForAttachment(): URLRequest?
    {
        val attUUID = uuid.sref() ?: throw AttachmentError.attachmentUUIDNotSet
        return URLRequest.URLPlatformRequestWithPath("MobileSync_GetAttachment?uuid=${attUUID}")
    }

    /**
     * Checks the uuid first and then the file type, so a record with neither reports
     * attachmentUUIDNotSet.
     */
    open fun urlRequestForThumbnail(): URLRequest
    {
        val attUUID = uuid.sref() ?: throw AttachmentError.attachmentUUIDNotSet
        if (!this.isImageFileType && !this.isVideoFileType) { throw AttachmentError.attachmentTypeDoesNotSupportThumbnail }
        // Thumbnails are always requested at size 512
        return URLRequest.URLPlatformRequestWithPath("MobileSync_GetAttachment?uuid=${attUUID}&size=512")
    }

    companion object: CompanionClass() {
        /**
         * Rebuilds an Attachment from a raw row. A missing or NULL uuid column throws invalidUUID.
         * dictData must be set before loadFromRow so the loaded values come from this row.
         */
        override fun fromDBRow(data: Dictionary<String, SQLValue>): Attachment {
            val uuidString = data["uuid"]?.textValue ?: throw DatabaseTransactionManagementError.invalidUUID
            val attachment = Attachment(SMUUID(uuidString))
            attachment.dictData = data
            attachment.loadFromRow()
            return attachment
        }

        override fun recordSearch(
            objectFilter: ObjectFilter?,
            sortOrder: ObjectFilterSortOrder?,
            limit: Int?,
            offset: Int?,
            sqlContext: SQLContext?,
        ): Array<Attachment> {
            // Attachment() is built only to read its table name, "attachment". Each matching row
            // is then turned into an Attachment through fromDBRow.
            return DatabaseTransactionManagement.privateRecordSearch(Attachment().tableName, objectFilter, sortOrder, limit, offset, sqlContext)
                .compactMap { row -> Attachment.fromDBRow(row) }.sref()
        }
    }

    /**
     * The overridable base for the companion object. Both methods forward to the companion's
     * implementations, and recordSearch's defaults let callers search with no filter, sort, limit,
     * offset or context.
     */
    open class CompanionClass : DatabaseTransactionManagement.CompanionClass() {
        internal open fun fromDBRow(data: Dictionary<String, SQLValue>): Attachment {
            return Attachment.fromDBRow(data)
        }

        open fun recordSearch(
            objectFilter: ObjectFilter? = null,
            sortOrder: ObjectFilterSortOrder? = null,
            limit: Int? = null,
            offset: Int? = null,
            sqlContext: SQLContext? = null,
        ): Array<Attachment> {
            return Attachment.recordSearch(objectFilter, sortOrder, limit, offset, sqlContext)
        }
    }
}
