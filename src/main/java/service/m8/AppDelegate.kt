package service.m8

import service.m8.kit.EventPublisher
import service.m8.kit.EventPublisherDelegate
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.start
import skip.foundation.URLRequest
import skip.lib.Dictionary
import skip.lib.Task
import skip.lib.Tuple2
import skip.lib.dictionaryOf
import skip.lib.sref

open class AppDelegate: EventPublisherDelegate {
    
    companion object {
        /**
         * Single shared instance; creating it registers it as the event publisher delegate.
         */
        internal val shared = AppDelegate()

        /** The folder of the app's asset files (the diary icons), as a file path. */
        internal const val ASSET_PATH = "/android_asset/"
    }
    
    init {
        // Registration happens on construction, so each new instance replaces the delegate.
        EventPublisher.delegate = this
    }
    
    /**
     * Fire-and-forget: the request runs in a task and this method returns at once without
     * reporting failures.
     */
    override fun eventPublisherTrackUserEvent(strEventName: String, properties: Dictionary<String, Any?>?) {
        // send the event to the server, tagged with the app platform and source
        Task {
            // Null properties become an empty dictionary, so the tags below are always added.
            var properties = (properties ?: dictionaryOf()).sref()
            // These keys overwrite any caller-supplied values of the same name.
            properties["AppPlatform"] = "Skip"
            properties["Source"] = "App"
            val parameters: Dictionary<String, Any> = dictionaryOf(Tuple2("eventName", strEventName), Tuple2("properties", properties))
            val request = URLRequest.URLPlatformRequestWithPath("mobile_mp_event_v1", parameters)
            URLRequest.start(request)
        }
    }
}
