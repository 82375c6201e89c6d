/*
 * Declares an observable sync manager with one shared instance, reachable through its companion
 * and exposing a change publisher.
 */
package service.m8

import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher

open class SyncManager: ObservableObject {
    override val objectWillChange = ObservableObjectPublisher()
    companion object: CompanionClass() {
        internal override val shared = SyncManager()
    }
    open class CompanionClass {
        internal open val shared: SyncManager
            get() = SyncManager.shared
    }
}
