/*
 * Decoder function object: reads one ULong from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object LoadInboxFeedFromDiskULongDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = ULong::class) as InboxFeedData
    }
}
