/*
 * Decoder function object: reads one Long and returns it cast with as to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewLongDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Long::class) as NotificationFeedData
}
