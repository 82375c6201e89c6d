package welrovex.module

/**
 * Same body as ReloadCoroutine and RetryCoroutine: only finishSync runs.
 */
internal suspend fun BackgroundSync.RefreshCoroutine() {
    finishSync()
}
