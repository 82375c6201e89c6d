/*
 * Gives the kit one static entry point for string settings and passes every read and write to a
 * delegate that the host app sets. Reads fall back to the caller's default when no delegate is
 * set. Writes then return false. Batch values are turned into strings first, with booleans stored
 * as "1" or "0". ServiceM8KitState.isDebugEnabled decides whether a missing delegate is only
 * logged or, on a single write, stops the process.
 */
package service.m8.kit

import skip.lib.Dictionary
import skip.lib.String
import skip.lib.Task
import skip.lib.dictionaryOf
import skip.lib.fatalError
import skip.lib.sref

open class KeyValueController {
    companion object: CompanionClass() {
        override var delegate: KeyValueControllerDelegate? = null
            get() = field.sref({ this.delegate = it })
            set(newValue) {
                field = newValue.sref()
            }

        /**
         * With debug off and no delegate, the safe call below yields null, so the default is still
         * returned, only without the log line.
         */
        override fun getSetting(strSettingName: String, defaultValue: String): String {
            SMAssert(strSettingName != "")
            SMAssert(delegate !== null)
            if (ServiceM8KitState.isDebugEnabled && delegate === null) {
                DLog("Warning: KeyValueController is not defined.  Returning default value for setting: %@", strSettingName)
                return defaultValue
            }
            var setting: String? = delegate?.getSetting(strSettingName, defaultValue)
            if (setting !== null) {
                return setting
            }
            return defaultValue
        }

        override fun getBoolSetting(settingName: String, defaultValue: Boolean): Boolean {
            // The default is put into the same "1"/"0" form that setBatchSettings stores, so it
            // passes through the same mapping below.
            var defValStr = if (defaultValue) "1" else "0"
            // Only "0", "false" and the empty string read as false; any other text, for example
            // "no" or "False", reads as true.
            return when (getSetting(settingName, defValStr)) {
            "0", "false", "" -> false
            else -> true
            }
        }

        override fun setSetting(strSettingName: String, setValue: String): Boolean {
            SMAssert(strSettingName != "")
            SMAssert(delegate !== null)
            // In debug builds a missing delegate is fatal here; otherwise the write is dropped and
            // false is returned.
            if (ServiceM8KitState.isDebugEnabled && delegate === null) {
                fatalError("Cannot set KeyValue without KeyValueController Defined")
            }
            return delegate?.setSetting(strSettingName, setValue) ?: false
        }

        override fun setBatchSettings(dictKeys: Dictionary<String, Any>): Boolean {
            var newDictKeys: Dictionary<String, String> = dictionaryOf()
            for ((key, value) in dictKeys.sref()) {
                // Converts each value to a string: true gives "1", false gives "0", null gives "",
                // and numbers go through String(...). Any other type gives null, and that key is
                // reported and skipped.
                val strPreferenceValue: String? = if (value is String) {
                    value
                } else if (value is Int) {
                    String(value)
                } else if (value is Double) {
                    String(value)
                } else if (value is Float) {
                    String(value)
                } else if (value is Boolean) {
                    if (value) "1" else "0"
                } else if (value == null) {
                    ""
                } else {
                    null
                }
                if (strPreferenceValue === null) {
                    DLog("Unable to convert " + key + " to string")
                    ErrorReportController.report("KeyValueController: Unable to convert " + key + " [" + value + "] [" + value::class + "] to string")
                    continue
                }
                newDictKeys[key] = strPreferenceValue!!
                // The crash reporting setting is also written straight to the preferences
                if (key == kSettingCrashReportingEnabled) {
                    // This runs asynchronously, so the preference may be written after the method
                    // returns, and any error it throws is discarded.
                    Task(true) l@{ -> 
                        try {
                            Utility.setPreference(key, strPreferenceValue!!)
                        } catch (_error: Throwable) {
                            null
                        }
                    }
                }
            }
            // Sends all converted keys in one call; with no delegate nothing is stored and false
            // is returned, though the crash reporting preference may already be queued.
            return delegate?.setSettingBatch(newDictKeys) ?: false
        }
    }

    open class CompanionClass {
        open var delegate: KeyValueControllerDelegate?
            get() = KeyValueController.delegate
            set(newValue) {
                KeyValueController.delegate = newValue
            }

        open fun getSetting(strSettingName: String, defaultValue: String): String = KeyValueController.getSetting(strSettingName, defaultValue)

        open fun getBoolSetting(settingName: String, defaultValue: Boolean): Boolean = KeyValueController.getBoolSetting(settingName, defaultValue)

        open fun setSetting(strSettingName: String, setValue: String): Boolean = KeyValueController.setSetting(strSettingName, setValue)

        open fun setBatchSettings(dictKeys: Dictionary<String, Any>): Boolean = KeyValueController.setBatchSettings(dictKeys)
    }
}
