/*
 * Lists the errors that attachment handling can raise, as Exception subclasses that also conform
 * to skip.lib.Error; the companion builds each case.
 */
package service.m8.data

sealed class AttachmentError: Exception(), skip.lib.Error {
    class AttachmentTypeDoesNotSupportThumbnailCase: AttachmentError() {
    }

    class AttachmentUUIDNotSetCase: AttachmentError() {
    }

    class InvalidFileTypeBlankCase: AttachmentError() {
    }

    class InvalidFileTypeCase: AttachmentError() {
    }

    /**
     * The only case with a payload, a string that invalidFileTypePrefix passes in unchanged.
     */
    class InvalidFileTypePrefixCase(val associated0: String): AttachmentError() {
    }

    class InvalidFileTypeGettingLocalFilePathCase: AttachmentError() {
    }

    /**
     * Each accessor builds a new instance, and since these cases do not override equals, two
     * results from the same accessor compare unequal.
     */
    companion object {

        val attachmentTypeDoesNotSupportThumbnail: AttachmentError
            get() = AttachmentTypeDoesNotSupportThumbnailCase()

        val attachmentUUIDNotSet: AttachmentError
            get() = AttachmentUUIDNotSetCase()

        val invalidFileTypeBlank: AttachmentError
            get() = InvalidFileTypeBlankCase()

        val invalidFileType: AttachmentError
            get() = InvalidFileTypeCase()

        fun invalidFileTypePrefix(associated0: String): AttachmentError = InvalidFileTypePrefixCase(associated0)

        val invalidFileTypeGettingLocalFilePath: AttachmentError
            get() = InvalidFileTypeGettingLocalFilePathCase()
    }
}
