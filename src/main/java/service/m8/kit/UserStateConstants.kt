/*
 * Holds the shared names for user state. These are the notification name posted when the state
 * changes, the string keys for the fields of the user-state object, and top-level functions that
 * turn a stored UInt back into one of the four user-state enums. Each function returns null for a
 * value its enum does not define.
 */
package service.m8.kit

import skip.foundation.Notification

/**
 * Observers must register for this exact name string to receive the change notification.
 */
val kNotificationUserStateDidChange: Notification.Name = Notification.Name("UserStateController_UserStateDidChange")

/**
 * The string values, not the Kotlin constant names, are the keys held in the state object, so code
 * that reads the object must use the same strings.
 */
val USER_STATE_OBJECT_KEY_NONCE: String = "nonce"
val USER_STATE_OBJECT_KEY_TIMESTAMP: String = "timestamp"
val USER_STATE_OBJECT_KEY_CURRENT_STATE: String = "state"
val USER_STATE_OBJECT_KEY_LAST_USER_MANUAL_ACTION_DATE: String = "manual_action_last"
val USER_STATE_OBJECT_KEY_CLOCKON_START_DATE: String = "clockon_start"
val USER_STATE_OBJECT_KEY_CLOCKOFF_DATE: String = "clockoff_last"
val USER_STATE_OBJECT_KEY_CHECKIN_START_DATE: String = "checkin_start"
val USER_STATE_OBJECT_KEY_CHECKIN_REGARDING_JOB_UUID: String = "checkin_uuid"
val USER_STATE_OBJECT_KEY_CHECKIN_WAS_AUTOMATED: String = "checkin_auto"
val USER_STATE_OBJECT_KEY_RESUME_CHECKIN_FOR_JOB_UUID_AFTER_BREAK: String = "job_after_break"
val USER_STATE_OBJECT_KEY_BREAK_END_DATE: String = "break_until"
val USER_STATE_OBJECT_KEY_JOB_UUID: String = "job_uuid"
val USER_STATE_OBJECT_KEY_STAFF_UUID: String = "staff_uuid"
val USER_STATE_OBJECT_KEY_NAVIGATION_START: String = "navigation_start"
val USER_STATE_OBJECT_KEY_NAVIGATION_START_LAT: String = "navigation_start_lat"
val USER_STATE_OBJECT_KEY_NAVIGATION_START_LNG: String = "navigation_start_lng"
val USER_STATE_OBJECT_KEY_TRAVEL_TIME_IN_SECONDS: String = "travel_seconds"
val USER_STATE_OBJECT_KEY_TRAVEL_DISTANCE_IN_METRES: String = "travel_metres"
val USER_STATE_OBJECT_KEY_SMART_LABOUR_MATERIAL_UUID: String = "sl_material_uuid"
val USER_STATE_OBJECT_KEY_SMART_LABOUR_JOB_MATERIAL_UUID: String = "sl_job_material_uuid"
val USER_STATE_OBJECT_KEY_SMART_LABOUR_ROUNDING_PREFERENCE: String = "sl_rounding"
val USER_STATE_OBJECT_KEY_SMART_LABOUR_TRAVEL_TIME_PREFERENCE: String = "sl_travel"

/**
 * These functions share their enum's name, so a call such as UserStateCheckInOutType(rawValue =
 * UInt(2)) reads like a constructor; it delegates to the companion init and returns automated,
 * while 3 returns null.
 */
fun UserStateCheckInOutType(rawValue: UInt): UserStateCheckInOutType? = UserStateCheckInOutType.init(rawValue = rawValue)

fun UserStateClockOnOffType(rawValue: UInt): UserStateClockOnOffType? = UserStateClockOnOffType.init(rawValue = rawValue)

fun UserStateControllerSource(rawValue: UInt): UserStateControllerSource? = UserStateControllerSource.init(rawValue = rawValue)

/**
 * For example, rawValue UInt(4) gives checkedInState.
 */
fun UserStateControllerState(rawValue: UInt): UserStateControllerState? = UserStateControllerState.init(rawValue = rawValue)
