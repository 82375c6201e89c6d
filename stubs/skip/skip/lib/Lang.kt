// Stand-in for the skip.lib runtime (no registry serves it): Swift-like tuples, numeric and
// string conversions, errors, Result, protocols with default members, and top-level helpers.
// Only the members the app calls.
package skip.lib

data class Tuple2<E0, E1>(val element0: E0, val element1: E1)
data class Tuple3<E0, E1, E2>(val element0: E0, val element1: E1, val element2: E2)

typealias AnyHashable = Any
typealias Never = Nothing

/** Swift's Error; thrown errors are Throwables that also implement it. */
interface Error {
    val localizedDescription: String
        get() {
            val throwable = kotlin()
            return throwable.message ?: throwable.javaClass.simpleName
        }
}

/** A Throwable that is not an Error, seen as one. */
class ErrorException(cause: Throwable) : Exception(cause.message, cause), Error

fun Throwable.aserror(): Error = this as? Error ?: ErrorException(this)

fun Error.kotlin(): Throwable = (this as? ErrorException)?.cause ?: this as? Throwable ?: RuntimeException(toString())

/** Thrown by a failable initialiser that has no value to give. */
class NullReturnException : Exception()

sealed class Result<out Success, out Failure> {
    class SuccessCase<out Success, out Failure>(val associated0: Success) : Result<Success, Failure>()
    class FailureCase<out Success, out Failure>(val associated0: Failure) : Result<Success, Failure>()

    companion object {
        fun <Success, Failure> success(associated0: Success): Result<Success, Failure> = SuccessCase(associated0)
        fun <Success, Failure> failure(associated0: Failure): Result<Success, Failure> = FailureCase(associated0)
    }
}

fun fatalError(message: String = "Fatal error"): Nothing = throw IllegalStateException(message)

/**
 * In this stub a failed assertion only logs a warning, where Swift's assertionFailure stops a
 * debug build.
 */
fun assertionFailure(message: String = "") {
    android.util.Log.w("assertionFailure", message)
}

fun assert_(condition: Boolean, message: String = "") {
    if (!condition) assertionFailure(message)
}

fun print(vararg items: Any?) = println(items.joinToString(" "))

inline fun <R> linvoke(block: () -> R): R = block()

operator fun <R> (() -> R).invoke(unit: Unit): R = this()

fun <T, R> optionalflatMap(value: T?, transform: (T) -> R?): R? = if (value == null) null else transform(value)

fun <T, R> T?.optionalmap(transform: (T) -> R): R? = if (this == null) null else transform(this)

fun min(a: Int, b: Int): Int = kotlin.math.min(a, b)
fun max(a: Int, b: Int): Int = kotlin.math.max(a, b)
val Int.Companion.min: Int get() = Int.MIN_VALUE
val Double.Companion.infinity: Double get() = Double.POSITIVE_INFINITY
fun floor(value: Double): Double = kotlin.math.floor(value)

fun Double(value: Number): Double = value.toDouble()
fun Int(value: Number): Int = value.toInt()
/**
 * Whitespace around the text is trimmed, so " 12" gives 12 here, while Swift's Int(String) gives
 * nil.
 */
fun Int(value: String): Int? = value.trim().toIntOrNull()
fun Long(value: Number): Long = value.toLong()
fun UInt(value: Int): UInt = value.toUInt()
fun String(describing: Any?): String = describing?.toString() ?: "nil"
@JvmName("StringOfValue")
fun String(value: Any): String = value.toString()
fun String(format: String, vararg args: Any?): String = java.lang.String.format(format, *args)

/** Swift's ObjectIdentifier: identity of an object. */
class ObjectIdentifier(private val target: Any) {
    override fun equals(other: Any?): Boolean = other is ObjectIdentifier && other.target === target
    override fun hashCode(): Int = System.identityHashCode(target)
}

interface Identifiable<ID> {
    val id: ID
        @Suppress("UNCHECKED_CAST")
        get() = ObjectIdentifier(this) as ID
}

interface RawRepresentable<RawValue> {
    val rawValue: RawValue
}

interface CaseIterable

interface CaseIterableCompanion<T> {
    val allCases: Array<T>
}

interface CustomDebugStringConvertible {
    val debugDescription: String
}

/** A set of options over the bits of a raw value. */
interface OptionSet<T, RawValue> : RawRepresentable<RawValue> {
    val rawvaluelong: ULong
    fun makeoptionset(rawvaluelong: ULong): T
    fun assignoptionset(target: T)

    @Suppress("UNCHECKED_CAST")
    private fun bits(other: T): ULong = (other as OptionSet<T, RawValue>).rawvaluelong
    fun contains(element: T): Boolean = (rawvaluelong and bits(element)) == bits(element)
    fun isEmpty(): Boolean = rawvaluelong == 0UL
    fun formUnion(other: T) = assignoptionset(makeoptionset(rawvaluelong or bits(other)))
    fun subtract(other: T) = assignoptionset(makeoptionset(rawvaluelong and bits(other).inv()))
}

/** Feeds values into one hash. */
class Hasher {
    /**
     * The hash here is the same on every run, unlike Swift's Hasher, which is seeded afresh in
     * each process.
     */
    private var value = 1

    fun combine(item: Any?) {
        value = 31 * value + (item?.hashCode() ?: 0)
    }

    fun finalize(): Int = value

    companion object {
        fun combine(vararg items: Any?): Int = Hasher().also { h -> items.forEach { h.combine(it) } }.finalize()
    }
}

data class CGSize(val width: Double = 0.0, val height: Double = 0.0)
data class CGPoint(val x: Double = 0.0, val y: Double = 0.0)
data class CGRect(val origin: CGPoint = CGPoint(), val size: CGSize = CGSize()) {
    constructor(x: Double, y: Double, width: Double, height: Double) : this(CGPoint(x, y), CGSize(width, height))
    val width: Double get() = size.width
    val height: Double get() = size.height
}

val String.count: Int get() = length
@get:JvmName("getIsEmpty")
val String.isEmpty: Boolean get() = length == 0
fun String.lowercased(): String = lowercase()
fun String.hasPrefix(prefix: String): Boolean = startsWith(prefix)
fun String.hasSuffix(suffix: String): Boolean = endsWith(suffix)
fun String.split(separator: Char): Array<String> = Array(split(separator.toString()).filter { it.isNotEmpty() })
fun String.prefix(maxLength: Int): String = take(maxLength)
fun String.firstIndex(of: Char): Int? = indexOf(of).takeIf { it >= 0 }
/**
 * A negative start is clamped to 0 here, where Swift stops on an out-of-range index.
 */
operator fun String.get(range: IntRange): String = substring(range.first.coerceAtLeast(0), range.last + 1)
fun String.dropLast(): String = dropLast(1)

/** The name count, imported by name where an Array's or String's count is read. */
val <T> Iterable<T>.count: Int get() = count()
/** The name filter, imported by name where an Array is filtered. */
fun <T> Iterable<T>.filter(isIncluded: (T) -> Boolean): Array<T> = Array(asSequence().filter(isIncluded))
/** The names prefix and firstIndex, imported by name. */
fun <T> Iterable<T>.prefix(maxLength: Int): Array<T> = Array(take(maxLength))
fun <T> Iterable<T>.firstIndex(where: (T) -> Boolean): Int? = indexOfFirst(where).takeIf { it >= 0 }
