/*
 * Names, opens and brings up to date the per-user SQLite database files, through one shared
 * instance reached from the companion. applySchema reads a version number stored in the
 * DB_SCHEMA_VERSION table. When it differs from the built-in constant, applySchema runs each
 * model's schema refresh and then records the constant, so a matching version skips all refresh
 * work. getDBContext derives the file from the username stored in preferences, so it opens a
 * different file once that preference changes.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import service.m8.kit.FileUtility
import service.m8.kit.KPrefUsernameKey
import service.m8.kit.Utility
import skip.foundation.URL
import skip.lib.arrayOf
import skip.lib.aserror
import skip.lib.lowercased
import skip.sql.SQLContext
import skip.sql.SQLValue
import skip.sql.SQLiteConfiguration
import skip.sqlplus.plus

// Schema version recorded in DB_SCHEMA_VERSION once the schema has been applied
private const val currentSchemaVersion = 1727843517L

open class PersistentStore private constructor() {

    companion object: CompanionClass() {
        /**
         * Created once along with the companion; the private constructor makes this the only
         * instance built in the shown code.
         */
        override val shared = PersistentStore()

        /**
         * The username is lowercased, so "Alice" maps to alice.sqlite, or to alice_kvs.sqlite for
         * the key-value store, in the documents directory.
         */
        override fun getFileURLForPersistentStoreWithUsername(strUsername: String, keyValueStore: Boolean): URL {
            var strDatabaseName = "${strUsername.lowercased()}.sqlite"
            if (keyValueStore) {
                strDatabaseName = "${strUsername.lowercased()}_kvs.sqlite"
            }
            return FileUtility.getURLFileInDocumentsDirectory(strDatabaseName)
        }
    }

    open class CompanionClass {
        open val shared: PersistentStore
            get() = PersistentStore.shared

        internal open fun getFileURLForPersistentStoreWithUsername(strUsername: String, keyValueStore: Boolean = false): URL = PersistentStore.getFileURLForPersistentStoreWithUsername(strUsername, keyValueStore = keyValueStore)
    }

    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------

    private fun getCurrentSchemaVersion(db: DBLink): Long {
        // Ensure table exists
        db.exec("CREATE TABLE IF NOT EXISTS DB_SCHEMA_VERSION (id INTEGER PRIMARY KEY, version INTEGER)")
        // The fixed id 0 keeps the table to this one row. A fresh database starts at version 0,
        // which differs from the current constant and so forces a refresh.
        db.exec("INSERT OR IGNORE INTO DB_SCHEMA_VERSION (id, version) VALUES (0, 0)")

        val row = db.query("SELECT version FROM DB_SCHEMA_VERSION").first
        if (row != null) {
            // A NULL or missing version reads as 0.
            return row["version"]?.integerValue?.toLong() ?: 0L
        }
        return 0
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun applySchema() {

        try {

            val dbContext = DBLink()

            // **** Turn on Write-Ahead Logging
            dbContext.exec("PRAGMA journal_mode=WAL;")


            /// Check metadata for current version
            val dbCurrentVersion = getCurrentSchemaVersion(dbContext)
            // When the versions match, the method returns early and leaves the schema untouched.
            if (dbCurrentVersion == currentSchemaVersion) {
                DLog("Schema Version " + currentSchemaVersion + " Already Applied")
                return
            }

            // Sanity Check Version Regression
            if (dbCurrentVersion > currentSchemaVersion) {
                // A newer stored version is only reported; the refresh still runs, and the stored
                // version is then set back to the current constant.
                ErrorReportController.report(
                    "PersistentStore: Schema version has gone backwards " +
                            dbCurrentVersion + " vs " + currentSchemaVersion
                )
            }

            // *** Attempt to correct schema
            Attachment().DatabaseSchema_Refresh()
            // The model refreshes run one after another in this order. If any of them throws, the
            // rest and the version update are skipped, so the next call retries the full sequence.
            Badge().DatabaseSchema_Refresh()
            Category().DatabaseSchema_Refresh()
            Company().DatabaseSchema_Refresh()
            CompanyContact().DatabaseSchema_Refresh()
            Diary().DatabaseSchema_Refresh()
            Form().DatabaseSchema_Refresh()
            FormResponse().DatabaseSchema_Refresh()
            Job().DatabaseSchema_Refresh()
            JobActivity().DatabaseSchema_Refresh()
            JobChecklist().DatabaseSchema_Refresh()
            JobContact().DatabaseSchema_Refresh()
            KeyValue().DatabaseSchema_Refresh()
            NetworkRequest().DatabaseSchema_Refresh()
            NetworkUpdate().DatabaseSchema_Refresh()
            Note().DatabaseSchema_Refresh()
            Staff().DatabaseSchema_Refresh()
            SyncQueue().DatabaseSchema_Refresh()


            // **** Update current version
            dbContext.exec(
                "UPDATE DB_SCHEMA_VERSION SET version = ?",
                arrayOf(SQLValue.integer(currentSchemaVersion))
            )
            DLog("Schema Applied Successfully")

        } catch (error: Throwable) {
            // Converted so the report can include a localized description. The error is reported,
            // not rethrown, so callers cannot tell that applySchema failed.
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report("Error Applying Database Schema: ${error.localizedDescription}")
        }
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun getDBContext(readOnly: Boolean = false, keyValueStore: Boolean = false): SQLContext {

        val strUsername = Utility.getPreference(KPrefUsernameKey)
        val dbURL = getFileURLForPersistentStoreWithUsername(strUsername)

        // Read-only opens without the create flag, so the file must already exist; read-write
        // creates it when it is missing.
        val flags: SQLContext.OpenFlags = if (readOnly == true) {
            SQLContext.OpenFlags.of(SQLContext.OpenFlags.readOnly)
        } else {
            SQLContext.OpenFlags.of(SQLContext.OpenFlags.create, SQLContext.OpenFlags.readWrite)
        }

        // Each call returns a new context on the current user's database file.
        return SQLContext(
            path = dbURL.path,
            flags = flags,
            configuration = SQLiteConfiguration.plus
        )
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun getReadOnlyDBContext(keyValueStore: Boolean = false): SQLContext {
        // Same as getDBContext with readOnly set to true.
        return getDBContext(readOnly = true, keyValueStore = keyValueStore)
    }
}
