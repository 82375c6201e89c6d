/*
 * Serializes a dictionary to a JSON string with JSONSerialization, allowing top-level fragments,
 * and yields an empty string when serialization throws or the bytes are not valid UTF-8.
 */
package service.m8.kit

import skip.foundation.Data
import skip.foundation.JSONSerialization
import skip.foundation.StringEncoding
import skip.foundation.String
import skip.lib.Array
import skip.lib.Dictionary

private fun <Key, Value>Dictionary<Key, Value>.doSomething(array: Array<Int>) {

}

fun <Key, Value> Dictionary<Key, Value>.jsonString(): String {

    var data: Data? = null

    try {
        data = JSONSerialization.data(
            this, JSONSerialization.WritingOptions.fragmentsAllowed
        )
    } catch(e: Throwable) {}

    // data is still null here only when the serialization call threw, because the empty catch
    // swallows the error.
    if (data == null)
        return ""

    return String(
        data,
        StringEncoding.utf8
    )
        ?: ""
}
