/*
 * Holds the observable state for one inbox item and fetches its message body as HTML.
 * downloadMessage reads the item's message_url, starts a task that sets isDownloadingMessage,
 * awaits downloadMessageFromURL, then clears the flag. The fetch stores the UTF-8 decoded body in
 * messageHTML only when the status is 200. Each property reads and writes through its own Observed
 * holder, so observers see every change.
 */
package service.m8

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.URLPlatformRequestWithPath
import skip.foundation.HTTPURLResponse
import skip.foundation.StringEncoding
import skip.foundation.URLRequest
import skip.foundation.URLSession
import skip.foundation.String
import skip.lib.Async
import skip.lib.Task
import skip.lib.aserror
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

open class InboxItemViewModel: Observable {
    internal open var inboxItem: InboxItem?
        get() = _inboxItem.wrappedValue.sref({ this.inboxItem = it })
        set(newValue) {
            _inboxItem.wrappedValue = newValue.sref()
        }
    internal var _inboxItem: Observed<InboxItem?> = Observed(null)
    internal open var isDownloadingMessage: Boolean
        get() = _isDownloadingMessage.wrappedValue
        set(newValue) {
            _isDownloadingMessage.wrappedValue = newValue
        }
    internal var _isDownloadingMessage: Observed<Boolean> = Observed(false)
    internal open var messageHTML: String?
        get() = _messageHTML.wrappedValue
        set(newValue) {
            _messageHTML.wrappedValue = newValue
        }
    internal var _messageHTML: Observed<String?> = Observed(null)
    internal open var refreshInboxFeed: (suspend () -> Unit)?
        get() = _refreshInboxFeed.wrappedValue
        set(newValue) {
            _refreshInboxFeed.wrappedValue = newValue
        }
    internal var _refreshInboxFeed: Observed<(suspend () -> Unit)?> = Observed(null)

    internal open fun downloadMessage() {
        // If inboxItem or its message_url is null, no task starts and isDownloadingMessage stays
        // false.
        inboxItem?.message_url?.let { message_url ->
            Task {
                isDownloadingMessage = true
                downloadMessageFromURL(message_url)
                // This runs after the suspend call returns. Errors raised by the request are
                // caught inside downloadMessageFromURL, so they do not skip this reset.
                isDownloadingMessage = false
            }
        }
    }

    internal open suspend fun downloadMessageFromURL(messageURL: String) {
        Async.run {
            try {
                val request = URLRequest.URLPlatformRequestWithPath(
                    strRequestName = messageURL
                )

                // Send the request off to the server
                val (data, urlResponse) = URLSession.shared.data(request)

                // We expect an HTTP response
                val httpResponse = urlResponse as? HTTPURLResponse

                // On success the response body becomes the message HTML
                if (httpResponse?.statusCode == 200) {
                    messageHTML = String(data, StringEncoding.utf8)
                } else {
                    // Any status other than 200 lands here, including HTTP responses such as 404,
                    // and messageHTML keeps its earlier value.
                    DLog("Error: Response was not an HTTP response")
                }
            } catch (e: Throwable) {
                // Failures in building or sending the request are reported, not rethrown, and
                // messageHTML is left unchanged.
                ErrorReportController.report(e.aserror())
            }
        }
    }

}
