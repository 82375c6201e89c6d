/*
 * Converts dates to and from strings with a new DateFormatter on each call, set to the
 * KJSONCompatibleDateTimeFormatKey pattern; parsing yields null when a string does not match that
 * pattern.
 */
package service.m8.kit

import skip.foundation.Date
import skip.foundation.DateFormatter

fun Date.Companion.fromJSONString(string: String): Date? {
    val formatter = DateFormatter().apply {
        dateFormat = KJSONCompatibleDateTimeFormatKey
    }

    return formatter.date(string)
}

fun Date.jsonString(): String {
    val formatter = DateFormatter().apply {
        dateFormat = KJSONCompatibleDateTimeFormatKey
    }

    return formatter.string(
        this
    )
}
