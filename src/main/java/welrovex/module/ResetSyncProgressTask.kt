package welrovex.module

import skip.lib.MainActor

/// Clears the sync progress state on the main actor.
internal class ResetSyncProgressTask() : suspend () -> Unit {
    override suspend fun invoke() {
        MainActor.run {
            // Both updates run in one main actor block, so the model is never active with a stale
            // fraction.
            SyncProgressModel.shared.setActive(false)
            SyncProgressModel.shared.setFraction(0.0)
        }
    }
}
