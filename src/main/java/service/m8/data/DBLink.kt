/*
 * Runs SQL against an SQLite context: it creates tables and columns, executes statements, inserts
 * rows and reads query results as column-name dictionaries. Every public method goes through
 * executeWithContext. That method uses the context passed to the constructor, or else fetches one
 * from PersistentStore and closes it afterwards. Failures are sent to ErrorReportController before
 * being rethrown, and exec and query rethrow them as DBLinkError values carrying the message.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.ErrorReportController
import skip.lib.*
import skip.lib.Array
import skip.sql.*

open class DBLink(private val sqlContext: SQLContext? = null) {
    @Throws(Throwable::class)
    open fun createTable(tableName: String, primaryKeyName: String = "id") {
        // Only the primary key column is created, so with the default name createTable("Job") runs
        // CREATE TABLE IF NOT EXISTS Job (id INTEGER PRIMARY KEY AUTOINCREMENT), and a second call
        // leaves an existing table as it is.
        try {
            return executeWithContext({ db ->
                DLog("SQL: CREATE TABLE IF NOT EXISTS ${tableName} (${primaryKeyName} INTEGER PRIMARY KEY AUTOINCREMENT)")
                db.exec("CREATE TABLE IF NOT EXISTS ${tableName} (${primaryKeyName} INTEGER PRIMARY KEY AUTOINCREMENT)")
            })
        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report(error)
            throw error as Throwable
        }
    }

    @Throws(Throwable::class)
    open fun addField(tableName: String, field: DTMSchemaField) {
        try {
            // For a String field named notes on table Job this runs ALTER TABLE Job ADD COLUMN
            // notes TEXT; only failures outside the inner try, such as getting no context, reach
            // the outer catch.
            return executeWithContext({ db ->
                DLog("ALTER TABLE ${tableName} ADD COLUMN ${field.strFieldName} ${field.SQLiteFieldType}")
                try {
                    db.exec("ALTER TABLE ${tableName} ADD COLUMN ${field.strFieldName} ${field.SQLiteFieldType}")
                } catch (_: Throwable) {
                    // errors from ALTER TABLE are ignored
                }
            })
        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report(error)
            throw error as Throwable
        }
    }

    open fun exec(sql: String, parameters: Array<SQLValue> = arrayOf()) {
        executeWithContext({ db ->
            try {
                DLog("SQL: " + sql)
                val statement = db.prepare(sql)
                try {
                    // A statement without placeholders runs with no bind call.
                    if (!parameters.isEmpty()) {
                        statement.bind(parameters)
                    }
                    // Stepping until next() returns false runs the statement to completion, and
                    // any rows it returns are discarded.
                    while (statement.next()) {
                    }
                } finally {
                    statement.close()
                }
            } catch (error: Throwable) {
                @Suppress("NAME_SHADOWING") val error = error.aserror()
                ErrorReportController.report(error)
                throw DBLinkError.execFailed(error.localizedDescription)
            }
        })
    }

    open fun insert(strTableName: String, fields: Dictionary<String, SQLValue>) {
        try {
            var arrParameters: Array<String> = arrayOf()
            var arrValues: Array<SQLValue> = arrayOf()
            // Names and values are appended in the same pass, so the n-th column lines up with the
            // n-th value: {name: A, age: 3} becomes INSERT INTO T (name, age) VALUES (?, ?) bound
            // to [A, 3].
            for ((parameter, value) in fields.sref()) {
                arrParameters.append(parameter)
                arrValues.append(value)
            }
            return executeWithContext({ db ->
                db.exec("INSERT INTO " + strTableName + " (" + arrParameters.joined(separator = ", ") + ") VALUES (" + arrValues.map({ _ -> "?" }).joined(separator = ", ") + ")", arrValues)
            })
        } catch (error: Throwable) {
            @Suppress("NAME_SHADOWING") val error = error.aserror()
            ErrorReportController.report(error)
            throw error as Throwable
        }
    }

    open fun query(sql: String, parameters: Array<SQLValue> = arrayOf()): Array<Dictionary<String, SQLValue>> {
        var rows: Array<Dictionary<String, SQLValue>> = arrayOf()
        executeWithContext({ db ->
            try {
                val statement = db.prepare(sql)
                try {
                    if (!parameters.isEmpty()) {
                        statement.bind(parameters)
                    }
                    // Column names are read once, and each row maps name to value, so when two
                    // result columns share a name the later one overwrites the earlier.
                    val headers: Array<String> = statement.columnNames.sref()
                    while (statement.next()) {
                        var data = dictionaryOf<String, SQLValue>()
                        for (column in 0..<statement.columnCount) {
                            data[headers[column]] = statement.value(column)
                        }
                        rows.append(data)
                    }
                } finally {
                    statement.close()
                }
            } catch (error: Throwable) {
                @Suppress("NAME_SHADOWING") val error = error.aserror()
                ErrorReportController.report(error)
                throw DBLinkError.queryFailed(error.localizedDescription)
            }
        })
        // The result is an empty array when the query yields no rows.
        return rows.sref()
    }

    private fun executeWithContext(query: (SQLContext) -> Unit) {
        // Close the context only if it was opened here.
        val mySQLContext = this.sqlContext ?: PersistentStore.shared.getDBContext()
        if (mySQLContext == null) {
            throw DBLinkError.sqlContextInvalid
        }
        try {
            query(mySQLContext)
        } finally {
            // A context opened here is closed, even when the query throws.
            if (this.sqlContext == null) mySQLContext.close()
        }
    }

    companion object: CompanionClass() {
    }
    open class CompanionClass {
    }
}
