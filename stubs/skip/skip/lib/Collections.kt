// Stand-in for the skip.lib runtime (no registry serves it): Swift-like value-semantics
// collections, Array, Dictionary and Set, with the sref()/MutableStruct copy-and-write-back
// protocol. Only the members the app calls.
package skip.lib

/** A value type whose in-place mutations are reported to the owner that handed out the copy. */
interface MutableStruct {
    var supdate: ((Any) -> Unit)?
    var smutatingcount: Int
    fun scopy(): MutableStruct
    fun willmutate() {
        smutatingcount += 1
    }
    fun didmutate() {
        smutatingcount -= 1
        if (smutatingcount == 0) supdate?.invoke(this)
    }
}

/** Runs an in-place change of a struct, reporting it to the owner once it is done. */
internal inline fun <R> MutableStruct.mutate(block: () -> R): R {
    willmutate()
    try {
        return block()
    } finally {
        didmutate()
    }
}

/** A value copy of a struct; with [onupdate], mutations of the copy are written back through it. */
@Suppress("UNCHECKED_CAST")
fun <T> T.sref(onupdate: ((T) -> Unit)? = null): T {
    if (this !is MutableStruct) return this
    val copy = scopy()
    if (onupdate != null) copy.supdate = { onupdate(it as T) }
    return copy as T
}

class Array<Element> private constructor(internal val storage: ArrayList<Element>) : MutableStruct, List<Element> by storage, RandomAccess {
    constructor() : this(ArrayList())
    constructor(elements: Iterable<Element>) : this(ArrayList<Element>().apply { addAll(elements) })
    constructor(elements: Sequence<Element>) : this(elements.asIterable())
    constructor(elements: java.util.ArrayList<Element>, nocopy: Boolean) : this(if (nocopy) elements else ArrayList(elements))

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = Array(ArrayList(storage))

    val count: Int get() = storage.size
    @get:JvmName("getIsEmpty")
    val isEmpty: Boolean get() = storage.isEmpty()
    val first: Element? get() = storage.firstOrNull()
    val last: Element? get() = storage.lastOrNull()
    val indices: IntRange get() = storage.indices

    fun append(element: Element) = mutate { storage.add(element); Unit }
    fun append(contentsOf: Iterable<Element>) = mutate { storage.addAll(contentsOf); Unit }
    fun append(contentsOf: Sequence<Element>) = append(contentsOf.asIterable())
    operator fun set(index: Int, element: Element) = mutate { storage[index] = element; Unit }
    fun sort(by: (Element, Element) -> Boolean) = mutate { storage.sortWith(comparatorOf(by)) }

    fun first(where: (Element) -> Boolean): Element? = storage.firstOrNull(where)
    fun <R> map(transform: (Element) -> R): Array<R> = Array(storage.map(transform))
    fun <R> compactMap(transform: (Element) -> R?): Array<R> = Array(storage.mapNotNull(transform))
    fun filter(isIncluded: (Element) -> Boolean): Array<Element> = Array(storage.filter(isIncluded))
    fun sorted(by: (Element, Element) -> Boolean): Array<Element> = Array(storage.sortedWith(comparatorOf(by)))
    fun max(by: (Element, Element) -> Boolean): Element? = storage.maxWithOrNull(comparatorOf(by))
    fun prefix(maxLength: Int): Array<Element> = Array(storage.take(maxLength))
    fun dropLast(): Array<Element> = Array(storage.dropLast(1))
    fun firstIndex(of: Element): Int? = storage.indexOf(of).takeIf { it >= 0 }
    fun firstIndex(where: (Element) -> Boolean): Int? = storage.indexOfFirst(where).takeIf { it >= 0 }
    fun enumerated(): Sequence<Tuple2<Int, Element>> = storage.asSequence().mapIndexed { i, e -> Tuple2(i, e) }
    fun <R> reduce(into: R, updateAccumulatingResult: (InOut<R>, Element) -> Unit): R {
        var result = into
        val inout = InOut({ result }, { result = it })
        storage.forEach { updateAccumulatingResult(inout, it) }
        return result
    }
    operator fun plus(other: Iterable<Element>): Array<Element> = Array(storage + other)

    override fun equals(other: Any?): Boolean = other is Array<*> && storage == other.storage
    override fun hashCode(): Int = storage.hashCode()
    override fun toString(): String = storage.toString()

    private fun comparatorOf(by: (Element, Element) -> Boolean) = Comparator<Element> { a, b ->
        if (by(a, b)) -1 else if (by(b, a)) 1 else 0
    }
}

fun <T> arrayOf(vararg elements: T): Array<T> = Array(elements.asList())

/** Sorted ascending, for comparable elements such as the keys of a Dictionary. */
fun <T : Comparable<T>> Iterable<T>.sorted(): Array<T> = Array(sortedWith(naturalOrder()))

fun Iterable<String>.joined(separator: String = ""): String = joinToString(separator)

class Dictionary<Key, Value> private constructor(internal val storage: LinkedHashMap<Key, Value>) : MutableStruct, Iterable<Tuple2<Key, Value>> {
    constructor() : this(LinkedHashMap())

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = Dictionary(LinkedHashMap(storage))

    val count: Int get() = storage.size
    @get:JvmName("getIsEmpty")
    val isEmpty: Boolean get() = storage.isEmpty()
    fun isEmpty(): Boolean = storage.isEmpty()
    // Keys and values come back in insertion order, as LinkedHashMap keeps it, while Swift's
    // Dictionary promises no order at all.
    val keys: Collection<Key> get() = ArrayList(storage.keys)
    val values: Collection<Value> get() = ArrayList(storage.values)

    operator fun get(key: Key): Value? = storage[key]
    operator fun get(key: Key, default: () -> Value): Value = storage[key] ?: default()
    operator fun set(key: Key, value: Value?) = mutate {
        if (value == null) storage.remove(key) else storage[key] = value
    }
    operator fun set(key: Key, default: () -> Value, value: Value) = set(key, value)

    fun filter(isIncluded: (Tuple2<Key, Value>) -> Boolean): Dictionary<Key, Value> =
        Dictionary(LinkedHashMap<Key, Value>().also { m -> storage.forEach { (k, v) -> if (isIncluded(Tuple2(k, v))) m[k] = v } })

    override fun iterator(): Iterator<Tuple2<Key, Value>> = storage.entries.map { Tuple2(it.key, it.value) }.iterator()
    override fun equals(other: Any?): Boolean = other is Dictionary<*, *> && storage == other.storage
    override fun hashCode(): Int = storage.hashCode()
    override fun toString(): String = storage.toString()

    /** The entries as a plain Kotlin map, for the JSON writer. */
    fun kotlin(): Map<Key, Value> = storage
}

/**
 * A repeated key silently keeps its last value here, while a Swift dictionary literal with
 * duplicate keys stops the program at run time.
 */
fun <K, V> dictionaryOf(vararg pairs: Tuple2<K, V>): Dictionary<K, V> =
    Dictionary<K, V>().also { d -> pairs.forEach { d.storage[it.element0] = it.element1 } }

class Set<Element> private constructor(internal val storage: LinkedHashSet<Element>) : MutableStruct, kotlin.collections.Set<Element> by storage {
    constructor() : this(LinkedHashSet())
    constructor(elements: Iterable<Element>) : this(LinkedHashSet<Element>().apply { addAll(elements) })

    override var supdate: ((Any) -> Unit)? = null
    override var smutatingcount = 0
    override fun scopy(): MutableStruct = Set(LinkedHashSet(storage))

    /**
     * insert and remove return nothing here, unlike Swift's Set, whose insert reports whether the
     * element was new along with the member, and whose remove returns the removed element or nil.
     */
    fun insert(element: Element) = mutate { storage.add(element); Unit }
    fun remove(element: Element) = mutate { storage.remove(element); Unit }
    fun removeAll() = mutate { storage.clear() }

    override fun equals(other: Any?): Boolean = other is Set<*> && storage == other.storage
    override fun hashCode(): Int = storage.hashCode()
    override fun toString(): String = storage.toString()
}

fun <T> setOf(vararg elements: T): Set<T> = Set(elements.asList())

/** A read/write reference to a value that lives elsewhere (Swift's inout). */
class InOut<T>(private val get: () -> T, private val set: (T) -> Unit) {
    var value: T
        get() = get()
        set(newValue) = set(newValue)
}
