/*
 * Defines the sync errors as a sealed class of seven case classes. Each instance equals any other
 * instance of its own class and has a fixed hash code, so fresh instances compare like enum cases.
 * The companion builds a new instance on every call or property read and maps several aliases onto
 * one case: for example, missingUUID, nullBodyError and invalidData all yield ParseError, which
 * equals parseError.
 */
package welrovex.module

import skip.lib.Error

/// Identification types of all possible errors of this synchronizer
sealed class SyncErrors : Exception(), Error {
    class UnknownError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is UnknownError
        override fun hashCode(): Int = -267340254
    }
    class HttpError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is HttpError
        override fun hashCode(): Int = -922480228
    }
    class ParseError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is ParseError
        override fun hashCode(): Int = -2085153808
    }
    class NotFoundError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is NotFoundError
        override fun hashCode(): Int = -412956822
    }
    class TimeoutError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is TimeoutError
        override fun hashCode(): Int = 1346323336
    }
    class ConflictError : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is ConflictError
        override fun hashCode(): Int = 756579135
    }

    class Unauthorized : SyncErrors() {
        override fun equals(other: Any?): Boolean = other is Unauthorized
        override fun hashCode(): Int = 1409213651
    }

    /**
     * syncInProgress exists both as a property and as a function, and both return ConflictError,
     * the same case as conflictError.
     */
    companion object {
        fun unauthorized(): SyncErrors = Unauthorized()
        /**
         * syncFailed maps to UnknownError, the same case as unknownError.
         */
        fun syncFailed(): SyncErrors = UnknownError()
        val syncInProgress: SyncErrors
            get() = ConflictError()
        fun syncInProgress(): SyncErrors = ConflictError()
        fun httpStatusError(): SyncErrors = HttpError()
        /**
         * httpStatusError and badStatusCode, like httpError, give HttpError and carry no status
         * code.
         */
        fun badStatusCode(): SyncErrors = HttpError()
        fun nullBodyError(): SyncErrors = ParseError()
        fun invalidData(): SyncErrors = ParseError()
        fun missingUUID(): SyncErrors = ParseError()
        fun missingUuidError(): SyncErrors = ParseError()
        val unknownError: SyncErrors
            get() = UnknownError()
        val httpError: SyncErrors
            get() = HttpError()
        val parseError: SyncErrors
            get() = ParseError()
        val notFoundError: SyncErrors
            get() = NotFoundError()
        val timeoutError: SyncErrors
            get() = TimeoutError()
        val conflictError: SyncErrors
            get() = ConflictError()
    }
}
