package service.m8.kit

import skip.foundation.Data
import skip.foundation.JSONSerialization
import skip.foundation.String
import skip.foundation.StringEncoding
import skip.foundation.utf8

/**
 * Top-level shorthand for FeatureFlag.isEnabled, kept so callers don't need the companion.
 */
fun FeatureFlagEnabled(key : String) : Boolean {
    return FeatureFlag.isEnabled(key)
}

/**
 * Returns null for any parse failure rather than throwing; callers then treat the stored value as
 * absent.
 */
fun String.getJsonArray() : Any? {
    try {
        return JSONSerialization.jsonObject(Data(this.utf8), JSONSerialization.ReadingOptions.of())
    }
    catch (e : Throwable) {
    }

    return null
}

/**
 * Encodes this string as a JSON fragment (quoted and escaped); returns "" if serialisation or
 * UTF-8 decoding fails.
 */
fun String.getJsonString() : String {
    var json : Data? = null
    try {
        json = JSONSerialization.data(this, JSONSerialization.WritingOptions.fragmentsAllowed)
    }
    catch (e : Throwable) {
    }

    var result = ""
    if (json != null) {
        result = String(json, encoding = StringEncoding.utf8) ?: ""
    }

    return result
}
