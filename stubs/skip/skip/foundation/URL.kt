// Stand-in for the skip.foundation runtime (no registry serves it): Swift-like URLs, requests
// and a URLSession over java.net.HttpURLConnection. Only the members the app calls.
package skip.foundation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import skip.lib.Array
import skip.lib.Dictionary
import skip.lib.Error
import skip.lib.NullReturnException
import skip.lib.Tuple2
import skip.lib.aserror

/** A URL; a string that does not parse as one has no URL (NullReturnException). */
class URL(string: String) {
    private val uri: java.net.URI = try {
        if (string.isEmpty()) throw NullReturnException()
        java.net.URI(string)
    } catch (e: java.net.URISyntaxException) {
        throw NullReturnException()
    }

    constructor(fileURLWithPath: String, isDirectory: Boolean? = null) : this(java.io.File(fileURLWithPath).toURI().toString())

    val absoluteString: String get() = uri.toString()
    val scheme: String? get() = uri.scheme
    val host: String? get() = uri.host
    /**
     * A trailing slash is kept, as URI's path keeps it, while Swift's path drops it.
     */
    val path: String get() = uri.path ?: ""
    val relativePath: String get() = path
    val isFileURL: Boolean get() = scheme == "file"
    /**
     * For the root path "/" this gives an empty string, where Swift gives "/".
     */
    val lastPathComponent: String get() = path.trimEnd('/').substringAfterLast('/')

    /** Like Swift's: "/" first for an absolute path, then each non-empty component. */
    val pathComponents: Array<String>
        get() = Array((if (path.startsWith("/")) listOf("/") else emptyList()) + path.split('/').filter { it.isNotEmpty() })

    /**
     * The component is not percent-encoded, so one with a space fails to parse and throws
     * NullReturnException, where Swift encodes it.
     */
    fun appendingPathComponent(pathComponent: String): URL =
        URL(absoluteString.trimEnd('/') + "/" + pathComponent.trimStart('/'))

    override fun equals(other: Any?): Boolean = other is URL && other.absoluteString == absoluteString
    override fun hashCode(): Int = absoluteString.hashCode()
    override fun toString(): String = absoluteString

    companion object {
        private fun directory(dir: java.io.File): URL = URL(fileURLWithPath = dir.apply { mkdirs() }.path + "/")
        val documentsDirectory: URL get() = directory(ProcessInfo.processInfo.androidContext.filesDir)
        val cachesDirectory: URL get() = directory(ProcessInfo.processInfo.androidContext.cacheDir)
    }
}

class URLQueryItem(val name: String, val value: String?)

class URLRequest(var url: URL?, var cachePolicy: CachePolicy = CachePolicy.useProtocolCachePolicy, var timeoutInterval: Double = 60.0) {
    enum class CachePolicy { useProtocolCachePolicy, reloadIgnoringLocalCacheData }

    var httpMethod: String? = "GET"
    var httpBody: Data? = null
    internal val headers = LinkedHashMap<String, String>()

    val allHTTPHeaderFields: Dictionary<String, String>
        get() = Dictionary<String, String>().also { d -> headers.forEach { (k, v) -> d[k] = v } }

    fun setValue(value: String?, forHTTPHeaderField: String) {
        headers.keys.firstOrNull { it.equals(forHTTPHeaderField, ignoreCase = true) }?.let { headers.remove(it) }
        if (value != null) headers[forHTTPHeaderField] = value
    }

    fun addValue(value: String, forHTTPHeaderField: String) {
        val key = headers.keys.firstOrNull { it.equals(forHTTPHeaderField, ignoreCase = true) }
        if (key == null) headers[forHTTPHeaderField] = value else headers[key] = headers[key] + "," + value
    }

    fun value(forHTTPHeaderField: String): String? =
        headers.entries.firstOrNull { it.key.equals(forHTTPHeaderField, ignoreCase = true) }?.value

    companion object
}

open class URLResponse(val url: URL?)

class HTTPURLResponse(url: URL?, val statusCode: Int, headers: Map<String, String>) : URLResponse(url) {
    /** Header names in lower case. */
    val allHeaderFields: Dictionary<Any, Any> = Dictionary<Any, Any>().also { d -> headers.forEach { (k, v) -> d[k.lowercase()] = v } }
}

class URLSession private constructor() {
    /** An upload that runs when resumed and reports to its completion handler. */
    class UploadTask internal constructor(private val run: () -> Unit) {
        fun resume() {
            // Each call starts a new thread, so a second resume repeats the upload; Swift ignores
            // resume on a running task.
            Thread(run, "URLSession upload").start()
        }
    }

    suspend fun data(request: URLRequest): Tuple2<Data, URLResponse> = withContext(Dispatchers.IO) { perform(request, request.httpBody) }

    fun uploadTask(request: URLRequest, from: URL, completionHandler: (Data?, URLResponse?, Error?) -> Unit): UploadTask =
        UploadTask {
            try {
                val (data, response) = perform(request, Data(contentsOf = from))
                completionHandler(data, response, null)
            } catch (e: Throwable) {
                completionHandler(null, null, e.aserror())
            }
        }

    private fun perform(request: URLRequest, body: Data?): Tuple2<Data, URLResponse> {
        val url = request.url ?: throw NSError(domain = "NSURLErrorDomain", code = -1002)
        // Schemes other than http and https, such as file, fail this cast with a
        // ClassCastException rather than an NSError; Swift's URLSession accepts file URLs.
        val connection = java.net.URL(url.absoluteString).openConnection() as java.net.HttpURLConnection
        try {
            connection.connectTimeout = (request.timeoutInterval * 1000).toInt()
            connection.readTimeout = (request.timeoutInterval * 1000).toInt()
            connection.useCaches = request.cachePolicy == URLRequest.CachePolicy.useProtocolCachePolicy
            connection.requestMethod = request.httpMethod ?: "GET"
            request.headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.bytes) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            val headers = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
            return Tuple2(Data(bytes), HTTPURLResponse(url, status, headers))
        } catch (e: java.io.IOException) {
            // Every I/O failure, timeouts included, becomes code -1004; Swift reports a timeout as
            // -1001.
            throw NSError(domain = "NSURLErrorDomain", code = -1004, userInfo = skip.lib.dictionaryOf(Tuple2(NSLocalizedDescriptionKey, e.message ?: "Could not connect to the server.")))
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        val shared = URLSession()
    }
}
