/*
 * Decoder function object: reads one Float from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object LoadInboxFeedFromDiskFloatDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = Float::class) as InboxFeedData
    }
}
