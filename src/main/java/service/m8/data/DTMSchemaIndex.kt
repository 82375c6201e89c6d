/*
 * Describes an SQLite index over one or more columns of a table. It creates the index through a
 * DBLink that opens and closes its own context from PersistentStore.
 */
package service.m8.data

import service.m8.kit.jsonString
import skip.lib.*
import skip.lib.Array

open class DTMSchemaIndex(
    val name: String,
    val tableName: String,
    arrFields: Array<String>,
    val unique: Boolean
) : CustomDebugStringConvertible {

    val arrFields: Array<String> = arrFields.sref()

    internal open fun createIndexIfNotExists() {
        val link = DBLink()
        // Each column name is wrapped in double quotes, so name byJob, table Note, fields jobId
        // and created and unique true give CREATE UNIQUE INDEX IF NOT EXISTS Note_byJob ON Note
        // ("jobId", "created").
        val strFields = this.arrFields.map { "\"" + it + "\"" }.joined(separator = ", ")
        link.exec("CREATE ${if (this.unique) "UNIQUE" else ""} INDEX IF NOT EXISTS ${tableName}_$name ON $tableName ($strFields)")
    }

    override val debugDescription: String
        get() = "DTMSchemaIndex: " + jsonString(
            arrayOf(
                "name:",
                this.name,
                "tableName:", this.tableName,
                "arrFields:", this.arrFields,
                "unique:",
                this.unique
            )
        )

    companion object: CompanionClass() {
    }
    open class CompanionClass {
    }
}
