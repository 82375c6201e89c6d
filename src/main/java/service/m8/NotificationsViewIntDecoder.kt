/*
 * Decoder function object: reads one Int and returns it cast with as to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewIntDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(Int::class) as NotificationFeedData
}
