/*
 * Turns a dictionary, an array or any other object into a JSON string through JSONSerialization,
 * and throws an NSError with code 0 when the resulting bytes cannot be read as UTF-8 text. The
 * companion does the work. CompanionClass methods forward to JSON.encode, which resolves to the
 * companion overrides.
 */
package service.m8.kit

import skip.foundation.JSONSerialization
import skip.foundation.NSError
import skip.foundation.NSLocalizedDescriptionKey
import skip.foundation.StringEncoding
import skip.foundation.String
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Encodable
import skip.lib.Tuple2
import skip.lib.dictionaryOf

open class JSON {
    companion object: CompanionClass() {
        @Throws(NSError::class)
        override fun encode(object_: Dictionary<Any, Encodable>): String {
            // String(data:encoding:) gives null when the bytes are not valid UTF-8, and the check
            // below turns that null into a thrown error.
            var str = String(data = JSONSerialization.data(withJSONObject = object_, options = JSONSerialization.WritingOptions.fragmentsAllowed), encoding = StringEncoding.utf8)
            if (str == null) {
                throw NSError("JSON", code = 0, userInfo = dictionaryOf(Tuple2(NSLocalizedDescriptionKey, "Could not convert object to string")))
            }
            return str
        }

        @Throws(NSError::class)
        override fun encode(object_: Any): String {
            // fragmentsAllowed lets a top-level value that is not a container, such as a lone
            // number or string, be written instead of rejected.
            var str = String(data = JSONSerialization.data(withJSONObject = object_, options = JSONSerialization.WritingOptions.fragmentsAllowed), encoding = StringEncoding.utf8)
            if (str == null) {
                throw NSError("JSON", code = 0, userInfo = dictionaryOf(Tuple2(NSLocalizedDescriptionKey, "Could not convert object to string")))
            }
            return str
        }

        @Throws(NSError::class)
        override fun encode(object_: skip.lib.Array<Any>): String {
            var str = String(data = JSONSerialization.data(withJSONObject = object_, options = JSONSerialization.WritingOptions.fragmentsAllowed), encoding = StringEncoding.utf8)
            if (str == null) {
                throw NSError("JSON", code = 0, userInfo = dictionaryOf(Tuple2(NSLocalizedDescriptionKey, "Could not convert object to string")))
            }
            return str
        }
    }

    /**
     * Each method calls through to JSON.encode, so callers holding a CompanionClass reference get
     * the companion's behaviour.
     */
    open class CompanionClass {
        @Throws(NSError::class)
        open fun encode(object_: Dictionary<Any, Encodable>): String = JSON.encode(object_)

        @Throws(NSError::class)
        open fun encode(object_: Any): String = JSON.encode(object_)

        @Throws(NSError::class)
        open fun encode(object_: skip.lib.Array<Any>): String = JSON.encode(object_)
    }
}
