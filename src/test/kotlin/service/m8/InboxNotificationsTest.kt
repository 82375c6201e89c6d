package service.m8

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.m8.testing.SignedIn
import service.m8.testing.waitForText

/** Inbox, notifications and push registration, through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class InboxNotificationsTest {
    val server = SignedIn(linkScheme = kNotificationLinkScheme)
    val backEnd = server.backEnd
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val message = "80000000-0000-4000-8000-000000000001"
    private val noteOnJob101 = "Jordan Lee added a note to job #101: Gate code 4821."

    private fun waitFor(done: () -> Boolean) = rule.waitUntil(60_000, done)

    private fun openInbox() {
        rule.waitForText("My Schedule", 300_000)
        rule.onNodeWithText("More").performClick()
        rule.onNodeWithText("Inbox").performClick()
        rule.waitForText("Blocked drain at our shop")
        rule.waitForText("SMS from Alex Miller")
    }

    private fun openNotifications() {
        rule.waitForText("My Schedule", 300_000)
        rule.onNodeWithText("Notifications").performClick()
        rule.waitForText(noteOnJob101)
    }

    @Test
    fun inboxListsMessagesAndOpensOne() {
        openInbox()
        rule.onNodeWithText("Blocked drain at our shop").performClick()
        waitFor { backEnd.calls("mobile_inbox_message_v1").any { it.params.optString("strUUID") == message } }
        rule.waitForText("Inbox Message")
        assertTrue(rule.onAllNodesWithText("There was an issue downloading this mail.").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun notificationsListedAfterSignInRegisteredThePushToken() {
        rule.waitForText("My Schedule", 300_000)
        waitFor { backEnd.pushTokens().keys.any { it.startsWith("sam@example.org ") } }
        openNotifications()
        rule.waitForText("You were allocated job #102 for today at 1:30pm.")
        waitFor { backEnd.calls("mobile_mp_event_v1").any { it.params.optJSONObject("properties")?.optString("Activity Type") == "Read Notifications" } }
    }
}
