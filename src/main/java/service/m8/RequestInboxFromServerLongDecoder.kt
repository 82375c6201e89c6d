/*
 * Decoder function object: reads one Long from the container and returns it cast with as to
 * InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object RequestInboxFromServerLongDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = Long::class) as InboxFeedData
    }
}
