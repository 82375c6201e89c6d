/*
 * Defines the closed set of errors that record code throws, such as when a database row lacks a
 * readable uuid. Each case is a stateless subclass that is both a Kotlin Exception and a skip
 * Error, so it can be thrown and caught either way. Equality depends only on the case type, so any
 * two instances of one case are equal, and each case returns its own fixed hash so equal instances
 * hash alike. The companion getters build a new instance on every access, which gives call sites
 * an enum-like form such as throwing DatabaseTransactionManagementError.invalidUUID.
 */
package service.m8.data

/**
 * Sealed, so a when over these cases can be exhaustive without an else branch.
 */
sealed class DatabaseTransactionManagementError: Exception(), skip.lib.Error {
    class InvalidUUIDCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is InvalidUUIDCase
        override fun hashCode(): Int = 59656290
    }
    class UuidNotFoundCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is UuidNotFoundCase
        override fun hashCode(): Int = -497699910
    }
    class RecordSearchFailureCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is RecordSearchFailureCase
        override fun hashCode(): Int = -2045793119
    }
    class DropColumnFailedCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is DropColumnFailedCase
        override fun hashCode(): Int = -963378638
    }
    class InvalidDTMObjectConfigCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is InvalidDTMObjectConfigCase
        override fun hashCode(): Int = 520803031
    }
    class InvalidUUIDRecordNotYetSavedCase: DatabaseTransactionManagementError() {
        override fun equals(other: Any?): Boolean = other is InvalidUUIDRecordNotYetSavedCase
        override fun hashCode(): Int = 1259416383
    }

    companion object {
        /**
         * Each read returns a fresh object: two reads are equal by equals but are never the same
         * reference.
         */
        val invalidUUID: DatabaseTransactionManagementError get() = InvalidUUIDCase()
        val uuidNotFound: DatabaseTransactionManagementError get() = UuidNotFoundCase()
        val recordSearchFailure: DatabaseTransactionManagementError get() = RecordSearchFailureCase()
        val dropColumnFailed: DatabaseTransactionManagementError get() = DropColumnFailedCase()
        val invalidDTMObjectConfig: DatabaseTransactionManagementError get() = InvalidDTMObjectConfigCase()
        val invalidUUIDRecordNotYetSaved: DatabaseTransactionManagementError get() = InvalidUUIDRecordNotYetSavedCase()
    }
}
