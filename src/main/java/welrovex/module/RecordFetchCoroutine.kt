/*
 * Fetches one record of the given type by UUID as JSON from the server and hands the decoded
 * dictionary to processActualRecord.
 */
package welrovex.module

import service.m8.data.SMUUID
import service.m8.kit.DLog
import service.m8.kit.objectFromJSONString
import service.m8.kit.start
import service.m8.kit.URLPlatformRequestWithPath
import skip.foundation.URLRequest
import skip.lib.Dictionary
import skip.lib.sref

internal suspend fun BackgroundSync.RecordFetchCoroutine(recordType: String, uuid: SMUUID) {
    DLog("Processing Individual Record $recordType - $uuid")
    val request = URLRequest.URLPlatformRequestWithPath("api_1.0/$recordType/$uuid.json")
    val (statusCode, response) = URLRequest.start(request = request)
    // Any status but 200 throws httpError before the body is read, including other 2xx codes.
    if (statusCode != 200) { throw SyncErrors.httpError }

    val responseDict = response?.let { objectFromJSONString(it) }
    if (response == null || responseDict == null) { throw SyncErrors.parseError }

    // JSON that parses but is not a dictionary, such as an array, also throws parseError.
    val returnJSONDict = (responseDict as? Dictionary<String, Any?>).sref()
    if (returnJSONDict == null) {
        throw SyncErrors.parseError }
    processActualRecord(recordType, uuid, returnJSONDict)
}
