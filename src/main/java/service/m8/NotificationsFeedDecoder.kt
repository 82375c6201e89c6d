/*
 * Function object that decodes a NotificationFeedData value straight from a single-value
 * container, with no cast.
 */
package service.m8

import skip.lib.SingleValueDecodingContainer

object NotificationsFeedDecoder : (SingleValueDecodingContainer) -> Any {
    override operator fun invoke(it: SingleValueDecodingContainer): Any = it.decode(NotificationFeedData::class)
}
