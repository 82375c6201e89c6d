/*
 * Sends one inbox item's UUID to the mobile_inbox_read_v1 path to mark it read, reporting any
 * failure rather than throwing it.
 */
package service.m8

import service.m8.kit.ErrorReportController
import service.m8.kit.URLPlatformRequestWithPath
import service.m8.kit.start

import skip.foundation.URLRequest
import skip.lib.Tuple2
import skip.lib.aserror
import skip.lib.dictionaryOf

suspend fun URLRequest.Companion.markAsReadRequest(strUUID: String) {
    val dict = dictionaryOf(Tuple2("strUUID", strUUID))
    try {
        val request = URLPlatformRequestWithPath("mobile_inbox_read_v1", dict)
        start(request)
    } catch(err: Throwable) {
        // Errors are reported here and not rethrown, so the caller gets no sign that the request
        // failed.
        ErrorReportController.report("InboxView.markAsRead: " + err.aserror().localizedDescription)
    }
}
