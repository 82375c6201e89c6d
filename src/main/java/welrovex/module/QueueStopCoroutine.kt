/*
 * Marks the queue stopped; a paused queue is unpaused and restarted.
 */
package welrovex.module

internal suspend fun BackgroundSync.QueueStopCoroutine() {
    queueRunning = false
    if (paused) { paused = false; startQueue() }
}
