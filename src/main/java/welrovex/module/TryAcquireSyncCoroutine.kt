/*
 * Sets the sync flag if clear, and returns whether this call set it.
 */
package welrovex.module

internal suspend fun BackgroundSync.TryAcquireSyncCoroutine(): Boolean {
    if (!isSyncInProgress) {
    isSyncInProgress = true
    return true }
    return false
}
