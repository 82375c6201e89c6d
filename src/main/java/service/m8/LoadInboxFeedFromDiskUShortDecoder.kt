/*
 * Decoder function object: reads one UShort from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object LoadInboxFeedFromDiskUShortDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = UShort::class) as InboxFeedData
    }
}
