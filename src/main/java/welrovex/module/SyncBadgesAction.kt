/*
 * Logs a message, calls BadgeSyncCoroutine on the given BackgroundSync, then calls its drainQueue.
 */
package welrovex.module

import service.m8.kit.DLog

internal class SyncBadgesAction(private val sync: BackgroundSync) : suspend () -> Unit {

    override suspend fun invoke() {
        DLog("Syncing Badges...")
        sync.BadgeSyncCoroutine()
        sync.drainQueue()
    }
}
