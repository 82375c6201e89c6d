/*
 * Collects per-field conditions and turns them into an SQL WHERE clause with ? placeholders, plus
 * the list of values to bind to them. The setters fill three maps keyed by field name: values a
 * field may equal, values it must differ from, and range comparisons held as ObjectFilterBundle
 * objects. A later call for the same field in the same map replaces the earlier entry. Every new
 * filter starts with an equality test of active against 1. getWhereClause reads the maps at the
 * moment it is called, so filters set afterwards only appear in the next call.
 */
package service.m8.data

import skip.foundation.Date
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Tuple2
import skip.lib.arrayOf
import skip.lib.dictionaryOf
import skip.lib.fatalError
import skip.lib.joined
import skip.lib.sref
import skip.sql.SQLValue

open class ObjectFilter {

    /**
     * Maps a field name to the values it may equal; one value becomes a plain test and several
     * become an OR group.
     */
    private var arrFieldEqualsFilters: Dictionary<String, Array<SQLValue>> = dictionaryOf()
        get() = field.sref({ this.arrFieldEqualsFilters = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Maps a field name to the values it must differ from; it is rendered like the equality map
     * but with !=.
     */
    private var arrFieldNotEqualsFilters: Dictionary<String, Array<SQLValue>> = dictionaryOf()
        get() = field.sref({ this.arrFieldNotEqualsFilters = it })
        set(newValue) {
            field = newValue.sref()
        }
    /**
     * Holds one range comparison per field, so setting greaterThan and then lessThan on the same
     * field keeps only the lessThan.
     */
    private var arrFieldBundles: Dictionary<String, ObjectFilterBundle> = dictionaryOf()
        get() = field.sref({ this.arrFieldBundles = it })
        set(newValue) {
            field = newValue.sref()
        }

    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------

    init {
        // Resolves to the Int overload, so the default term is active = ? bound to integer 1;
        // another equality setter on "active" replaces it.
        setFieldFilter("active", 1)
    }

    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(strFieldName: String, fieldValue: String) {
        // Stored as a one-element list, so getWhereClause emits field = ? rather than a group.
        arrFieldEqualsFilters.set(strFieldName, arrayOf(SQLValue.text(fieldValue)))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldNotEqualsFilter(strFieldName: String, fieldValue: String) {
        arrFieldNotEqualsFilters[strFieldName] = arrayOf(SQLValue.text(fieldValue))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(strFieldName: String, uuidFieldValue: SMUUID) {
        // Compared as the text returned by toStringValue, so the column must hold UUIDs in that
        // same text form.
        arrFieldEqualsFilters[strFieldName] = arrayOf(SQLValue.text(uuidFieldValue.toStringValue()))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldNotEqualsFilter(strFieldName: String, fieldValue: Int) {
        // Widened to Long because SQLValue.integer takes a 64-bit value.
        arrFieldNotEqualsFilters[strFieldName] = arrayOf(SQLValue.integer(fieldValue.toLong()))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(strFieldName: String, fieldValue: Int) {
        arrFieldEqualsFilters[strFieldName] = arrayOf(SQLValue.integer(fieldValue.toLong()))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(strFieldName: String, fieldValue: Boolean) {
        // Booleans are matched as integers, with true as 1 and false as 0, so the column must
        // store them that way.
        arrFieldEqualsFilters[strFieldName] = arrayOf(SQLValue.integer(if (fieldValue) 1L else 0L))
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(strFieldName: String, arrFieldValues: Array<Any>) {

        // An empty input array leaves this empty, and getWhereClause then emits "(0)" for the
        // field, which no row matches.
        val arrNewValues: Array<SQLValue> = arrayOf()

        // Only String and Int values are accepted
        for (objValue in arrFieldValues.sref()) {
            // Any other element type, such as Long or Double, halts the program through fatalError
            // instead of being skipped.
            when (objValue) {
                is String -> {
                    arrNewValues.append(SQLValue.text(objValue))
                }

                is Int -> {
                    arrNewValues.append(SQLValue.integer(objValue.toLong()))
                }

                else -> {
                    fatalError("Unsupported Filter Type")
                }
            }
        }

        // Replaces any earlier equality values for this field; a one-element input produces the
        // same SQL as the single-value setters.
        arrFieldEqualsFilters[strFieldName] = arrNewValues.sref()
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(fieldName: String, filterType: ObjectFilterType, fieldValue: Int) {
        // Stored as Long, the integer type the bundle converts to SQL
        val objNewBundle = ObjectFilterBundle(filterType, fieldName, fieldValue.toLong())
        // Replaces any range filter already set on this field, whatever its comparison type.
        arrFieldBundles[fieldName] = objNewBundle
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(fieldName: String, filterType: ObjectFilterType, fieldValue: String) {
        val objNewBundle = ObjectFilterBundle(filterType, fieldName, fieldValue)
        // String values are compared as text, so the ordering follows SQLite string comparison.
        arrFieldBundles[fieldName] = objNewBundle
    }

    /// ---------------------------------------------------------------------------------------------------------------

    open fun setFieldFilter(fieldName: String, filterType: ObjectFilterType, fieldValue: Date) {
        // The date stays a Date here and is formatted to text only when the clause is built.
        val objNewBundle = ObjectFilterBundle(filterType, fieldName, fieldValue)
        arrFieldBundles[fieldName] = objNewBundle
    }

    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------
    /// ---------------------------------------------------------------------------------------------------------------

    open fun getWhereClause(): Tuple2<String, Array<SQLValue>> {
        // Terms and separators are appended as separate elements and joined with spaces at the
        // end. Each ? is appended together with its value, so the placeholder order and the
        // binding order stay aligned.
        val arrFilterTerms = arrayOf<String>()
        var arrFilterValues = arrayOf<SQLValue>()

        // Equals Filters
        arrFieldEqualsFilters.forEach { (key, filterArray) ->

            if (arrFilterTerms.count > 0) {
                // Added before every term except the first, whichever map that term comes from.
                arrFilterTerms.append(" AND ")
            }

            if (filterArray.count == 1) {
                arrFilterTerms.append(key + " = ?")
                arrFilterValues.append(filterArray.first!!)
            } else {

                // For status set to ["a", "b"], this group joins to ( status = ?  OR  status = ? )
                // and appends "a" and then "b" to the values. The doubled spaces come from joining
                // with a space.
                arrFilterTerms.append("(")

                var boolFirstTime = true
                filterArray.forEach { objFilterValue ->
                    if (!boolFirstTime) {
                        arrFilterTerms.append(" OR ")
                    }
                    boolFirstTime = false
                    arrFilterTerms.append(key + " = ?")
                    arrFilterValues.append(objFilterValue)
                }
                // No value to equal: the group is false.
                if (filterArray.isEmpty()) arrFilterTerms.append("0")

                arrFilterTerms.append(")")
            }
        }

        // Not Equals Filters
        arrFieldNotEqualsFilters.forEach { (key, filterArray) ->

            if (arrFilterTerms.count > 0) {
                arrFilterTerms.append(" AND ")
            }

            // A one-value list gives field != ?; every other count takes the group form below.
            if (filterArray.count == 1) {
                arrFilterTerms.append("$key != ?")
                arrFilterValues.append(filterArray.first!!)
            } else {

                arrFilterTerms.append("(")

                var boolFirstTime = true
                filterArray.forEach { objFilterValue ->
                    if (!boolFirstTime) {
                        arrFilterTerms.append(" OR ")
                    }
                    boolFirstTime = false
                    // TODO Verify this... "<>" may be a real SQL comparison directly.. but that seems less readable than "!="
                    arrFilterTerms.append("$key != ?")
                    arrFilterValues.append(objFilterValue)
                }

                arrFilterTerms.append(")")
            }
        }

        // Range Filter Bundles
        arrFieldBundles.forEach { (key, objBundle) ->

            if (arrFilterTerms.count > 0) {
                arrFilterTerms.append(" AND ")
            }

            // A greaterThanOrEqualTo bundle on created emits created >= ?, and the value is the
            // one the bundle converts.
            arrFilterTerms.append("$key ${objBundle.filterTypeAsSQL} ?")
            arrFilterValues.append(objBundle.fieldValueAsSQLValue)
        }

        // Constuct full Clause String
        val strWhereClause = if (arrFilterTerms.isEmpty()) {
            ""
        } else {
            "WHERE ${arrFilterTerms.joined(separator = " ")}"
        }

        // Callers append the string to their query and bind the values in the returned order; with
        // no terms, the string is empty and no values are returned.
        return Tuple2(strWhereClause, arrFilterValues.sref())
    }

    companion object: CompanionClass() {
    }

    open class CompanionClass {
    }
}
