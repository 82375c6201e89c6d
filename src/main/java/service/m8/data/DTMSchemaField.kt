/*
 * Describes one table column: its name, its DTMSchemaFieldType and optional length, display and
 * mandatory settings. SQLiteFieldType gives the column type that DBLink.addField puts into ALTER
 * TABLE.
 */
package service.m8.data

open class DTMSchemaField {
    internal var strFieldName: String
    internal var fieldType: DTMSchemaFieldType
    internal open var intMinLength: Int? = null
    internal open var intMaxLength: Int? = null
    internal open var strDisplayName: String? = null
    internal open var boolMandatory: Boolean = false
    internal open var boolShouldJSONDecodeOnPostToServer: Boolean = false

    constructor(strFieldName: String, fieldType: DTMSchemaFieldType) {
        this.strFieldName = strFieldName
        this.fieldType = fieldType
    }

    /**
     * Seven types fold into three: String, JSONString, UUID and Timestamp become TEXT, Integer and
     * Bool become INTEGER, and Float becomes REAL. The when has no else, so a new enum case needs
     * a branch here.
     */
    open val SQLiteFieldType: String
        get() = when (this.fieldType) {
            DTMSchemaFieldType.JSONString, DTMSchemaFieldType.String -> "TEXT"
            DTMSchemaFieldType.Integer -> "INTEGER"
            DTMSchemaFieldType.Float -> "REAL"
            DTMSchemaFieldType.UUID, DTMSchemaFieldType.Timestamp -> "TEXT"
            DTMSchemaFieldType.Bool -> "INTEGER"
        }

    companion object: CompanionClass() {
    }
    open class CompanionClass {
    }
}
