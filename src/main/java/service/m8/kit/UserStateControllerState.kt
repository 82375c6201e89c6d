/*
 * Lists the user states, each with a distinct power-of-two raw value from 1 to 16, and looks a
 * state up by its raw value.
 */
package service.m8.kit

import skip.lib.RawRepresentable
import skip.lib.UInt

enum class UserStateControllerState(override val rawValue: UInt, @Suppress("UNUSED_PARAMETER") unusedp: Nothing? = null): RawRepresentable<UInt> {

    clockedOnState(UInt(1)),
    navigatingToJobState(UInt(2)),
    checkedInState(UInt(4)),
    onBreakState(UInt(8)),
    smartLabourOnState(UInt(16));

    companion object {
        /**
         * Only the five exact values match. A combined value such as 5 (1 + 4) is not split into
         * states and returns null.
         */
        fun init(rawValue: UInt): UserStateControllerState? = when (rawValue) {
            UInt(1) -> clockedOnState
            UInt(2) -> navigatingToJobState
            UInt(4) -> checkedInState
            UInt(8) -> onBreakState
            UInt(16) -> smartLabourOnState
            else -> null
        }
    }
}
