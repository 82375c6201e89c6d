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

/**
 * The notifications feed as `notifications_v1` returns it and as it is cached on disk:
 * `{"items": [NotificationItemData]}`.
 */
class NotificationFeedData : Codable, MutableStruct {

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
            var items = from.container(keyedBy = CodingKeys::class).nestedUnkeyedContainer(forKey = CodingKeys.items)
            val items_ring = ArrayList<NotificationItemData>()
            while (!items.isAtEnd) {
                items_ring.add(items.decode(NotificationItemData::class))
            }
            Array(items_ring, true)
        }
    }

    override fun encode(to: Encoder) {
        val container = to.container(keyedBy = CodingKeys::class)
        container.encode(items, forKey = CodingKeys.items)
    }

    override fun scopy(): MutableStruct = NotificationFeedData(items = items)

    companion object: DecodableCompanion<NotificationFeedData> {
        override fun init(from: Decoder): NotificationFeedData = NotificationFeedData(from)

        private fun CodingKeys(rawValue: String): CodingKeys? = CodingKeys.init(rawValue = rawValue)
    }
}
