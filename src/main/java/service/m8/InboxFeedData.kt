/*
 * Holds a list of InboxItem records and converts it to and from a keyed form with one "records"
 * key whose value is an unkeyed list. Decoding reads items until the nested container is
 * exhausted, and encoding writes the whole array under that same key. Setting records stores a
 * copy between the mutation hooks.
 */
package service.m8

import skip.lib.Array
import skip.lib.Codable
import skip.lib.CodingKey
import skip.lib.DecodableCompanion
import skip.lib.Decoder
import skip.lib.Encoder
import skip.lib.MutableStruct
import skip.lib.RawRepresentable
import skip.lib.sref

class InboxFeedData : Codable, MutableStruct {

    private enum class CodingKeys(override val rawValue: String, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): CodingKey, RawRepresentable<String> {
        records("records");

        companion object {
            fun init(rawValue: String): CodingKeys? {
                // Maps a raw key string back to its case; any string other than "records" gives
                // null.
                return when (rawValue) {
                    "records" -> records
                    else -> null
                }
            }
        }
    }

    // Value semantics: reads hand out a shared reference that writes back on change, writes store a copy.
    internal var records: Array<InboxItem> = Array()
        get() = field.sref({ this.records = it })
        set(newValue) {
            @Suppress("NAME_SHADOWING") val newValue = newValue.sref()
            // The store sits between willmutate and didmutate, so both hooks run around the change
            // in that order.
            willmutate()
            field = newValue
            didmutate()
        }

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0

    constructor(records: Array<InboxItem>) {
        this.records = records
    }

    constructor(from: Decoder) {
        // A nested list of three items loops three times before wrapping the ArrayList in Array;
        // an empty list gives empty records.
        this.records = run {
            var recordsContainer = from.container(keyedBy = CodingKeys::class).nestedUnkeyedContainer(forKey = CodingKeys.records)
            val decodedRecords = ArrayList<InboxItem>()
            while (!recordsContainer.isAtEnd) {
                decodedRecords.add(recordsContainer.decode(InboxItem::class))
            }
            Array(decodedRecords, true)
        }
    }

    override fun encode(to: Encoder) {
        val container = to.container(keyedBy = CodingKeys::class)
        container.encode(records, forKey = CodingKeys.records)
    }

    /**
     * The copy goes through the records setter, so it holds its own copy of the array.
     */
    override fun scopy(): MutableStruct = InboxFeedData(records = records)

    companion object: DecodableCompanion<InboxFeedData> {
        override fun init(from: Decoder): InboxFeedData = InboxFeedData(from)

        private fun CodingKeys(rawValue: String): CodingKeys? = CodingKeys.init(rawValue = rawValue)
    }
}
