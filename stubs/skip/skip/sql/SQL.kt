// Stand-in for the skip.sql runtime (no registry serves it): a SQLite connection, prepared
// statements with typed bindings and typed values, over android.database.sqlite.
// Only the members the app calls.
package skip.sql

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import skip.lib.Array

enum class SQLType { integer, float_, text, blob, null_ }

/** One SQLite value with its storage class. */
class SQLValue private constructor(val type: SQLType, private val value: Any?) {
    val textValue: String?
        @JvmName("textValueProperty") get() = value as? String
    val integerValue: Long?
        @JvmName("integerValueProperty") get() = value as? Long
    val floatValue: Double?
        @JvmName("floatValueProperty") get() = value as? Double
    val blobValue: ByteArray?
        @JvmName("blobValueProperty") get() = value as? ByteArray

    fun getTextValue(): String? = textValue
    fun getIntegerValue(): Long? = integerValue

    internal fun bind(program: SQLiteProgram, index: Int) = when (type) {
        SQLType.integer -> program.bindLong(index, value as Long)
        SQLType.float_ -> program.bindDouble(index, value as Double)
        SQLType.text -> program.bindString(index, value as String)
        SQLType.blob -> program.bindBlob(index, value as ByteArray)
        SQLType.null_ -> program.bindNull(index)
    }

    override fun equals(other: Any?): Boolean =
        other is SQLValue && other.type == type && (if (value is ByteArray) other.value is ByteArray && value.contentEquals(other.value) else value == other.value)
    override fun hashCode(): Int = value?.hashCode() ?: 0
    override fun toString(): String = "$type($value)"

    companion object {
        fun text(value: String) = SQLValue(SQLType.text, value)
        fun integer(value: Long) = SQLValue(SQLType.integer, value)
        fun float_(value: Double) = SQLValue(SQLType.float_, value)
        fun blob(value: ByteArray) = SQLValue(SQLType.blob, value)
        val null_ = SQLValue(SQLType.null_, null)

        internal fun of(cursor: Cursor, column: Int): SQLValue = when (cursor.getType(column)) {
            Cursor.FIELD_TYPE_INTEGER -> integer(cursor.getLong(column))
            Cursor.FIELD_TYPE_FLOAT -> float_(cursor.getDouble(column))
            Cursor.FIELD_TYPE_STRING -> text(cursor.getString(column))
            Cursor.FIELD_TYPE_BLOB -> blob(cursor.getBlob(column))
            else -> null_
        }
    }
}

class SQLiteConfiguration internal constructor() {
    companion object {
        internal val plusConfiguration = SQLiteConfiguration()
    }
}

/** A prepared statement: bind, then step with next() through the rows it yields. */
class SQLStatement internal constructor(private val db: SQLiteDatabase, private val sql: String) {
    private var parameters: List<SQLValue> = emptyList()
    private var cursor: Cursor? = null
    private var done = false

    /** Statements that yield rows are stepped through a cursor; the rest run once. */
    private val yieldsRows: Boolean = when (DatabaseUtils.getSqlStatementType(sql)) {
        DatabaseUtils.STATEMENT_SELECT, DatabaseUtils.STATEMENT_PRAGMA -> true
        else -> Regex("\\bRETURNING\\b", RegexOption.IGNORE_CASE).containsMatchIn(sql)
    }

    /**
     * Values are only stored here and bound when the statement first runs or opens its cursor, so
     * a later bind has no effect on that run, while sqlite3_bind on a stepped statement fails
     * until the statement is reset.
     */
    fun bind(parameters: Array<SQLValue>) {
        this.parameters = parameters.toList()
    }

    val columnCount: Int get() = open()?.columnCount ?: 0
    val columnNames: Array<String> get() = Array(open()?.columnNames?.asList() ?: emptyList())

    private fun open(): Cursor? {
        if (!yieldsRows) return null
        return cursor ?: db.rawQueryWithFactory({ _, driver, table, query ->
            parameters.forEachIndexed { i, p -> p.bind(query, i + 1) }
            SQLiteCursor(driver, table, query)
        }, sql, null, "").also { cursor = it }
    }

    fun next(): Boolean {
        if (done) return false
        if (!yieldsRows) {
            db.compileStatement(sql).use { statement ->
                parameters.forEachIndexed { i, p -> p.bind(statement, i + 1) }
                statement.execute()
            }
            done = true
            return false
        }
        val more = open()!!.moveToNext()
        if (!more) done = true
        return more
    }

    fun value(column: Int): SQLValue = SQLValue.of(cursor!!, column)

    fun close() {
        cursor?.close()
        cursor = null
        done = true
    }
}

/**
 * The configuration argument is never read, so every connection opens through the platform's
 * android.database.sqlite, while SkipSQL uses the configuration to pick the SQLite library behind
 * the connection.
 */
class SQLContext(path: String, flags: OpenFlags = OpenFlags.of(OpenFlags.create, OpenFlags.readWrite), configuration: SQLiteConfiguration? = null) {
    class OpenFlags private constructor(internal val rawValue: Int) {
        companion object {
            val readOnly = OpenFlags(1)
            val readWrite = OpenFlags(2)
            val create = OpenFlags(4)
            fun of(vararg flags: OpenFlags): OpenFlags = OpenFlags(flags.fold(0) { r, f -> r or f.rawValue })
        }
    }

    private val db: SQLiteDatabase = SQLiteDatabase.openDatabase(
        path, null,
        // write-ahead log: a second connection reads what is committed while another one writes
        (if (flags.rawValue and OpenFlags.readWrite.rawValue != 0) SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING else SQLiteDatabase.OPEN_READONLY) or
            (if (flags.rawValue and OpenFlags.create.rawValue != 0) SQLiteDatabase.CREATE_IF_NECESSARY else 0)
    )

    fun prepare(sql: String): SQLStatement = SQLStatement(db, sql)

    /** Runs [sql] with [parameters] to completion, discarding any rows. */
    fun exec(sql: String, parameters: Array<SQLValue> = Array()) {
        val statement = prepare(sql)
        try {
            statement.bind(parameters)
            while (statement.next()) {
            }
        } finally {
            statement.close()
        }
    }

    fun close() = db.close()
}
