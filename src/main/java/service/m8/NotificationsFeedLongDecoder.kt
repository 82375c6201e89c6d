/*
 * Function object that decodes one Long from a single-value container and casts it to
 * NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedLongDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(Long::class) as NotificationFeedData
}
