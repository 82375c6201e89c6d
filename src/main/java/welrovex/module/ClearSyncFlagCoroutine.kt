/*
 * Releases the sync flag that TryAcquireSyncCoroutine sets.
 */
package welrovex.module

internal suspend fun BackgroundSync.ClearSyncFlagCoroutine() {
    isSyncInProgress = false
}
