package service.m8

import skip.lib.SingleValueDecodingContainer

// Single-value decode step used when loading the inbox feed from disk.
object InboxFeedDecoder : Function1<SingleValueDecodingContainer, Any?> {
    /**
     * Decodes a single value from the container as InboxFeedData.
     */
    override fun invoke(container: SingleValueDecodingContainer): Any? {
        return container.decode(InboxFeedData::class)
    }
}
