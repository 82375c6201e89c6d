/*
 * Defines the error type for persistent store failures. Its one case equals any other instance of
 * that case and hashes to a fixed constant, and the companion getter builds a new instance on each
 * read.
 */
package service.m8.data

import skip.lib.Error

public sealed class PersistentStoreError(
): Exception(), Error {
    public class UnableToGetSQLContextCase: PersistentStoreError() {
        override fun equals(other: Any?): Boolean {
            return other is UnableToGetSQLContextCase
        }

        override fun hashCode(): Int {
            return -1599348743
        }
    }

    public companion object {
        public val unableToGetSQLContext: PersistentStoreError
            get() {
                return UnableToGetSQLContextCase()
            }
    }
}
