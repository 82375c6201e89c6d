/*
 * Serializes an array to a JSON string with JSONSerialization, allowing a fragment at the top
 * level, and returns an empty string when serialization throws or the bytes cannot be decoded as
 * UTF-8.
 */
package service.m8.kit

import skip.foundation.Data
import skip.foundation.JSONSerialization
import skip.foundation.StringEncoding
import skip.foundation.String
import skip.lib.Array

private fun <Element>Array<Element>.doSomething(array: Array<Int>) {

}

/**
 * Both this function and the extension below compile to static methods that take a single array,
 * so this JvmName keeps their JVM signatures apart.
 */
@JvmName("jsonStringOf")
fun <Element> jsonString(array: Array<Element>): String = array.jsonString()
fun <Element> Array<Element>.jsonString(): String {

    var data: Data? = null

    try {
        data = JSONSerialization.data(
            this, JSONSerialization.WritingOptions.fragmentsAllowed
        )
    } catch(e: Throwable) {}

    if (data == null)
        return ""

    return String(
             data,
            StringEncoding.utf8
        )
        ?: ""
}
