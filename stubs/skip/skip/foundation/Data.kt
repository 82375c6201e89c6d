// Stand-in for the skip.foundation runtime (no registry serves it): Swift-like Data, string
// helpers, character sets, JSONSerialization and the JSON coders over org.json's tokenizer.
// Only the members the app calls.
package skip.foundation

import kotlin.reflect.KClass
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Encodable
import skip.lib.Encoder
import skip.lib.NullReturnException
import skip.lib.Tuple2
import skip.lib.dictionaryOf

class Data(val bytes: ByteArray) {
    constructor() : this(ByteArray(0))
    constructor(contentsOf: URL) : this(java.io.File(contentsOf.path).readBytes())
    constructor(data: Data) : this(data.bytes.copyOf())
    /**
     * The options are ignored, and text that does not decode throws NullReturnException, where
     * Swift's failable initializer gives nil.
     */
    constructor(base64Encoded: String, options: Base64DecodingOptions = Base64DecodingOptions.of()) :
        this(decodeBase64(base64Encoded))

    val count: Int get() = bytes.size

    fun write(to: URL) = java.io.File(to.path).writeBytes(bytes)
    fun base64EncodedString(): String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
    fun hex(): String = bytes.joinToString("") { "%02x".format(it) }

    override fun equals(other: Any?): Boolean = other is Data && other.bytes.contentEquals(bytes)
    override fun hashCode(): Int = bytes.contentHashCode()

    class Base64DecodingOptions private constructor() {
        companion object {
            fun of(): Base64DecodingOptions = Base64DecodingOptions()
        }
    }

    private companion object {
        fun decodeBase64(text: String): ByteArray = try {
            android.util.Base64.decode(text, android.util.Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            throw NullReturnException()
        }
    }
}

enum class StringEncoding { utf8 }

fun String(data: Data, encoding: StringEncoding): String? = try {
    Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data.bytes)).toString()
} catch (e: java.nio.charset.CharacterCodingException) {
    null
}

/** The text's bytes; Swift spells the parameter both ways. */
fun String.data(using: StringEncoding? = null, encoding: StringEncoding? = null): Data? = Data(toByteArray(Charsets.UTF_8))
val String.utf8: Data get() = Data(toByteArray(Charsets.UTF_8))

fun String.replacingOccurrences(of: String, with: String): String = replace(of, with)
fun String.components(separatedBy: String): Array<String> = Array(split(separatedBy))
fun String.trimmingCharacters(in_: CharacterSet): String = trim { in_.contains(it) }
fun String.addingPercentEncoding(withAllowedCharacters: CharacterSet): String? = buildString {
    for (byte in this@addingPercentEncoding.toByteArray(Charsets.UTF_8)) {
        val c = (byte.toInt() and 0xff).toChar()
        if (c.code < 0x80 && withAllowedCharacters.contains(c)) append(c) else append("%%%02X".format(byte.toInt() and 0xff))
    }
}

val Number.intValue: Int get() = toInt()

class Unicode {
    class Scalar(value: UInt) {
        /**
         * Only values up to 0xFFFF fit, since the value is one Char, so larger ones throw, though
         * Swift accepts scalars up to 0x10FFFF; surrogate values pass here, though Swift rejects
         * them.
         */
        val value: Char = if (value <= 0xFFFFu) value.toInt().toChar() else throw NullReturnException()
    }
}

class CharacterSet private constructor(private val test: (Char) -> Boolean, private val removed: MutableSet<Char> = mutableSetOf()) {
    fun contains(c: Char): Boolean = c !in removed && test(c)
    fun remove(scalar: Unicode.Scalar) {
        removed.add(scalar.value)
    }

    companion object {
        /**
         * Character.isSpaceChar also admits line and paragraph separators, which Swift's
         * whitespaces leaves out.
         */
        val whitespaces: CharacterSet get() = CharacterSet({ it == ' ' || it == '\t' || Character.isSpaceChar(it) })
        val whitespacesAndNewlines: CharacterSet get() = CharacterSet({ it.isWhitespace() })
        /** RFC 3986 characters allowed in a query: unreserved, sub-delims, ':', '@', '/', '?'. */
        val urlQueryAllowed: CharacterSet get() = CharacterSet({ it.isLetterOrDigit() && it.code < 0x80 || it in "-._~!$&'()*+,;=:@/?" })
    }
}

/** Reads and writes JSON text as skip Arrays, Dictionaries, strings, numbers, booleans and null. */
class JSONSerialization {
    class ReadingOptions private constructor() {
        companion object {
            val mutableContainers = ReadingOptions()
            val fragmentsAllowed = ReadingOptions()
            /**
             * Every option is dropped: mutableContainers changes nothing, and fragments are
             * allowed on reading and writing alike, where Swift without fragmentsAllowed rejects a
             * top-level value that is not an array or dictionary.
             */
            fun of(vararg options: ReadingOptions): ReadingOptions = ReadingOptions()
        }
    }

    class WritingOptions private constructor() {
        companion object {
            val fragmentsAllowed = WritingOptions()
            fun of(vararg options: WritingOptions): WritingOptions = WritingOptions()
        }
    }

    companion object {
        fun data(withJSONObject: Any?, options: WritingOptions = WritingOptions.of()): Data =
            Data(StringBuilder().also { write(Encoder.encode(withJSONObject), it) }.toString().toByteArray(Charsets.UTF_8))

        fun jsonObject(with: Data, options: ReadingOptions = ReadingOptions.of()): Any =
            toSkip(parse(with)) ?: throw jsonError("The data is JSON null")

        internal fun parse(data: Data): Any? = try {
            val tokener = org.json.JSONTokener(String(data.bytes, Charsets.UTF_8))
            val value = tokener.nextValue()
            if (tokener.nextClean() != 0.toChar()) throw jsonError("Garbage at end of JSON")
            toTree(value)
        } catch (e: org.json.JSONException) {
            throw jsonError(e.message ?: "Invalid JSON")
        }

        internal fun jsonError(message: String) =
            NSError(domain = "NSCocoaErrorDomain", code = 3840, userInfo = dictionaryOf(Tuple2(NSLocalizedDescriptionKey, message)))

        /** org.json values to a plain tree of maps, lists and scalars. */
        private fun toTree(value: Any?): Any? = when (value) {
            null, org.json.JSONObject.NULL -> null
            is org.json.JSONObject -> LinkedHashMap<String, Any?>().also { m -> value.keys().forEach { m[it] = toTree(value.get(it)) } }
            is org.json.JSONArray -> (0 until value.length()).map { toTree(value.get(it)) }
            is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
            else -> value
        }

        /** A plain tree to skip collections. */
        internal fun toSkip(value: Any?): Any? = when (value) {
            is Map<*, *> -> Dictionary<String, Any?>().also { d -> value.forEach { (k, v) -> d[k as String] = toSkip(v) } }
            is List<*> -> Array(value.map { toSkip(it) })
            else -> value
        }

        internal fun write(value: Any?, out: StringBuilder) {
            when (value) {
                null -> out.append("null")
                is String -> out.append(org.json.JSONObject.quote(value))
                is Boolean -> out.append(value)
                is Double, is Float -> {
                    val d = (value as Number).toDouble()
                    if (d.isNaN() || d.isInfinite()) throw jsonError("Invalid number $d")
                    out.append(if (d == Math.floor(d) && Math.abs(d) < 1e15) d.toLong().toString() else d.toString())
                }
                is Number -> out.append(value)
                is Map<*, *> -> {
                    out.append('{')
                    value.entries.forEachIndexed { i, (k, v) ->
                        if (i > 0) out.append(',')
                        out.append(org.json.JSONObject.quote(k.toString())).append(':')
                        write(v, out)
                    }
                    out.append('}')
                }
                is List<*> -> {
                    out.append('[')
                    value.forEachIndexed { i, v ->
                        if (i > 0) out.append(',')
                        write(v, out)
                    }
                    out.append(']')
                }
                else -> throw jsonError("Invalid type in JSON write (${value.javaClass.simpleName})")
            }
        }
    }
}

class JSONEncoder {
    fun encode(value: Encodable): Data =
        Data(StringBuilder().also { JSONSerialization.write(Encoder.encode(value), it) }.toString().toByteArray(Charsets.UTF_8))
}

class JSONDecoder {
    fun <T : Any> decode(type: KClass<T>, from: Data): T = skip.lib.Decoder.decode(type, JSONSerialization.parse(from))
}
