/*
 * Records where a user-state change came from: local (1), remote (2) or restore (3). It also looks
 * a source up by its raw value.
 */
package service.m8.kit

import skip.lib.RawRepresentable
import skip.lib.UInt

enum class UserStateControllerSource(override val rawValue: UInt, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): RawRepresentable<UInt> {

    local(UInt(1)),
    remote(UInt(2)),
    restore(UInt(3));

    companion object {
        /**
         * Any value outside 1 to 3 returns null.
         */
        fun init(rawValue: UInt): UserStateControllerSource? = when (rawValue) {
            UInt(1) -> local
            UInt(2) -> remote
            UInt(3) -> restore
            else -> null
        }
    }
}
