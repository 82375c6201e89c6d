package welrovex.module

import skip.lib.MainActor

/// Clears the sync progress state on the main actor.
internal class ResetSyncProgressTask() : suspend () -> Unit {
    override suspend fun invoke() {
        MainActor.run {
            // Both updates run in one main actor block, so the model is never active with a stale
            // fraction.
            SyncProgressModel.shared.isSyncing = false
            SyncProgressModel.shared.progress = 0.0
        }
    }
}
