/*
 * Stands in as a KeyValueController delegate when storage is off: every read returns the caller's
 * default without touching any store, and each write raises an assertion failure and returns
 * false.
 */
package service.m8.data

import service.m8.kit.KeyValueControllerDelegate
import service.m8.kit.SMAssertionFailure
import skip.lib.Dictionary

open class KeyValueStoreDisabled: KeyValueControllerDelegate {
    companion object: CompanionClass() {
    }

    open class CompanionClass

    override fun getSetting(strSettingName: String, defaultValue: String): String {
        return defaultValue
    }

    override fun setSetting(strSettingName: String, setValue: String): Boolean {
        // Returning false after the assertion tells the caller that nothing was stored.
        SMAssertionFailure("Setting Values on KeyValueStoreDisabled() is not supported")
        return false
    }


    override fun setSettingBatch(dictSettings: Dictionary<String, String>): Boolean {
        SMAssertionFailure("Setting Values on KeyValueStoreDisabled() is not supported")
        return false
    }


}
