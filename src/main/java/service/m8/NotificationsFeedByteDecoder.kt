/*
 * Function object that decodes one Byte from a single-value container and casts it to
 * NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedByteDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(Byte::class) as NotificationFeedData
}
