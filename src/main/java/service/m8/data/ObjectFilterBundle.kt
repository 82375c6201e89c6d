/*
 * Holds one range condition on a field and converts it into the two pieces
 * ObjectFilter.getWhereClause needs: the SQL comparison operator and the value to bind. The value
 * is kept as Any and checked by type only when its SQL form is requested, so an unsupported type
 * fails while the clause is being built, not when the bundle is constructed.
 */
package service.m8.data

import service.m8.kit.DLog
import service.m8.kit.KJSONCompatibleDateTimeFormatKey
import skip.foundation.Date
import skip.foundation.DateFormatter
import skip.lib.fatalError
import skip.lib.sref
import skip.sql.SQLValue

internal class ObjectFilterBundle(
    filterType: ObjectFilterType,
    fieldName: String,
    fieldValue: Any
) {

    internal val filterType: ObjectFilterType = filterType
    internal val fieldName: String = fieldName
    internal val fieldValue: Any = fieldValue.sref()

    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------

    internal val fieldValueAsSQLValue: SQLValue
        get() {
            // Only String, Long and Date are handled; an Int here would stop the program, which is
            // why ObjectFilter widens Int to Long before building a bundle.
            return when (fieldValue) {
                is String -> { SQLValue.text(fieldValue) }
                is Long -> { SQLValue.integer(fieldValue) }
                is Date -> {
                    // A new formatter is made on each access. Dates become text in the
                    // KJSONCompatibleDateTimeFormatKey format, so the column must hold dates as
                    // text in that format for the comparison to order correctly.
                    val df = DateFormatter()
                    df.dateFormat = KJSONCompatibleDateTimeFormatKey
                    SQLValue.text(df.string(fieldValue))
                }
                else -> {
                    DLog("Unsupported Filter Type")
                    fatalError("Unsupported Filter Type")
                }
            }
        }

    /// ---------------------------------------------------------------------------------------------------------------

    internal val filterTypeAsSQL: String
        get() {
            // The when is exhaustive over ObjectFilterType, so a new case must be mapped here
            // before the code compiles.
            return when (this.filterType) {
                ObjectFilterType.lessThan -> "<"
                ObjectFilterType.lessThanOrEqualTo -> "<="
                ObjectFilterType.greaterThan -> ">"
                ObjectFilterType.greaterThanOrEqualTo -> ">="
            }
        }
}
