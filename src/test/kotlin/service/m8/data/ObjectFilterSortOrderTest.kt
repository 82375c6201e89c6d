/*
 * Checks that ascending and descending sort orders render their field and direction into an ORDER
 * BY clause.
 */
package service.m8.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ObjectFilterSortOrderTest {
    @Test
    fun orderByClauseNamesTheFieldAndDirection() {
        assertEquals("ORDER BY date ASC", ObjectFilterSortOrder.ascending("date").orderByClause)
        assertEquals("ORDER BY date DESC", ObjectFilterSortOrder.descending("date").orderByClause)
    }
}
