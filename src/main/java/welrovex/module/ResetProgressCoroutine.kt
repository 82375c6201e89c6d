/*
 * Marks the shared progress model as syncing, starting from zero.
 */
package welrovex.module

internal suspend fun ResetProgressCoroutine() {
    SyncProgressModel.shared.isSyncing = true
    SyncProgressModel.shared.progress = 0.0
}
