/*
 * Lets the host app supply the storage behind KeyValueController, which forwards single reads,
 * single writes and batch writes here.
 */
package service.m8.kit

import skip.lib.Dictionary

interface KeyValueControllerDelegate {
    abstract fun getSetting(strSettingName: String, defaultValue: String): String
    abstract fun setSetting(strSettingName: String, setValue: String): Boolean
    abstract fun setSettingBatch(dictSettings: Dictionary<String, String>): Boolean
}
