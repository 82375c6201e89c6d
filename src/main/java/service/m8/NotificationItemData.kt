/*
 * Models the notifications feed. NotificationItemData holds one notification: a read flag plus
 * eight strings for the owner, type, ids, HTML message, icon link, target link and timestamp.
 * NotificationFeedData wraps a list of those items. Both types encode and decode through keyed
 * containers whose keys spell the property names exactly, so JSON written by encode reads back
 * through the Decoder constructor. Every property setter wraps its write in willmutate and
 * didmutate, and scopy builds a fresh instance from the current values for MutableStruct's copy
 * handling.
 */
package service.m8

import skip.lib.Codable
import skip.lib.CodingKey
import skip.lib.DecodableCompanion
import skip.lib.Decoder
import skip.lib.Encoder
import skip.lib.KeyedDecodingContainer
import skip.lib.MutableStruct
import skip.lib.RawRepresentable
import skip.lib.Array
import skip.lib.sref

class NotificationItemData: Codable, MutableStruct {
    /**
     * Assigns each value through its property setter, so willmutate and didmutate already fire
     * during construction.
     */
    constructor(
        boolEventRead: Boolean,
        strEventOwnerName: String,
        strEventOwnerUUID: String,
        strEventType: String,
        strEventUUID: String,
        strHTMLMessage: String,
        strIconURL: String,
        strTimestamp: String,
        strURL: String
    ) {
        this.boolEventRead = boolEventRead
        this.strEventOwnerName = strEventOwnerName
        this.strEventOwnerUUID = strEventOwnerUUID
        this.strEventType = strEventType
        this.strEventUUID = strEventUUID
        this.strHTMLMessage = strHTMLMessage
        this.strIconURL = strIconURL
        this.strTimestamp = strTimestamp
        this.strURL = strURL
    }

    /**
     * The defaults false and "" are overwritten by both constructors before any caller sees them.
     */
    internal var boolEventRead: Boolean = false
        set(newValue) {
            // Each setter in this class wraps its write in willmutate and didmutate; keep that
            // pairing on any property added here.
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strEventOwnerName: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strEventOwnerUUID: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strEventType: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strEventUUID: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strHTMLMessage: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strIconURL: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strTimestamp: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }
    internal var strURL: String = ""
        set(newValue) {
            willmutate()
            field = newValue
            didmutate()
        }

    /**
     * MutableStruct requires these two values. They start null and zero, and scopy does not carry
     * them to the copy.
     */
    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    /**
     * Passes the current nine values to the main constructor, so the copy has equal fields but a
     * fresh null supdate and a zero count.
     */
    override fun scopy(): MutableStruct = NotificationItemData(boolEventRead, strEventOwnerName, strEventOwnerUUID, strEventType, strEventUUID, strHTMLMessage, strIconURL, strTimestamp, strURL)

    constructor(from: Decoder) {
        // Looks up each property under its CodingKeys raw value. boolEventRead is read as Boolean
        // and the other eight as String.
        val container: KeyedDecodingContainer<CodingKeys> = from.container(keyedBy = CodingKeys::class)
        boolEventRead = container.decode(Boolean::class, forKey = CodingKeys.boolEventRead)
        strEventOwnerName = container.decode(String::class, forKey = CodingKeys.strEventOwnerName)
        strEventOwnerUUID = container.decode(String::class, forKey = CodingKeys.strEventOwnerUUID)
        strEventType = container.decode(String::class, forKey = CodingKeys.strEventType)
        strEventUUID = container.decode(String::class, forKey = CodingKeys.strEventUUID)
        strHTMLMessage = container.decode(String::class, forKey = CodingKeys.strHTMLMessage)
        strIconURL = container.decode(String::class, forKey = CodingKeys.strIconURL)
        // The timestamp stays the raw string from the payload; no date parsing happens here.
        strTimestamp = container.decode(String::class, forKey = CodingKeys.strTimestamp)
        strURL = container.decode(String::class, forKey = CodingKeys.strURL)
    }

    /**
     * Writes the same nine keys that the Decoder constructor reads, so encoding and decoding again
     * gives back equal field values.
     */
    override fun encode(to: Encoder) {
        val container = to.container(keyedBy = CodingKeys::class)
        container.encode(boolEventRead, forKey = CodingKeys.boolEventRead)
        container.encode(strEventOwnerName, forKey = CodingKeys.strEventOwnerName)
        container.encode(strEventOwnerUUID, forKey = CodingKeys.strEventOwnerUUID)
        container.encode(strEventType, forKey = CodingKeys.strEventType)
        container.encode(strEventUUID, forKey = CodingKeys.strEventUUID)
        container.encode(strHTMLMessage, forKey = CodingKeys.strHTMLMessage)
        container.encode(strIconURL, forKey = CodingKeys.strIconURL)
        container.encode(strTimestamp, forKey = CodingKeys.strTimestamp)
        container.encode(strURL, forKey = CodingKeys.strURL)
    }

    /**
     * Raw values equal the case names, and these are the JSON keys, so renaming a case changes the
     * stored and sent format.
     */
    @Suppress("NAME_SHADOWING")
    private enum class CodingKeys(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): RawRepresentable<String>, CodingKey {
        boolEventRead("boolEventRead"),
        strEventOwnerName("strEventOwnerName"),
        strEventOwnerUUID("strEventOwnerUUID"),
        strEventType("strEventType"),
        strEventUUID("strEventUUID"),
        strHTMLMessage("strHTMLMessage"),
        strIconURL("strIconURL"),
        strTimestamp("strTimestamp"),
        strURL("strURL");

        companion object {
            /**
             * Maps a key string back to its case and returns null for any name not listed, for
             * example "eventRead".
             */
            fun init(rawValue: String): CodingKeys? {
                return when (rawValue) {
                    "boolEventRead" -> CodingKeys.boolEventRead
                    "strEventOwnerName" -> CodingKeys.strEventOwnerName
                    "strEventOwnerUUID" -> CodingKeys.strEventOwnerUUID
                    "strEventType" -> CodingKeys.strEventType
                    "strEventUUID" -> CodingKeys.strEventUUID
                    "strHTMLMessage" -> CodingKeys.strHTMLMessage
                    "strIconURL" -> CodingKeys.strIconURL
                    "strTimestamp" -> CodingKeys.strTimestamp
                    "strURL" -> CodingKeys.strURL
                    else -> null
                }
            }
        }
    }

    /**
     * Recomputed from strHTMLMessage on every read with no caching, so a new message shows up on
     * the next access.
     */
    internal val plainTextMessage: String
        get() {
            return HTMLUtility.getPlainTextFromHTML(this.strHTMLMessage)
        }

    /**
     * Generic decoding code builds an instance through init(from:), which just delegates to the
     * Decoder constructor.
     */
    companion object: DecodableCompanion<NotificationItemData> {
        override fun init(from: Decoder): NotificationItemData = NotificationItemData(from = from)

        /**
         * Lets code inside the companion write CodingKeys("items") as if calling a constructor; it
         * returns the same result as CodingKeys.init.
         */
        private fun CodingKeys(rawValue: String): CodingKeys? = CodingKeys.init(rawValue = rawValue)
    }
}

/**
 * The notifications feed as `notifications_v1` returns it and as it is cached on disk:
 * `{"items": [NotificationItemData]}`.
 */
class NotificationFeedData : Codable, MutableStruct {

    /**
     * The feed has a single key, items, and unknown names map to null in init.
     */
    private enum class CodingKeys(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): CodingKey, RawRepresentable<String> {
        items("items");

        companion object {
            fun init(rawValue: String): CodingKeys? {
                return when (rawValue) {
                    "items" -> items
                    else -> null
                }
            }
        }
    }

    /**
     * The getter passes sref a closure that assigns back through this setter, so write-backs also
     * fire willmutate and didmutate.
     */
    internal var items: Array<NotificationItemData> = Array()
        get() = field.sref({ this.items = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            willmutate()
            field = newValue
            didmutate()
        }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0

    constructor(items: Array<NotificationItemData>) {
        this.items = items
    }

    constructor(from: Decoder) {
        this.items = run {
            // Expects an array nested under "items" in the top-level keyed container. Elements are
            // decoded one by one as NotificationItemData until isAtEnd, so an empty array gives an
            // empty items list.
            var itemsContainer = from.container(keyedBy = CodingKeys::class).nestedUnkeyedContainer(forKey = CodingKeys.items)
            val decodedItems = ArrayList<NotificationItemData>()
            while (!itemsContainer.isAtEnd) {
                decodedItems.add(itemsContainer.decode(NotificationItemData::class))
            }
            Array(decodedItems, true)
        }
    }

    override fun encode(to: Encoder) {
        val container = to.container(keyedBy = CodingKeys::class)
        // Writes the whole array under items, the same shape the Decoder constructor reads.
        container.encode(items, forKey = CodingKeys.items)
    }

    /**
     * The items value passes through the getter and then the constructor's setter before it is
     * stored in the copy.
     */
    override fun scopy(): MutableStruct = NotificationFeedData(items = items)

    companion object: DecodableCompanion<NotificationFeedData> {
        override fun init(from: Decoder): NotificationFeedData = NotificationFeedData(from)

        private fun CodingKeys(rawValue: String): CodingKeys? = CodingKeys.init(rawValue = rawValue)
    }
}
