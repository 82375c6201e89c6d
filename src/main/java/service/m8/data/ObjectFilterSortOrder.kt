/*
 * Models an ORDER BY choice on a single field as an ascending or descending case that carries the
 * field name, and renders that choice to SQL.
 */
package service.m8.data

sealed class ObjectFilterSortOrder {
    companion object {
        fun ascending(fieldName: String): ObjectFilterSortOrder = AscendingCase(fieldName)
        fun descending(fieldName: String): ObjectFilterSortOrder = DescendingCase(fieldName)
    }

    class AscendingCase(val associated0: String) : ObjectFilterSortOrder() {
        val fieldName = associated0

        override fun equals(other: Any?): Boolean {
            // Two orders are equal only when both the direction and the field name match.
            if (other !is AscendingCase) return false
            return associated0 == other.associated0
        }
    }

    class DescendingCase(val associated0: String) : ObjectFilterSortOrder() {
        val fieldName = associated0

        override fun equals(other: Any?): Boolean {
            if (other !is DescendingCase) return false
            return associated0 == other.associated0
        }
    }

    /// ---------------------------------------------------------------------------------------------------------------

    internal val orderByClause: String
        get() {
            // ascending("name") gives ORDER BY name ASC; the field name is inserted exactly as
            // given, without quoting.
            return when (this) {
                is AscendingCase -> {
                    "ORDER BY ${this.associated0} ASC"
                }

                is DescendingCase -> {
                    "ORDER BY ${this.associated0} DESC"
                }
            }
        }
}
