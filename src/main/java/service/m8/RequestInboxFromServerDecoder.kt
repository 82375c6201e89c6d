/*
 * Decoder function object that asks the single-value container for a whole InboxFeedData, with no
 * cast afterwards.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

/**
 * Decodes InboxFeedData directly.
 */
internal object RequestInboxFromServerDecoder: (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? {
        return it.decode(type = InboxFeedData::class)
    }
}
