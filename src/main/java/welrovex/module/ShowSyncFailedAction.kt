package welrovex.module

/**
 * Ends a sync the server refused, so it may be tried again.
 */
internal class ShowSyncFailedAction(private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Forwards to SyncFailedCoroutine, whose only effect is finishSync.
     */
    override suspend fun invoke() {
        sync.SyncFailedCoroutine()
    }
}
