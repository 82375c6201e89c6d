/*
 * Builds platform HTTP requests with the app's standard settings and sends them.
 * URLPlatformRequestWithPath starts from URLRequestWithAppDefaults, which fixes the cache policy,
 * the timeout and the app-identifying headers. It then adds Basic authentication and picks GET or
 * POST with either a JSON body or a form-encoded body. start sends a finished request through the
 * shared URLSession and returns the status code, the body as UTF-8 text and the raw response.
 */
package service.m8.kit

import skip.foundation.HTTPURLResponse
import skip.foundation.String
import skip.foundation.StringEncoding
import skip.foundation.URL
import skip.foundation.URLRequest
import skip.foundation.URLResponse
import skip.foundation.URLSession
import skip.foundation.data
import skip.lib.Async
import skip.lib.Dictionary
import skip.lib.Tuple3
import skip.lib.fatalError
import skip.lib.hasPrefix
import skip.lib.sref

fun URLRequest.Companion.URLPlatformRequestWithPath(strRequestName: String, postData: Dictionary<String, *>? = null, shouldPostBodyAsJSON: Boolean = true, shouldAuthenticate: Boolean = true, overrideDomainName: String? = null): URLRequest {

    // A full URL (an inbox message's) is requested as it is
    val request = URLRequest.URLRequestWithAppDefaults(if (strRequestName.hasPrefix("https://")) URL(string = strRequestName) else Utility.URLPlatformWithPath(strRequestName, overrideDomainName))

    if (shouldAuthenticate) {

        // The credential is the stored username, a colon and the encryptPassword result, UTF-8
        // encoded and then Base64-encoded. For example "user" and "x9" give "user:x9", which
        // becomes "dXNlcjp4OQ==". An encoding failure stops the app through fatalError.
        val creds = "${Utility.getPreference(kPrefUsernameKey)}:${Utility.encryptPassword(Utility.getPreference(kPrefPasswordKey))}".data(using = StringEncoding.utf8)?.base64EncodedString() ?: fatalError("Failed to encode credentials")

        request.addValue("Basic $creds", "Authorization")
    }

    if (postData == null) {

        request.httpMethod = "GET"

    } else {

        request.httpMethod = "POST"

        if (shouldPostBodyAsJSON) {

            // An encoding failure is treated like a missing result
            val postDataStringJSON = (try { JSON.encode(postData) } catch (error: Throwable) { null }) ?: fatalError("Unable to encode JSON")

            request.addValue("application/json", "Content-Type")
            request.httpBody = postDataStringJSON.data(using = StringEncoding.utf8)
        }
        else {

            // The charset in this header matches the UTF-8 encoding applied to the escaped query
            // string below.
            request.setValue("application/x-www-form-urlencoded; charset=utf-8", "Content-Type")
            request.httpBody = Utility.percentageEscapedQueryString(postData).data(using = StringEncoding.utf8)
        }
    }

    return request.sref()
}

/// <summary>
/// A new NSURLRequestCachePolicy of NSURLRequestUseProtocolCachePolicy.
/// A timeout interval of  60 Seconds.
/// </summary>
fun URLRequest.Companion.URLRequestWithAppDefaults(url: URL): URLRequest {

    val req = URLRequest(url, URLRequest.CachePolicy.useProtocolCachePolicy, 60.0)

    // setValue replaces any earlier value, so each of these headers has exactly one value. The
    // bundle value appears both here and inside User-Agent, which has the form "<name>/<bundle>
    // Build/<build> Engine/Skip".
    req.setValue(Utility.getAppVersion(), "SM-App-Version")
    req.setValue(Utility.getAppBundle(), "SM-App-Bundle")
    req.setValue(Utility.getDeviceIdentifier(), "SM-App-DeviceID")

    req.setValue("Skip", "SM-Engine")

    req.setValue("ServiceM8/${Utility.getAppBundle()} Build/${Utility.getBundleVersion()} Engine/Skip", "User-Agent")

    return req.sref()
}

/**
 * Errors thrown while fetching are not caught here, so they reach the suspending caller instead of
 * coming back as a tuple.
 */
suspend fun URLRequest.Companion.start(request: URLRequest): Tuple3<Int, String?, URLResponse> = Async.run {
    val (data, response) = URLSession.shared.data(request)

    // Gives null when the body bytes are not valid UTF-8, which is why the tuple's text field is
    // optional.
    val responseStr = String(data = data, encoding = StringEncoding.utf8)

    val httpResponse = response as? HTTPURLResponse

    // A response that is not HTTP gets status 0. For example, an HTTP 404 gives Tuple3(404, body,
    // response).
    Tuple3(httpResponse?.statusCode ?: 0, responseStr, response)
}
