/*
 * Forwards named user events with optional properties to one EventPublisherDelegate stored on the
 * companion object. CompanionClass exposes the delegate and trackUserEvent as open members, which
 * the companion overrides with the stored field and the real logic. Without a delegate, events are
 * dropped silently, except in debug mode, where fatalError stops the app.
 */
package service.m8.kit

import skip.lib.Dictionary
import skip.lib.fatalError
import skip.lib.sref

open class EventPublisher {
    companion object: CompanionClass() {
        override var delegate: EventPublisherDelegate? = null
            get() = field.sref({ EventPublisher.delegate = it })
            set(newValue) {
                field = newValue.sref()
            }

        override fun trackUserEvent(strEventName: String, properties: Dictionary<String, Any?>?) {
            if (ServiceM8KitState.isDebugEnabled) {
                if (EventPublisher.delegate == null)
                    fatalError("Cannot track user event, without EventPublisherDelegate Defined")
            }

            // The delegate is read once into a local, so the null check and the call use the same
            // value.
            val dele = EventPublisher.delegate
            if (dele != null)
                dele.eventPublisherTrackUserEvent(strEventName, properties)
        }
    }

    constructor()

    open class CompanionClass {
        open var delegate: EventPublisherDelegate?
            get() = EventPublisher.delegate
            set(newValue) {
                EventPublisher.delegate = newValue
            }

        open fun trackUserEvent(strEventName: String, properties: Dictionary<String, Any?>?) {
            EventPublisher.trackUserEvent(strEventName = strEventName, properties = properties)
        }
    }
}
