/*
 * Defines the callback that EventPublisher invokes with each event name and its optional
 * properties.
 */
package service.m8.kit

import skip.lib.Dictionary

interface EventPublisherDelegate {
    fun eventPublisherTrackUserEvent(
        strEventName: String,
        properties: Dictionary<String, Any?>?
    )
}
