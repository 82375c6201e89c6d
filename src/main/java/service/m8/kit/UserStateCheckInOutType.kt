/*
 * Says how a check-in or check-out was made, manual (1) or automated (2), and looks a state up by
 * its raw value.
 */
package service.m8.kit

import skip.lib.RawRepresentable
import skip.lib.UInt

enum class UserStateCheckInOutType(override val rawValue: UInt, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): RawRepresentable<UInt> {

    manual(UInt(1)),
    automated(UInt(2));

    companion object {
        /**
         * Any raw value other than 1 or 2 gives null.
         */
        fun init(rawValue: UInt): UserStateCheckInOutType? = when (rawValue) {
            UInt(1) -> manual
            UInt(2) -> automated
            else -> null
        }
    }
}
