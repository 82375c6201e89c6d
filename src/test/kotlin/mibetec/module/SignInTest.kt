/*
 * Drives sign-in, two-step sign-in, sign-out and a stored sign-in through the app's screens, then
 * checks what each leaves in the settings and preferences. Each test builds a SignedIn before
 * starting the phone. The @After step stops both the phone and that SignedIn's back end, so every
 * test must assign app.
 */
package mibetec.module

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.m8.kit.KeyValueController
import service.m8.kit.Utility
import service.m8.kit.kPrefPasswordKey
import service.m8.testing.SignedIn
import stubs.phone.Phone

/** Signing in, out and staying in, through the app's own screens from its launcher activity. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * This is lateinit because signIn and the stored-sign-in test build SignedIn differently;
     * stop() would throw if a test never assigned it.
     */
    private lateinit var app: SignedIn
    private val phone = Phone()

    @After
    fun stop() {
        phone.stop()
        app.backEnd.stop()
    }

    /**
     * The second "Sign In" tap submits the fields typed after the first one. Callers then wait for
     * whatever screen or message follows.
     */
    private fun signIn(username: String, password: String) {
        app = SignedIn(signedIn = false)
        phone.start()
        phone.tap("Sign In")
        phone.type("Email", username)
        phone.type("Password", password)
        phone.tap("Sign In")
    }

    @Test
    fun signInSyncsAndShowsHome() {
        signIn("sam@example.org", "service123")
        phone.waitFor("My Schedule")
        // A successful sign-in stores this staff uuid under current_user_staff_uuid. The ""
        // default makes a missing setting fail the comparison instead of throwing.
        assertEquals("10000000-0000-4000-8000-000000000001", KeyValueController.getSetting("current_user_staff_uuid", ""))
    }

    @Test
    fun aWrongPasswordShowsTheAppsMessage() {
        signIn("sam@example.org", "wrong")
        phone.waitFor("Invalid username or password")
        // After a refused sign-in, the stored password preference reads as empty.
        assertEquals("", Utility.getPreference(kPrefPasswordKey))
    }

    @Test
    fun aTwoStepAccountSendsTheCodeWithTheToken() {
        signIn("jordan@example.org", "owner456")
        phone.waitFor("Two-Step Code")
        phone.type("Two-Step Code", "246810")
        phone.tap("Continue")
        phone.waitFor("My Schedule")
    }

    @Test
    fun signOutFromMoreReturnsToSignIn() {
        signIn("sam@example.org", "service123")
        phone.waitFor("My Schedule")
        phone.tap("More")
        phone.tap("Sign out")
        phone.waitFor("Try for Free")
        assertEquals("", Utility.getPreference(kPrefPasswordKey))
    }

    @Test
    fun aStoredSignInOfThisWeekOpensHome() {
        app = SignedIn()
        phone.start()
        phone.waitFor("My Schedule")
        assertFalse(phone.shows("Try for Free"))
    }
}
