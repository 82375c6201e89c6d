package welrovex.module

/**
 * Shows the sync as running from the start, with no progress yet.
 */
internal class ShowSyncStartedAction() : suspend () -> Unit {
    /**
     * ResetProgressCoroutine is a top-level call, so no BackgroundSync instance is needed.
     */
    override suspend fun invoke() {
        ResetProgressCoroutine()
    }
}
