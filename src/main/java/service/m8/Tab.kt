/*
 * Names the app's three tabs and maps each one to and from its string raw value.
 */
package service.m8

import skip.lib.RawRepresentable

enum class Tab: RawRepresentable<String> {
    jobs,
    notifications,
    settings;

    companion object {
        /**
         * Unknown strings return null rather than throwing; for example, "home" gives null.
         */
        fun init(rawValue: String): Tab? {
            return when (rawValue) {
                "jobs" -> Tab.jobs
                "notifications" -> Tab.notifications
                "settings" -> Tab.settings
                else -> null
            }
        }
    }

    override val rawValue: String
        get() {
            return when (this) {
                Tab.jobs -> "jobs"
                Tab.notifications -> "notifications"
                Tab.settings -> "settings"
            }
        }
}
