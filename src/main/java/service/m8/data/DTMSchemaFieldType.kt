/*
 * Lists the kinds of value a schema field can hold, each mapped to an SQLite type.
 */
package service.m8.data

enum class DTMSchemaFieldType {
    JSONString,
    String,
    Bool,
    Integer,
    Float,
    UUID,
    Timestamp;
    constructor()

    companion object {
    }
}
