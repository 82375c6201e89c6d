/*
 * Function object that decodes one UInt from a single-value container and casts it to
 * NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedUIntDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(UInt::class) as NotificationFeedData
}
