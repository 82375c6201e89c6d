/*
 * Adds String extensions that encode the text as UTF-8 and parse it with JSONSerialization,
 * returning null if encoding fails. The mutable variant asks for mutableContainers, so the parsed
 * arrays and dictionaries can be changed.
 */
package service.m8.kit

import skip.foundation.JSONSerialization
import skip.foundation.StringEncoding
import skip.foundation.data

typealias String_Enhancements = String

fun String.objectFromJSONString(): Any? {
    var data = this.data(encoding = StringEncoding.utf8) ?: return null
    return JSONSerialization.jsonObject(with = data)
}
/**
 * Exposes the extension as a top-level function under its own JVM name.
 */
@JvmName("objectFromJSONStringOf")
fun objectFromJSONString(string: String): Any? = string.objectFromJSONString()
fun String.mutableObjectFromJSONString(): Any? {
    var data = this.data(encoding = StringEncoding.utf8) ?: return null
    return JSONSerialization.jsonObject(with = data, options = JSONSerialization.ReadingOptions.mutableContainers)
}
