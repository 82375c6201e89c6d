// Stand-in for the skip.foundation runtime (no registry serves it): Swift-like process info,
// files, preferences, bundles, UUIDs, logging, notifications, errors, the main queue and MD5,
// over Android and java.*. Only the members the app calls.
package skip.foundation

import android.content.Context
import kotlin.reflect.KClass
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.NullReturnException
import skip.lib.Tuple2

class ProcessInfo private constructor() {
    /** The application context, given by the Application at launch. */
    lateinit var androidContext: Context
        private set

    val environment: Dictionary<String, String>
        get() = Dictionary<String, String>().also { d -> System.getenv().forEach { (k, v) -> d[k] = v } }

    companion object {
        val processInfo = ProcessInfo()

        fun launch(context: Context) {
            processInfo.androidContext = context
        }
    }
}

class FileAttributeKey(val rawValue: String)

class FileManager private constructor() {
    enum class SearchPathDirectory { documentDirectory, cachesDirectory }
    enum class SearchPathDomainMask { userDomainMask }

    fun url(for_: SearchPathDirectory, in_: SearchPathDomainMask, appropriateFor: URL?, create: Boolean): URL = when (for_) {
        SearchPathDirectory.documentDirectory -> URL.documentsDirectory
        SearchPathDirectory.cachesDirectory -> URL.cachesDirectory
    }

    fun fileExists(atPath: String): Boolean = java.io.File(atPath).exists()

    fun createDirectory(atPath: String, withIntermediateDirectories: Boolean, attributes: Dictionary<FileAttributeKey, Any>? = null) {
        val dir = java.io.File(atPath)
        val made = if (withIntermediateDirectories) dir.mkdirs() || dir.isDirectory else dir.mkdir()
        if (!made) throw NSError(domain = "NSCocoaErrorDomain", code = 516, userInfo = skip.lib.dictionaryOf(Tuple2(NSLocalizedDescriptionKey, "Could not create $atPath")))
    }

    companion object {
        val default = FileManager()
    }
}

/** Preferences kept in the app's SharedPreferences, one file per suite. */
class UserDefaults(suiteName: String? = null) {
    private val preferences = ProcessInfo.processInfo.androidContext
        .getSharedPreferences(suiteName ?: "UserDefaults", Context.MODE_PRIVATE)

    fun string(forKey: String): String? = preferences.all[forKey]?.toString()

    fun set(value: Any?, forKey: String) {
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(forKey)
            is Boolean -> editor.putBoolean(forKey, value)
            is Int -> editor.putInt(forKey, value)
            is Long -> editor.putLong(forKey, value)
            is Float -> editor.putFloat(forKey, value)
            is Double -> editor.putFloat(forKey, value.toFloat())
            else -> editor.putString(forKey, value.toString())
        }
        editor.apply()
    }
}

class UUID private constructor(private val uuid: java.util.UUID) {
    constructor() : this(java.util.UUID.randomUUID())

    /** Swift spells it in upper case. */
    val uuidString: String get() = uuid.toString().uppercase()

    override fun equals(other: Any?): Boolean = other is UUID && other.uuid == uuid
    override fun hashCode(): Int = uuid.hashCode()
    override fun toString(): String = uuidString

    companion object {
        fun fromString(uuidString: String): UUID = try {
            UUID(java.util.UUID.fromString(uuidString))
        } catch (e: IllegalArgumentException) {
            throw NullReturnException()
        }
    }
}

/** A module's resources: the app's assets. */
class Bundle(forClass: KClass<*>? = null) {
    /** The asset of that name, as a URL the image loaders read. */
    fun url(forResource: String, withExtension: String? = null): URL? {
        val name = if (withExtension.isNullOrEmpty()) forResource else "$forResource.$withExtension"
        val exists = try {
            ProcessInfo.processInfo.androidContext.assets.open(name).close()
            true
        } catch (e: java.io.IOException) {
            false
        }
        return if (exists) URL("file:///android_asset/$name") else null
    }

    companion object {
        val main = Bundle()
    }
}

/** A logger over android.util.Log. */
class SkipLogger(val subsystem: String, val category: String) {
    fun log(message: String) = android.util.Log.i(category, message)
    fun info(message: String) = android.util.Log.i(category, message)
    fun warning(message: String) = android.util.Log.w(category, message)
    fun error(message: String) = android.util.Log.e(category, message)
}

const val NSLocalizedDescriptionKey = "NSLocalizedDescription"

class NSError(val domain: String, val code: Int, val userInfo: Dictionary<String, Any>? = null) :
    Exception(userInfo?.get(NSLocalizedDescriptionKey)?.toString() ?: "The operation couldn't be completed. ($domain error $code.)"), Error

class Notification(val name: Name, val `object`: Any? = null, val userInfo: Dictionary<Any, Any>? = null) {
    data class Name(val rawValue: String) {
        companion object
    }
}

/** Delivers each posted notification at once, on the poster's thread, to every matching observer. */
class NotificationCenter private constructor() {
    private class Observer(val name: Notification.Name?, val sender: Any?, val block: (Notification) -> Unit)

    private val observers = java.util.concurrent.CopyOnWriteArrayList<Observer>()

    /**
     * The queue is ignored: the block runs synchronously on the posting thread, whereas Swift with
     * a non-nil queue runs it on that queue.
     */
    fun addObserver(forName: Notification.Name?, `object`: Any?, queue: Any?, using: (Notification) -> Unit): Any =
        Observer(forName, `object`, using).also { observers.add(it) }

    fun removeObserver(observer: Any) {
        observers.remove(observer)
    }

    fun post(notification: Notification) {
        for (observer in observers) {
            if ((observer.name == null || observer.name == notification.name) && (observer.sender == null || observer.sender === notification.`object`)) {
                observer.block(notification)
            }
        }
    }

    fun post(name: Notification.Name, `object`: Any?, userInfo: Dictionary<Any, Any>? = null) =
        post(Notification(name, `object`, userInfo))

    companion object {
        val default = NotificationCenter()
    }
}

class DispatchQueue private constructor(private val handler: android.os.Handler) {
    fun async(execute: () -> Unit) {
        handler.post(execute)
    }

    companion object {
        val main: DispatchQueue by lazy { DispatchQueue(android.os.Handler(android.os.Looper.getMainLooper())) }
    }
}

class RunLoop private constructor() {
    enum class Mode { default, common }

    companion object {
        val main = RunLoop()
    }
}

class Timer private constructor() {
    companion object
}

object Insecure {
    object MD5 {
        fun hash(data: Data): Data = Data(java.security.MessageDigest.getInstance("MD5").digest(data.bytes))
    }
}
