/*
 * Decoder function object: reads one Boolean from the single-value container and returns it cast
 * with as to InboxFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object RequestInboxFromServerBooleanDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = Boolean::class) as InboxFeedData
    }
}
