package service.m8

import skip.lib.SingleValueDecodingContainer

/**
 * Decodes a `Double` from a single-value container and returns it as `InboxFeedData`.
 */
object InboxFeedDoubleDecoder : (SingleValueDecodingContainer) -> Any {
    /**
     * Reads the container as Double and casts it, without conversion, to InboxFeedData.
     */
    override operator fun invoke(it: SingleValueDecodingContainer): InboxFeedData = it.decode(Double::class) as InboxFeedData
}
