/*
 * Tracks whether a video attachment is available locally, holding an observable downloaded flag
 * and a file URL. downLoad either uses an existing local file at once, or starts a download whose
 * callback stores the URL and sets the flag on success and only logs on failure.
 */
package service.m8

import service.m8.data.Attachment
import service.m8.kit.DLog
import skip.foundation.URL
import skip.lib.Result
import skip.lib.sref
import skip.model.Observable
import skip.model.Observed

open class VideoItem: Observable {
    internal open var isDownloaded: Boolean
        get() = _isDownloaded.wrappedValue
        set(newValue) {
            _isDownloaded.wrappedValue = newValue
        }
    internal var _isDownloaded: Observed<Boolean> = Observed(false)
    // The returned copy writes changes back through the setter
    internal open var localFileUrl: URL?
        get() = _localFileUrl.wrappedValue.sref({ this.localFileUrl = it })
        set(newValue) {
            _localFileUrl.wrappedValue = newValue.sref()
        }
    internal var _localFileUrl: Observed<URL?> = Observed(null)

    internal open fun downLoad(attachment: Attachment) {

        if (!attachment.doesLocalFileExist()) {
            attachment.downloadAttachment() {
                when(it) {
                    is Result.SuccessCase -> {
                        localFileUrl = it.associated0
                        isDownloaded = true
                    }
                    is Result.FailureCase -> { val msg = "VideoItem Error: ${it.associated0.localizedDescription}"
                        DLog(msg)
                    }
                }
            }
        } else {
            // If reading localFileURL throws, the URL becomes null but the item is still marked
            // downloaded.
            localFileUrl = try {attachment.localFileURL} catch (e: Throwable) { null }
            isDownloaded = true

        }

    }
}
