// Stand-in for the skip.lib runtime (no registry serves it): Swift-like Codable over a JSON
// tree (maps, lists, strings, numbers, booleans, null); skip.foundation's JSONEncoder and
// JSONDecoder turn that tree into text. Only the members the app calls.
package skip.lib

import kotlin.reflect.KClass

interface Encodable {
    fun encode(to: Encoder)
}

interface Decodable

interface Codable : Encodable, Decodable

interface DecodableCompanion<T> {
    fun init(from: Decoder): T
}

interface CodingKey {
    val rawValue: String
}

class DecodingError(message: String) : Exception(message), Error

class Decoder(internal val value: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <K : CodingKey> container(keyedBy: KClass<K>): KeyedDecodingContainer<K> =
        KeyedDecodingContainer(value as? Map<String, Any?> ?: throw DecodingError("Expected an object, found $value"))

    fun singleValueContainer(): SingleValueDecodingContainer = SingleValueDecodingContainer(value)

    fun unkeyedContainer(): UnkeyedDecodingContainer =
        UnkeyedDecodingContainer(value as? List<*> ?: throw DecodingError("Expected an array, found $value"))

    companion object {
        /** Builds a value of [type] from a JSON tree node. */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> decode(type: KClass<T>, node: Any?): T {
            if (node == null) throw DecodingError("Expected ${type.simpleName}, found null")
            val number = node as? Number
            val value: Any = when (type) {
                String::class -> node as? String
                Boolean::class -> node as? Boolean
                // Fractional and out-of-range numbers are narrowed without error here, so 3.7
                // decodes as Int 3, while Swift's JSONDecoder throws when a number does not fit
                // the asked type exactly.
                Int::class -> number?.toInt()
                Long::class -> number?.toLong()
                Double::class -> number?.toDouble()
                Float::class -> number?.toFloat()
                Short::class -> number?.toShort()
                Byte::class -> number?.toByte()
                UInt::class -> number?.toLong()?.toUInt()
                ULong::class -> number?.toLong()?.toULong()
                UShort::class -> number?.toInt()?.toUShort()
                UByte::class -> number?.toInt()?.toUByte()
                else -> construct(type, Decoder(node))
            } ?: throw DecodingError("Expected ${type.simpleName}, found $node")
            return value as T
        }

        private fun construct(type: KClass<*>, decoder: Decoder): Any {
            val java = type.java
            val companion = runCatching { java.getDeclaredField("Companion").apply { isAccessible = true }.get(null) }.getOrNull()
            if (companion is DecodableCompanion<*>) return companion.init(decoder)!!
            return java.getDeclaredConstructor(Decoder::class.java).apply { isAccessible = true }.newInstance(decoder)
        }
    }
}

class KeyedDecodingContainer<K : CodingKey>(private val values: Map<String, Any?>) {
    /**
     * A key whose value is JSON null counts as absent here, while Swift's contains returns true
     * for a key that is present with a null value.
     */
    fun contains(key: K): Boolean = values[key.rawValue] != null

    fun <T : Any> decode(type: KClass<T>, forKey: K): T =
        Decoder.decode(type, values[forKey.rawValue] ?: throw DecodingError("No value for key ${forKey.rawValue}"))

    fun <T : Any> decodeIfPresent(type: KClass<T>, forKey: K): T? =
        values[forKey.rawValue]?.let { Decoder.decode(type, it) }

    fun nestedUnkeyedContainer(forKey: K): UnkeyedDecodingContainer =
        UnkeyedDecodingContainer(values[forKey.rawValue] as? List<*> ?: throw DecodingError("No array for key ${forKey.rawValue}"))
}

class UnkeyedDecodingContainer(private val values: List<*>) {
    private var index = 0

    val isAtEnd: Boolean get() = index >= values.size

    /**
     * Reading past the end throws IndexOutOfBoundsException here rather than the DecodingError
     * Swift throws, and the index has already moved on by then.
     */
    fun <T : Any> decode(type: KClass<T>): T = Decoder.decode(type, values[index++])
}

class SingleValueDecodingContainer(private val value: Any?) {
    fun decodeNil(): Boolean = value == null

    fun <T : Any> decode(type: KClass<T>): T = Decoder.decode(type, value)
}

class Encoder {
    /** The JSON tree encoded so far. */
    var value: Any? = null
        private set

    fun <K : CodingKey> container(keyedBy: KClass<K>): KeyedEncodingContainer<K> =
        KeyedEncodingContainer<K>(LinkedHashMap<String, Any?>().also { value = it })

    fun singleValueContainer(): SingleValueEncodingContainer = SingleValueEncodingContainer { value = it }

    companion object {
        /** The JSON tree node of a value. */
        fun encode(value: Any?): Any? = when (value) {
            null, is String, is Boolean, is Number -> value
            is UInt -> value.toLong()
            is ULong -> value.toLong()
            is UShort -> value.toInt()
            is UByte -> value.toInt()
            is Encodable -> Encoder().also { value.encode(it) }.value
            is Dictionary<*, *> -> value.kotlin().entries.associate { it.key.toString() to encode(it.value) }
            is Map<*, *> -> value.entries.associate { it.key.toString() to encode(it.value) }
            is Iterable<*> -> value.map { encode(it) }
            is Enum<*> -> (value as? RawRepresentable<*>)?.rawValue ?: value.name
            else -> value.toString()
        }
    }
}

class KeyedEncodingContainer<K : CodingKey>(private val values: MutableMap<String, Any?>) {
    fun encode(value: Any?, forKey: K) {
        values[forKey.rawValue] = Encoder.encode(value)
    }

    fun encodeIfPresent(value: Any?, forKey: K) {
        if (value != null) encode(value, forKey)
    }
}

class SingleValueEncodingContainer(private val store: (Any?) -> Unit) {
    fun encode(value: Any?) = store(Encoder.encode(value))
}
