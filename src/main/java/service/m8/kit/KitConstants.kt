package service.m8.kit

/**
 * The date pattern the data layer writes and reads (DatabaseTransactionManagement.setField(Date)).
 */
const val kJSONCompatibleDateTimeFormatKey: String = "yyyy-MM-dd HH:mm:ss"
/**
 * The capitalised name is an alias with the same value, so both spellings always agree.
 */
const val KJSONCompatibleDateTimeFormatKey: String = kJSONCompatibleDateTimeFormatKey

/**
 * Preference keys. Renaming one orphans values already saved under the old name.
 */
const val kPrefUsernameKey: String = "username"
/**
 * An alias of the lower-case key; both read the same preference.
 */
const val KPrefUsernameKey: String = kPrefUsernameKey
const val kPrefPasswordKey: String = "password"
const val KPrefPasswordKey: String = kPrefPasswordKey
const val kPrefCachedAuthKeyExpiry: String = "cached_auth_key_expiry"

/**
 * Setting names, as the server's keys and the key_value table spell them.
 */
const val kSettingCrashReportingEnabled: String = "crash_reporting_enabled"
const val KSettingCrashReportingEnabled: String = kSettingCrashReportingEnabled
const val KSettingUserStateKey: String = "user_state"
const val kSettingDBTarget: String = "db_target"

/**
 * The preferences suite that every preference lives in.
 */
const val kAppGroupKey: String = "app_group"

/**
 * Hosts used only when no https_server_domain / session_domain_name is stored.
 */
const val kServerSecureDomainName1: String = "localhost"
/**
 * Same text as kServerSecureDomainName1 but a separate constant, so either can change alone.
 */
const val KSessionDomainName: String = "localhost"

/**
 * Observers match these names by exact text, spelling included, so renaming one silently breaks
 * them.
 */
const val KNOTIFICATION_KEY_USER_DID_AUTHENTICATE_SUCCESSFULLY: String = "UserDidAuthenticateSuccessfully"
const val KNOTIFICATION_KEY_USER_DID_LOOSE_AUTHENTICATION: String = "UserDidLooseAuthentication"
