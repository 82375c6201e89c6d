package welrovex.module

/**
 * Hides the progress of a targeted job sync once it is done.
 */
internal class SyncSpecificJobsFinishedAction(private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Builds a fresh ResetSyncProgressTask on each call and runs it at once.
     */
    override suspend fun invoke() {
        ResetSyncProgressTask().invoke()
    }
}
