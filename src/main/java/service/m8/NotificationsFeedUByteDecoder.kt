/*
 * Function object that decodes one UByte from a single-value container and casts it to
 * NotificationFeedData.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedUByteDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(UByte::class) as NotificationFeedData
}
