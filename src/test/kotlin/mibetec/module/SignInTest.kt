package mibetec.module

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.m8.MainActivity
import service.m8.kit.KeyValueController
import service.m8.kit.Utility
import service.m8.kit.kPrefPasswordKey
import service.m8.testing.SignedIn
import service.m8.testing.waitForText

/** Signing in, out and staying in, through the app's own screens from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = SignedIn(signedIn = false)
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = app.backEnd.stop()

    private fun signIn(username: String, password: String) {
        rule.waitForText("Sign In")
        rule.onAllNodesWithText("Sign In")[0].performClick()
        rule.onNodeWithText("Email").performTextInput(username)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onAllNodesWithText("Sign In").onLast().performClick()
    }

    @Test
    fun signInSyncsAndShowsHome() {
        signIn("sam@example.org", "service123")
        rule.waitForText("My Schedule")
        assertEquals("10000000-0000-4000-8000-000000000001", KeyValueController.getSetting("current_user_staff_uuid", ""))
    }

    @Test
    fun aWrongPasswordShowsTheAppsMessage() {
        signIn("sam@example.org", "wrong")
        rule.waitForText("Invalid username or password")
        assertEquals("", Utility.getPreference(kPrefPasswordKey))
    }

    @Test
    fun aTwoStepAccountSendsTheCodeWithTheToken() {
        signIn("jordan@example.org", "owner456")
        rule.waitForText("Two-Step Code")
        rule.onNodeWithText("Two-Step Code").performTextInput("246810")
        rule.onNodeWithText("Continue").performClick()
        rule.waitForText("My Schedule")
    }

    @Test
    fun signOutFromMoreReturnsToSignIn() {
        signIn("sam@example.org", "service123")
        rule.waitForText("My Schedule")
        rule.onNodeWithText("More").performClick()
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForText("Try for Free")
        assertEquals("", Utility.getPreference(kPrefPasswordKey))
    }
}

/** Signed in earlier this week: the app starts on home without asking again. */
@RunWith(RobolectricTestRunner::class)
class StaySignedInTest {
    private val app = SignedIn()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = app.backEnd.stop()

    @Test
    fun aStoredSignInOfThisWeekOpensHome() {
        rule.waitForText("My Schedule")
        assertEquals(0, rule.onAllNodesWithText("Try for Free").fetchSemanticsNodes().size)
    }
}
