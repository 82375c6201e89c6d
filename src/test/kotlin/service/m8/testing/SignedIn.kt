package service.m8.testing

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import mibetec.module.AuthManager
import service.m8.data.KeyValueStore
import service.m8.data.PersistentStore
import service.m8.kit.KeyValueController
import service.m8.kit.Utility
import service.m8.kit.jsonString
import service.m8.kit.kPrefCachedAuthKeyExpiry
import service.m8.kit.kPrefPasswordKey
import service.m8.kit.kPrefUsernameKey
import skip.foundation.Date
import skip.foundation.ProcessInfo
import stubs.server.BackEnd
import welrovex.module.BackgroundSync

/**
 * The server stand-in with the phone's setting pointing the app at it, and, unless [signedIn] is
 * false, the app's own preferences and store set up as sign-in leaves them.
 */
class SignedIn(username: String = "sam@example.org", password: String = "service123", signedIn: Boolean = true) {
    val backEnd = BackEnd()

    init {
        BackEnd.trustCertificate()
        ProcessInfo.launch(ApplicationProvider.getApplicationContext())
        // Set after launch, as preferences need the app's context.
        Utility.setPreference("https_server_domain", backEnd.domain)
        // A fresh start: no sync or upload marked running by work an earlier test left behind
        BackgroundSync.shared.apply { isSyncInProgress = false; queueRunning = false; paused = false }
        // and no sign-in an earlier test left in memory: a new process reads only what is stored
        AuthManager.sharedInstance.authenticated = false
        if (signedIn) {
            Utility.setPreference(kPrefUsernameKey, username)
            Utility.setPreference(kPrefPasswordKey, password)
            // signed in earlier this week: what AuthManager's start reads from the stored date
            Utility.setPreference(kPrefCachedAuthKeyExpiry, Date().jsonString())
            AuthManager.sharedInstance.authenticated = true
            // The schema is applied before the key-value store can touch the database.
            PersistentStore.shared.applySchema()
            KeyValueController.delegate = KeyValueStore()
        }
    }

    /** Runs [block] off the main thread while the main looper keeps running, as on a phone. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun <T> run(block: suspend () -> T): T {
        // The block runs on IO, not on the main thread this loop drives. Work it posts to the main
        // looper can run, where blocking main would deadlock.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        // There is no time limit here, so a block that never completes hangs the test.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.getCompleted()
    }

    /** Lets the app work until [done] holds (at most ten seconds). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more after the loop, so a condition met at the last moment still passes.
        // Otherwise it throws IllegalStateException.
        check(done()) { "the app did not get there in time" }
    }
}
