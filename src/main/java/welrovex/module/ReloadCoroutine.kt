package welrovex.module

/**
 * Same body as RefreshCoroutine and RetryCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.ReloadCoroutine() {
    finishSync()
}
