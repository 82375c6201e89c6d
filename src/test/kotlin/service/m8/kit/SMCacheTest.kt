/*
 * Checks that SMCache, once given 1001 entries, drops the least recently used one (the first set)
 * and keeps the newest.
 */
package service.m8.kit

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SMCacheTest {
    @Test
    fun evictsTheLeastRecentlyUsedEntryPastAThousand() {
        val cache = SMCache()
        // The range is inclusive, so keys k0 to k1000 make 1001 entries in all.
        for (i in 0..1000) cache.set("k$i", "v$i")
        assertNull(cache.get("k0"))
        assertEquals("v1000", cache.get("k1000"))
    }
}
