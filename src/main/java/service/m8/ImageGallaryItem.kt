/*
 * Observable model for one gallery attachment that tracks whether its file is available locally.
 * The isDownloaded flag is backed by an Observed value, so views that read it are refreshed when
 * it changes. download() fetches only when no local file exists. Both paths end by setting the
 * flag to true, and a failed download leaves it as it was.
 */
package service.m8

import service.m8.data.Attachment
import skip.lib.Result
import skip.model.Observable
import skip.model.Observed

open class ImageGallaryItem: Observable {
    internal var _isDownloaded: Observed<Boolean> = Observed(false)
    internal val attachment: Attachment

    constructor(attachment: Attachment) {
        this.attachment = attachment
        // Seeded from the file system, so an attachment fetched earlier counts as downloaded
        // without calling download().
        _isDownloaded = Observed(attachment.doesLocalFileExist())
    }

    internal open fun download() {
        if (!this.attachment.doesLocalFileExist()) {
            this.attachment.downloadAttachment { result ->
                when (result) {
                    is Result.SuccessCase -> {
                        // Resolve the local file URL; failures are ignored
                        try {
                            this.attachment.localFileURL
                        } catch (error: Throwable) {
                        }
                        // Runs inside the completion callback, so the flag flips only after a
                        // successful download.
                        this.isDownloaded = true
                    }
                    is Result.FailureCase -> {
                    }
                }
            }
        } else {
            // Resolve the local file URL; failures are ignored
            try {
                this.attachment.localFileURL
            } catch (error: Throwable) {
            }
            this.isDownloaded = true
        }
    }

    internal open var isDownloaded: Boolean
        get() = this._isDownloaded.wrappedValue
        set(newValue) {
            this._isDownloaded.wrappedValue = newValue
        }
}
