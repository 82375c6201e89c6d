/*
 * Holds up to 1000 string pairs in an LruCache, which drops the least recently used entry when
 * full; a miss returns null.
 */
package service.m8.kit

import android.util.LruCache

open class SMCache {
    var cache: LruCache<String, String> = LruCache<String, String>(1000)

    open fun get(strKey: String): String? {
        return this.cache.get(strKey)
    }

    open fun set(strKey: String, strValue: String) {
        this.cache.put(strKey, strValue)
    }

    companion object: CompanionClass() {
    }

    open class CompanionClass {
    }
}
