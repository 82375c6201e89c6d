/*
 * Checks the inbox and notifications screens by driving the phone, then polling the calls and
 * records that SignedIn's back end saw. The app and back end are built when the class is
 * constructed, so each test starts already signed in, and @After stops both. Checks on the back
 * end use waitFor's 60-second limit because the back end may record a change after the screen
 * already shows it.
 */
package service.m8

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.testing.SignedIn
import stubs.phone.Phone

/** Inbox, notifications and push registration, through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp-xhdpi")
class InboxNotificationsTest {
    private val app = SignedIn()
    private val backEnd = app.backEnd
    private val phone = Phone()

    /**
     * This is the uuid of the inbox message the tests open; it is compared with strUUID and used
     * to look the message up with inboxMessage.
     */
    private val message = "80000000-0000-4000-8000-000000000001"
    private val noteOnJob101 = "Jordan Lee added a note to job #101: Gate code 4821."

    @After
    fun stop() {
        phone.stop()
        backEnd.stop()
    }

    /**
     * Polls done for up to 60_000 ms, using what as the name of the wait.
     */
    private fun waitFor(what: String, done: () -> Boolean) = phone.waitUntil(what, 60_000, done)

    /**
     * Waiting for both rows before tapping ensures the list has loaded. The tapped row is expected
     * to be the message whose uuid is in message.
     */
    private fun openInbox() {
        phone.start()
        phone.waitFor("My Schedule")
        phone.tap("More")
        phone.tap("Inbox")
        phone.waitFor("Blocked drain at our shop")
        phone.waitFor("SMS from Alex Miller")
        phone.tap("Blocked drain at our shop")
    }

    private fun openNotifications() {
        phone.waitFor("My Schedule")
        phone.tap("Notifications")
        phone.waitFor(noteOnJob101)
    }

    @Test
    fun inboxListsMessagesAndOpensOne() {
        openInbox()
        // The message counts as fetched once any mobile_inbox_message_v1 call carries its uuid in
        // strUUID.
        waitFor("the message fetched") { backEnd.calls("mobile_inbox_message_v1").any { it.params.optString("strUUID") == message } }
        phone.waitFor("Inbox Message")
        assertFalse(phone.shows("There was an issue downloading this mail."))
    }

    @Test
    fun notificationsListedAfterSignInRegisteredThePushToken() {
        phone.start()
        phone.waitFor("My Schedule")
        // Push registration is matched by the token key's prefix: the signed-in username followed
        // by a space. The rest of the key is not checked.
        waitFor("the push token registered") { backEnd.pushTokens().keys.any { it.startsWith("sam@example.org ") } }
        openNotifications()
        phone.waitFor("You were allocated job #102 for today at 1:30pm.")
        // The usage event is found by the Activity Type inside the properties object. If
        // properties is absent, optJSONObject gives null, so the check stays false instead of
        // throwing.
        waitFor("the usage event") { backEnd.calls("mobile_mp_event_v1").any { it.params.optJSONObject("properties")?.optString("Activity Type") == "Read Notifications" } }
    }

    @Test
    fun inboxMessageMarkedReadAndConvertedToAJob() {
        openInbox()
        // The !! asserts that the back end holds this message; if it is missing, a
        // NullPointerException is thrown inside the wait.
        waitFor("the message marked read") { backEnd.inboxMessage(message)!!.optBoolean("read") }
        phone.tap("inboxaction_convert_job")
        waitFor("the message converted") { backEnd.inboxMessage(message)!!.optString("converted_to_job_uuid").isNotEmpty() }
        phone.waitFor("The drain")
    }

    @Test
    fun notificationTappedIsMarkedReadAndOpensItsJob() {
        phone.start()
        openNotifications()
        phone.tap(noteOnJob101)
        waitFor("the notification marked read") { backEnd.notification("70000000-0000-4000-8000-000000000001")!!.optBoolean("read") }
        phone.waitFor("Replace leaking hot water unit")
        // Exactly one notifications_read_v1 call is allowed, so opening the notification's job
        // must not mark it read a second time.
        assertEquals(1, backEnd.calls("notifications_read_v1").size)
    }
}
