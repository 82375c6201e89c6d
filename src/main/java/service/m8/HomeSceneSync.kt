/*
 * Logs a message, then starts a sync through the shared background sync object.
 */
package service.m8

import service.m8.kit.DLog

import welrovex.module.BackgroundSync

class HomeSceneSync {
    suspend fun run() {
        DLog("Scene Phase triggered sync")
        BackgroundSync.shared.syncNow()
    }
}
