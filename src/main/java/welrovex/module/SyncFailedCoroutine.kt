package welrovex.module

/**
 * Same body as SyncErrorCoroutine and SyncCompletedCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.SyncFailedCoroutine() {
    // The refusal is not passed on; finishSync runs as for any other ending.
    finishSync()
}
