/*
 * Checks that a request built from a path goes over https to the stored server domain. It also
 * checks that the request carries Basic authorization built from the stored username and the MD5
 * hex of the stored password.
 */
package service.m8.kit

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import skip.foundation.ProcessInfo
import skip.foundation.URLRequest

@RunWith(AndroidJUnit4::class)
class URLRequestTest {
    @Test
    fun requestsGoToTheStoredDomainWithBasicCredentialsOfTheHashedPassword() {
        // ProcessInfo is launched with the test application's context before the preferences below
        // are written.
        ProcessInfo.launch(ApplicationProvider.getApplicationContext())
        Utility.setPreference(kPrefUsernameKey, "sam@example.org")
        Utility.setPreference(kPrefPasswordKey, "service123")
        Utility.setPreference("https_server_domain", "127.0.0.1:8443")

        val request = URLRequest.URLPlatformRequestWithPath("mobile_sync_v1")

        assertEquals("https://127.0.0.1:8443/mobile_sync_v1", request.url?.absoluteString)
        // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32
        // characters.
        val md5 = java.security.MessageDigest.getInstance("MD5").digest("service123".toByteArray()).joinToString("") { "%02x".format(it) }
        // Base64 of username, colon and hash, the form HTTP Basic credentials take.
        val expected = java.util.Base64.getEncoder().encodeToString("sam@example.org:$md5".toByteArray())
        assertEquals("Basic $expected", request.value(forHTTPHeaderField = "Authorization"))
    }
}
