package welrovex.module

import skip.lib.Double
import skip.lib.MainActor

/// Sets the progress fraction `done/total` on `SyncProgressModel` on the main actor.
internal class RunSetProgressTask(private val done: Int, private val total: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        MainActor.run {
            // With total 0 this divides doubles, giving NaN or infinity rather than throwing; 3 of
            // 4 gives 0.75.
            SyncProgressModel.shared.progress = Double(done) / Double(total)
        }
    }
}
