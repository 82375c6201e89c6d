package mibetec.module

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.m8.MainActivity
import service.m8.testing.SignedIn
import service.m8.testing.waitForText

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
