package welrovex.module

import skip.model.ObservableObject
import skip.model.ObservableObjectPublisher
import skip.model.Published

/// Class that stores and advertises the data to show the user how far along the sync process is
open class SyncProgressModel : ObservableObject {    override val objectWillChange: ObservableObjectPublisher = ObservableObjectPublisher()
    private var progressValue = Published(wrappedValue = 0.0)
    private var syncing = Published(wrappedValue = false)

    open var progress: Double
        get() = progressValue.wrappedValue
        set(value) { objectWillChange.send()
            progressValue.wrappedValue = value }

    open var isSyncing: Boolean
        get() = syncing.wrappedValue
        set(value) { objectWillChange.send()
            syncing.wrappedValue = value }
    /**
     * shared is the one instance that ResetProgressCoroutine updates.
     */
    companion object : CompanionClass() {    val shared: SyncProgressModel = SyncProgressModel() } abstract class CompanionClass    {    }
}
