package mibetec.module

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import service.m8.data.Job
import service.m8.kit.Utility
import service.m8.testing.SignedIn
import skip.lib.Result
import welrovex.module.BackgroundSync

@RunWith(AndroidJUnit4::class)
class AuthManagerTest {
    private val app = SignedIn(signedIn = false)
    private val auth = AuthManager.sharedInstance

    @After
    fun stop() = app.backEnd.stop()

    @Test
    fun signInStoresTheAccountsSettingsAndTheFirstSyncFillsTheDatabase() {
        assertTrue(app.run { auth.authenticateUser("sam@example.org", "service123") } is Result.SuccessCase)
        assertTrue(auth.authenticated)
        assertEquals(app.backEnd.domain, Utility.getPreference("https_server_domain"))

        assertTrue(app.run { BackgroundSync.shared.syncNow() } is Result.SuccessCase)
        assertTrue(Job.recordSearch().count > 0)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheAppsMessageAndSignsOut() {
        val result = app.run { auth.authenticateUser("sam@example.org", "wrong") } as Result.FailureCase
        assertEquals("Invalid username or password", result.associated0.userMessage)
        assertFalse(auth.authenticated)
        assertEquals("", Utility.getPreference(service.m8.kit.kPrefPasswordKey))
    }

    @Test
    fun aTwoStepAccountAsksForACodeAndAcceptsItWithTheToken() {
        val challenge = (app.run { auth.authenticateUser("jordan@example.org", "owner456") } as Result.FailureCase).associated0
        assertTrue(challenge is AuthError.TwoStepRequiredError)
        val token = (challenge as AuthError.TwoStepRequiredError).sessionToken
        assertTrue(app.run { auth.authenticateUser("jordan@example.org", "owner456", code = "246810", token = token) } is Result.SuccessCase)
    }
}
