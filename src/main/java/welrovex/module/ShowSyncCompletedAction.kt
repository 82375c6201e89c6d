package welrovex.module

/**
 * Ends a sync that succeeded, so the next one may start.
 */
internal class ShowSyncCompletedAction(private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Forwards to SyncCompletedCoroutine, whose only effect is finishSync.
     */
    override suspend fun invoke() {
        sync.SyncCompletedCoroutine()
    }
}
