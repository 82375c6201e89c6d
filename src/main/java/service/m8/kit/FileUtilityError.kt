/*
 * Defines the errors for file work as a closed set of four cases; the two disk write cases carry
 * the underlying error that caused the failure.
 */
package service.m8.kit

sealed class FileUtilityError: Exception(), skip.lib.Error {
    class FileDownloadFailureCase: FileUtilityError() {
    }
    class DiskWriteNoPermissionFailureCase(val associated0: skip.lib.Error): FileUtilityError() {
    }
    class DiskWriteUnknownFailureCase(val associated0: skip.lib.Error): FileUtilityError() {
    }
    class FileNotFoundFailureCase: FileUtilityError() {
    }

    companion object {
        /**
         * Each read of this getter, like fileNotFoundFailure, builds a new instance, so cases are
         * told apart by type, not identity.
         */
        val fileDownloadFailure: FileUtilityError
            get() = FileDownloadFailureCase()
        fun diskWriteNoPermissionFailure(associated0: skip.lib.Error): FileUtilityError = DiskWriteNoPermissionFailureCase(associated0)
        fun diskWriteUnknownFailure(associated0: skip.lib.Error): FileUtilityError = DiskWriteUnknownFailureCase(associated0)
        val fileNotFoundFailure: FileUtilityError
            get() = FileNotFoundFailureCase()
    }
}
