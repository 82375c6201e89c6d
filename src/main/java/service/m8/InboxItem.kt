/*
 * Models one inbox message that is decoded from and encoded back to a keyed container, with the
 * same CodingKeys driving both directions. Decoding reads every field as required except
 * json_data. It parses json_data from an embedded JSON string into a string dictionary and parses
 * the timestamp from a fixed text pattern. Encoding mirrors that, turning the date and the
 * dictionary back into strings so the output can be read again by the decoding constructor. Four
 * properties can change after construction, and each write goes through willmutate and didmutate,
 * while scopy duplicates every field including id.
 */
package service.m8

import service.m8.kit.JSON
import service.m8.kit.objectFromJSONString

import skip.foundation.DateFormatter
import skip.foundation.Locale
import skip.foundation.TimeZone
import skip.foundation.UUID
import skip.lib.Codable
import skip.lib.CodingKey
import skip.lib.DecodableCompanion
import skip.lib.Decoder
import skip.lib.Dictionary
import skip.lib.Encoder
import skip.lib.Identifiable
import skip.lib.MutableStruct
import skip.lib.RawRepresentable
import skip.lib.sref

class InboxItem: Codable, Identifiable<UUID>, MutableStruct {
    /**
     * Generated with UUID() in both public constructors, so two decodes of the same message get
     * different ids; only the copy constructor carries an id over.
     */
    override val id: UUID

        /// The inbox message's own uuid as decoded; `id` is generated locally.
        internal val uuid: String
        internal val message_preview: String
        internal val message_type: String
        internal val message_url: String
        internal val subject: String
        internal val from_name: String
        /**
         * Null when the decoded string does not match the fixed pattern; encode then writes an
         * empty string in its place.
         */
        internal val timestamp: skip.foundation.Date?
        internal val is_archived: Int
        /**
         * Like is_removed, is_converted and converted_to_job_uuid below, the setter wraps the
         * store in willmutate and didmutate, so every change after construction passes through the
         * MutableStruct hooks.
         */
        internal var is_read: Boolean = false
            get() = field
            set(newValue) {
                willmutate()
                field = newValue
                didmutate()
            }
        internal var is_removed: Boolean = false
            get() = field
            set(newValue) {
                willmutate()
                field = newValue
                didmutate()
            }
        internal var is_converted: Boolean = false
            get() = field
            set(newValue) {
                willmutate()
                field = newValue
                didmutate()
            }
        internal var converted_to_job_uuid: String = ""
            get() = field
            set(newValue) {
                willmutate()
                field = newValue
                didmutate()
            }
        // Dictionary parsed from the optional json_data string.
        internal val json_data: Dictionary<String, String>?

    // MARK: - Codable

    /// Keys used to decode and encode inbox items.
    enum class CodingKeys(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): CodingKey, RawRepresentable<String> {
        // Raw values equal the case names, so the wire keys are the property names as written.
        uuid("uuid"),
        message_preview("message_preview"),
        message_type("message_type"),
        message_url("message_url"),
        subject("subject"),
        from_name("from_name"),
        timestamp("timestamp"),
        is_archived("is_archived"),
        is_read("is_read"),
        is_removed("is_removed"),
        is_converted("is_converted"),
        converted_to_job_uuid("converted_to_job_uuid"),
        json_data("json_data");

        companion object {
            /**
             * Maps a raw key back to its case; any unknown string gives null rather than an error.
             */
            fun init(rawValue: String): CodingKeys? {
                return when (rawValue) {
                    "uuid" -> CodingKeys.uuid
                    "message_preview" -> CodingKeys.message_preview
                    "message_type" -> CodingKeys.message_type
                    "message_url" -> CodingKeys.message_url
                    "subject" -> CodingKeys.subject
                    "from_name" -> CodingKeys.from_name
                    "timestamp" -> CodingKeys.timestamp
                    "is_archived" -> CodingKeys.is_archived
                    "is_read" -> CodingKeys.is_read
                    "is_removed" -> CodingKeys.is_removed
                    "is_converted" -> CodingKeys.is_converted
                    "converted_to_job_uuid" -> CodingKeys.converted_to_job_uuid
                    "json_data" -> CodingKeys.json_data
                    else -> null
                }
            }
        }
    }

    constructor(from: Decoder) {
        this.id = UUID()
        val container = from.container(keyedBy = CodingKeys::class)
        // Every key but json_data is read with decode rather than decodeIfPresent, so these fields
        // are required.
        this.uuid = container.decode(String::class, forKey = CodingKeys.uuid)
        this.message_preview = container.decode(String::class, forKey = CodingKeys.message_preview)
        this.message_type = container.decode(String::class, forKey = CodingKeys.message_type)
        this.message_url = container.decode(String::class, forKey = CodingKeys.message_url)
        this.subject = container.decode(String::class, forKey = CodingKeys.subject)
        this.from_name = container.decode(String::class, forKey = CodingKeys.from_name)
        // is_archived is an Int, not a Boolean like the other flags; the toolbar content compares
        // it with 0.
        this.is_archived = container.decode(Int::class, forKey = CodingKeys.is_archived)
        this.is_read = container.decode(Boolean::class, forKey = CodingKeys.is_read)
        this.is_removed = container.decode(Boolean::class, forKey = CodingKeys.is_removed)
        this.is_converted = container.decode(Boolean::class, forKey = CodingKeys.is_converted)
        this.converted_to_job_uuid = container.decode(String::class, forKey = CodingKeys.converted_to_job_uuid)
        val json_string = container.decodeIfPresent(String::class, forKey = CodingKeys.json_data)
        // Parsing happens only when the key is present; a missing key leaves json_data null.
        val json_dictionary =  if (json_string != null) {objectFromJSONString(json_string)} else {null}
        // A parsed value that is not a dictionary, such as a JSON array string, also leaves
        // json_data null.
        this.json_data =  if (json_dictionary is Dictionary<*, *>) {json_dictionary.sref() as? Dictionary<String, String>} else {null}
        // Timestamps are parsed in the device's current time zone.
        val dateFormatter = DateFormatter()
        dateFormatter.dateFormat = "yyyy-MM-dd HH:mm:ss"
        // The POSIX locale keeps the fixed pattern from being altered by the user's regional
        // settings, so the same string parses alike on every device.
        dateFormatter.locale = Locale(identifier = "en_US_POSIX")
        dateFormatter.timeZone = TimeZone.current
        // The timestamp key is decoded last and, unlike the other fields, through the formatter; a
        // string in another layout yields null rather than a decoding failure.
        this.timestamp = dateFormatter.date(from = container.decode(String::class, forKey = CodingKeys.timestamp))
    }

    /**
     * Writes keys in the decoder's order; timestamp is always written, while the json_data key is
     * left out when json_data is null.
     */
    override fun encode(to: Encoder) {
        var container = to.container(keyedBy = CodingKeys::class)
        container.encode(uuid, forKey = CodingKeys.uuid)
        container.encode(message_preview, forKey = CodingKeys.message_preview)
        container.encode(message_type, forKey = CodingKeys.message_type)
        container.encode(message_url, forKey = CodingKeys.message_url)
        container.encode(subject, forKey = CodingKeys.subject)
        container.encode(from_name, forKey = CodingKeys.from_name)
        // Written in the string form, and in the time zone, that decoding reads.
        container.encode(timestamp?.let { DateFormatter().apply { dateFormat = "yyyy-MM-dd HH:mm:ss"; locale = Locale(identifier = "en_US_POSIX"); timeZone = TimeZone.current }.string(from = it) } ?: "", forKey = CodingKeys.timestamp)
        container.encode(is_archived, forKey = CodingKeys.is_archived)
        container.encode(is_read, forKey = CodingKeys.is_read)
        container.encode(is_removed, forKey = CodingKeys.is_removed)
        container.encode(is_converted, forKey = CodingKeys.is_converted)
        container.encode(converted_to_job_uuid, forKey = CodingKeys.converted_to_job_uuid)
        // json_data is written back as the JSON string that decoding reads.
        json_data?.let { container.encode(JSON.encode(it), forKey = CodingKeys.json_data) }
    }

    /**
     * Lets generic decoding code build an InboxItem through the decoder constructor.
     */
    companion object: DecodableCompanion<InboxItem> {
        override fun init(from: Decoder): InboxItem = InboxItem(from)

        /**
         * Forwards to CodingKeys.init, so an unknown raw value yields null.
         */
        internal fun CodingKeys(rawValue: String): CodingKeys? = CodingKeys.init(rawValue = rawValue)
    }

    /**
     * Memberwise constructor; timestamp and json_data default to null, and id is freshly generated
     * as in the decoder.
     */
    constructor(uuid: String, message_preview: String, message_type: String, message_url: String, subject: String, from_name: String, timestamp: skip.foundation.Date? = null, is_archived: Int, is_read: Boolean, is_removed: Boolean, is_converted: Boolean, converted_to_job_uuid: String, json_data: Dictionary<String, String>? = null) {
        this.id = UUID()
        this.uuid = uuid
        this.message_preview = message_preview
        this.message_type = message_type
        this.message_url = message_url
        this.subject = subject
        this.from_name = from_name
        this.timestamp = timestamp.sref()
        this.is_archived = is_archived
        this.is_read = is_read
        this.is_removed = is_removed
        this.is_converted = is_converted
        this.converted_to_job_uuid = converted_to_job_uuid
        this.json_data = json_data.sref()
    }

    override var smutatingcount = 0

    override var supdate: ((Any) -> Unit)? = null

    /**
     * Takes a MutableStruct and casts it to InboxItem; passing any other type makes the cast
     * throw.
     */
    private constructor(copy: MutableStruct) {
        @Suppress("NAME_SHADOWING", "UNCHECKED_CAST") val copy = copy as InboxItem
        // Unlike the public constructors, the copy keeps the source's id, so the original and the
        // copy stay the same Identifiable item.
        this.id = copy.id
        this.uuid = copy.uuid
        this.message_preview = copy.message_preview
        this.message_type = copy.message_type
        this.message_url = copy.message_url
        this.subject = copy.subject
        this.from_name = copy.from_name
        this.timestamp = copy.timestamp
        this.is_archived = copy.is_archived
        this.is_read = copy.is_read
        this.is_removed = copy.is_removed
        this.is_converted = copy.is_converted
        this.converted_to_job_uuid = copy.converted_to_job_uuid
        this.json_data = copy.json_data
    }

    /**
     * Produces the copy through the private constructor above.
     */
    override fun scopy(): MutableStruct = InboxItem(this as MutableStruct)
}
