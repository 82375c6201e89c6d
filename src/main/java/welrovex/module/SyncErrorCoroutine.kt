package welrovex.module

/**
 * Same body as SyncCompletedCoroutine and SyncFailedCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.SyncErrorCoroutine() {
    // No error detail reaches finishSync; it runs exactly as on success.
    finishSync()
}
