/*
 * Tracks whether an attachment's file is available on the device and where it is. downLoad either
 * reuses a local file that already exists or starts a download. On success it sets localFileUrl
 * and then isDownloaded, and both are observed values.
 */
package service.m8

import service.m8.data.Attachment
import skip.foundation.URL
import skip.lib.Result
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

open class FileItem: Observable {
    internal var _localFileUrl = Observed<URL?>(null)
    internal open var localFileUrl: URL?
        get() = _localFileUrl.wrappedValue.sref({ this.localFileUrl = it })
        set(newValue_) {
            _localFileUrl.wrappedValue = newValue_.sref()
        }

    internal var _isDownloaded = Observed(false)
    internal open var isDownloaded: Boolean
        get() = _isDownloaded.wrappedValue
        set(newValue_) {
            _isDownloaded.wrappedValue = newValue_
        }

    internal open fun downLoad(attachment: Attachment) {
        if (!attachment.doesLocalFileExist()) {
            attachment.downloadAttachment() { result ->
                when (result) {
                    is Result.SuccessCase -> {
                        // associated0 is the URL carried by the success result.
                        localFileUrl = result.associated0
                        isDownloaded = true
                    }
                    is Result.FailureCase -> {
                        // A failed download leaves the item unchanged
                    }
                }
            }
        } else {
            // If reading localFileURL throws, the URL becomes null but isDownloaded is still set
            // to true.
            localFileUrl = try {
                attachment.localFileURL
            } catch (e: Throwable) {
                null
            }
            isDownloaded = true
        }
    }
}
