package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewDecode3 : (SingleValueDecodingContainer) -> Any? {
    /**
     * Decodes one Byte from the container, then casts the result to NotificationFeedData.
     */
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Byte::class) as NotificationFeedData
}
