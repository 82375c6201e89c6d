package welrovex.module

/**
 * Same body as ReloadCoroutine and RefreshCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.RetryCoroutine() {
    finishSync()
}
