/*
 * Decoder function object: reads one String from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object LoadInboxFeedFromDiskStringDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = String::class) as InboxFeedData
    }
}
