package welrovex.module

/**
 * Sends the changes still queued, including those left from an earlier run.
 */
internal class DrainQueueTask() : suspend () -> Unit {
    /**
     * Uses BackgroundSync.shared, not an instance passed in as the other actions take.
     */
    override suspend fun invoke() {
        BackgroundSync.shared.startQueue()
    }
}
