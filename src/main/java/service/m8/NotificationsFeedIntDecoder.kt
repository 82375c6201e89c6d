/*
 * Function object that decodes one Int from a single-value container and casts it to
 * NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedIntDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(Int::class) as NotificationFeedData
}
