/*
 * Serves as the KeyValueController delegate that stores settings as rows in the key_value table
 * and keeps an in-memory SMCache in front of them. setSetting upserts by key_name and then caches
 * the value, and getSetting tries the cache before querying the table. setSettingBatch runs
 * setSetting for each pair on one shared connection inside a single transaction. It rolls back and
 * empties the cache on any failure, and after a commit it copies three settings into preferences.
 * Errors are reported and turned into false or the caller's default, never rethrown.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.KeyValueController
import service.m8.kit.KeyValueControllerDelegate
import service.m8.kit.SMAssert
import service.m8.kit.SMCache
import service.m8.kit.Utility
import service.m8.kit.kSettingCrashReportingEnabled
import skip.lib.Dictionary
import skip.lib.aserror
import skip.lib.arrayOf
import skip.lib.sref
import skip.sql.SQLValue

open class KeyValueStore: KeyValueControllerDelegate {
    companion object: CompanionClass() {
    }

    open class CompanionClass

    override fun setSetting(strSettingName: String, setValue: String): Boolean {
        // Passing a null db makes setSetting open its own writable connection.
        return setSetting(strSettingName, setValue, null)
    }
    open fun setSetting(strSettingName: String, setValue: String, db: DBLink?= null): Boolean {
        return try {
            // A db passed in is reused, so batch writes run inside the caller's transaction.
            val db = db ?: DBLink(PersistentStore.shared.getDBContext(readOnly = false))
            // A new key gets a fresh uuid. For an existing key_name only key_value and active
            // change, so the first uuid stays and active is reset to 1. For example, setting
            // "theme" to "dark" and then to "light" leaves one row carrying the uuid from the
            // first call.
            db.exec("INSERT INTO key_value (\"uuid\", \"key_name\", \"key_value\", \"active\") VALUES (?, ?, ?, ?) ON CONFLICT (\"key_name\") DO UPDATE SET key_value = ?, active = ?", arrayOf(SQLValue.text(Utility.getUUID()), SQLValue.text(strSettingName), SQLValue.text(setValue), SQLValue.integer(1), SQLValue.text(setValue), SQLValue.integer(1)))
            // The cache is updated only after exec returns without throwing, so a failed write
            // leaves it untouched.
            cache.set(strSettingName, setValue)
            true
        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report("KeyValueStore: SetSetting: ${error.localizedDescription}")
            false
        }
    }

    override fun getSetting(strSettingName: String, defaultValue: String): String {
        // An empty setting name is asserted against before any lookup.
        SMAssert(strSettingName != "")
        return try {

            // A cache hit returns from getSetting itself, not just from the let block, and skips
            // the query.
            cache.get(strSettingName)?.let {
                return it
            }

            val filter = ObjectFilter()
            filter.setFieldFilter("key_name", strSettingName)
            // Because key_name is unique, limit 1 still finds the single row for this name.
            val objList = KeyValue.recordSearch(objectFilter = filter, limit = 1, sqlContext = PersistentStore.shared.getDBContext(readOnly = false))
            // Only a stored value is cached, so each caller of a missing key gets its own default.
            val strValue = if (!objList.isEmpty) { objList[0].key_value } else { defaultValue }
            if (!objList.isEmpty) cache.set(strSettingName, strValue)
            return strValue

        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report(error)
            // On failure the default is returned and nothing is cached.
            defaultValue
        }
    }

    override fun setSettingBatch(dictSettings: Dictionary<String, String>): Boolean {
        try {
            DLog("Setting KeyValueStore Batch of Settings")
            val context = PersistentStore.shared.getDBContext(readOnly = false)
            val db = DBLink(context)
            db.exec("BEGIN TRANSACTION")
            // Each successful setSetting caches its value at once, before COMMIT runs.
            for ((key, value) in dictSettings.sref()) {
                // A failed write ends the batch: nothing of it is committed or cached.
                if (!setSetting(strSettingName = key, setValue = value, db = db)) {
                    db.exec("ROLLBACK")
                    // Replacing the cache drops every entry, not only those from this batch; later
                    // reads reload from the table.
                    cache = SMCache()
                    return false
                }
            }
            db.exec("COMMIT")
            // see if we need to copy any to preferences
            for (setting in arrayOf("codebase", "https_server_domain", kSettingCrashReportingEnabled).sref()) {
                try {
                    Utility.setPreference(setting, KeyValueController.getSetting(setting, ""))
                }
                catch (error: Throwable) {
                 // do nothing
                }
            }
            return true
        }
        catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report(error)
            // What the batch cached may not be stored.
            cache = SMCache()
        }
        return false
    }

    /**
     * Belongs to this instance only. It is filled by setSetting and by getSetting hits, and
     * emptied only when the batch path replaces it.
     */
    private var cache = SMCache()


}
