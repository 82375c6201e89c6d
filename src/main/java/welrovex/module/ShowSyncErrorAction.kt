package welrovex.module

/**
 * Ends a sync that stopped on an error, so the next one may start.
 */
internal class ShowSyncErrorAction(private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Forwards to SyncErrorCoroutine, whose only effect is finishSync.
     */
    override suspend fun invoke() {
        sync.SyncErrorCoroutine()
    }
}
