package welrovex.module

/**
 * Marks the upload queue as stopped, and runs it again for changes queued meanwhile.
 */
internal class QueueProcessorFinishedAction(private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Every state change happens in QueueStopCoroutine; this only forwards the call.
     */
    override suspend fun invoke() {
        sync.QueueStopCoroutine()
    }
}
