/*
 * Request-side function object that decodes one Boolean from a single-value container and casts it
 * to NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedRequestBooleanDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(Boolean::class) as NotificationFeedData
}
