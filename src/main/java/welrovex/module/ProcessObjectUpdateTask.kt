package welrovex.module

import service.m8.data.SMUUID

/**
 * Fetches one changed record from the server and stores it.
 */
internal class ProcessObjectUpdateTask(private val objectName: String, private val uuid: SMUUID, private val sync: BackgroundSync) : suspend () -> Unit {
    /**
     * Each run fetches exactly one record, named by objectName and uuid.
     */
    override suspend fun invoke() {
        sync.RecordFetchCoroutine(objectName, uuid)
    }
}
