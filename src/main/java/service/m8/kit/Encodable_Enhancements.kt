/*
 * Encodes an Encodable value to a JSON string through JSONEncoder; encoder errors reach the
 * caller, and the !! throws if the bytes are not valid UTF-8.
 */
package service.m8.kit

import skip.foundation.JSONEncoder
import skip.foundation.StringEncoding
import skip.foundation.String
import skip.lib.Encodable

fun Encodable.jsonEncode(): String {
    return String(
        JSONEncoder().encode(
            this
        ),
        StringEncoding.utf8
    )!!
}
