/*
 * Decoder function object that asks the container for a whole NotificationFeedData, with no cast.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

internal object NotificationsViewDecoder : (SingleValueDecodingContainer) -> Any? {
    override fun invoke(it: SingleValueDecodingContainer): Any? = it.decode(NotificationFeedData::class)
}
