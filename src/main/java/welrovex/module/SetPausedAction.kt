package welrovex.module

/**
 * Records a pause request that QueueStopCoroutine later clears before restarting the queue.
 */
internal class SetPausedAction(private val sync: BackgroundSync) : suspend () -> Unit {

    override suspend fun invoke() {
        // This always pauses the sync and never sets false.
        sync.paused = true
    }
}
