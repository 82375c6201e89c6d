/*
 * Decoder function object: reads one UByte from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object LoadInboxFeedFromDiskUByteDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = UByte::class) as InboxFeedData
    }
}
