/*
 * Decoder function object: reads one Short and returns it cast with as to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewShortDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Short::class) as NotificationFeedData
}
