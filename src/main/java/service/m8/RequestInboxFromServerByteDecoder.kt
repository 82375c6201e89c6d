/*
 * Decoder function object: reads one Byte from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object RequestInboxFromServerByteDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = Byte::class) as InboxFeedData
    }
}
