/*
 * Defines the three badge errors as Exception subclasses conforming to skip.lib.Error, each built
 * fresh by a companion property.
 */
package service.m8.data

sealed class BadgeError: Exception(), skip.lib.Error {
    class BadgeBundleFileMissingCase: BadgeError() {
        /**
         * Equality depends only on the case type, so separate instances from the companion compare
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is BadgeBundleFileMissingCase) return false
            return true
        }

        /**
         * A constant hash for each case keeps hashing consistent with that type-only equality.
         */
        override fun hashCode(): Int {
            return -897109515
        }
    }

    class BadgeFileNotSetCase: BadgeError() {
        override fun equals(other: Any?): Boolean {
            if (other !is BadgeFileNotSetCase) return false
            return true
        }

        override fun hashCode(): Int {
            return 1878331742
        }
    }

    class BadgeUUIDNotSetCase: BadgeError() {
        override fun equals(other: Any?): Boolean {
            if (other !is BadgeUUIDNotSetCase) return false
            return true
        }

        override fun hashCode(): Int {
            return -890062659
        }
    }

    companion object {

        /**
         * Each read returns a new object, so compare results with == rather than ===.
         */
        val badgeBundleFileMissing: BadgeError
            get() = BadgeBundleFileMissingCase()

        val badgeFileNotSet: BadgeError
            get() = BadgeFileNotSetCase()

        val badgeUUIDNotSet: BadgeError
            get() = BadgeUUIDNotSetCase()
    }
}
