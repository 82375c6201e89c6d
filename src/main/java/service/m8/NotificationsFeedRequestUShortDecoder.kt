/*
 * Request-side function object that decodes one UShort from a single-value container and casts it
 * to NotificationFeedData, as stated.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedRequestUShortDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(UShort::class) as NotificationFeedData
}
