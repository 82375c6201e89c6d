package welrovex.module

/**
 * Same body as SyncErrorCoroutine and SyncFailedCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.SyncCompletedCoroutine() {
    // The outcome is not passed on; finishSync is the only effect.
    finishSync()
}
