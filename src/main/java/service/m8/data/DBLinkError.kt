/*
 * Errors thrown by DBLink: one case for a missing SQL context, and cases carrying a failure
 * message for exec, query and a missing database, each built through a companion factory.
 */
package service.m8.data

import skip.lib.*

sealed class DBLinkError: Exception(), Error {
    class SqlContextInvalidCase: DBLinkError()
    class ExecFailedCase(val associated0: String): DBLinkError()
    class QueryFailedCase(val associated0: String): DBLinkError()
    class DatabaseNotFoundCase(val associated0: String): DBLinkError()

    companion object {
        /**
         * Each access returns a new instance, so test with is SqlContextInvalidCase rather than by
         * identity.
         */
        val sqlContextInvalid: DBLinkError
            get() = SqlContextInvalidCase()
        fun execFailed(associated0: String): DBLinkError = ExecFailedCase(associated0)
        fun queryFailed(associated0: String): DBLinkError = QueryFailedCase(associated0)
        fun databaseNotFound(associated0: String): DBLinkError = DatabaseNotFoundCase(associated0)
    }
}
