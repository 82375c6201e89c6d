/*
 * Decoder function object: reads one Float and returns it cast with as to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewFloatDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Float::class) as NotificationFeedData
}
