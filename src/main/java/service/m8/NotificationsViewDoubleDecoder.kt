/*
 * Decoder function object: reads one Double and returns it cast with as to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewDoubleDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Double::class) as NotificationFeedData
}
