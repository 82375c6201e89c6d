package service.m8

import skip.lib.SingleValueDecodingContainer

/**
 * Decodes a `UInt` from a single-value container and returns it as `InboxFeedData`.
 */
object InboxFeedUnsignedDecoder : (SingleValueDecodingContainer) -> Any {
    /**
     * Reads the container as UInt and casts it, without conversion, to InboxFeedData.
     */
    override operator fun invoke(it: SingleValueDecodingContainer): InboxFeedData = it.decode(UInt::class) as InboxFeedData
}
