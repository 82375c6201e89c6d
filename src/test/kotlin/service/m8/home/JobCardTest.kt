/*
 * Checks the home tabs and job #101's card as a staff member who is not the owner: the schedule,
 * the card's fields, edits to text, status, category and badges, and hand-offs to the dialer and
 * maps. Edits are made on screen, then confirmed by polling the job's record on the back end
 * through serverJob. The text-edit test also counts sync calls of two kinds, so a sync on
 * returning to the app is seen whichever kind runs.
 */
package service.m8.home

import android.content.Intent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.testing.SignedIn
import skip.foundation.Date
import skip.foundation.DateFormatter
import stubs.phone.Phone

/** Home tabs, My Schedule and the job card of job #101, as Sam (a staff member, not the owner) works them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp-xhdpi")
class JobCardTest {
    private val app = SignedIn()
    private val phone = Phone()
    private val job = "40000000-0000-4000-8000-000000000001"

    @After
    fun stop() {
        phone.stop()
        app.backEnd.stop()
    }

    /**
     * Polls until the job record exists and passes done; a missing record counts as not yet, not
     * as a failure.
     */
    private fun serverJob(what: String, done: (JSONObject) -> Boolean) = phone.waitUntil(what) { app.backEnd.record("Job", job)?.let(done) == true }

    private fun openCard() {
        phone.start()
        phone.waitFor("#101")
        phone.tap("#101")
        phone.waitFor("JOB DESCRIPTION")
    }

    /**
     * Types into the unlabelled editor, saves with the square.and.arrow.down button, and waits for
     * the new text on the card.
     */
    private fun edit(row: String, newText: String) {
        phone.tap(row)
        phone.type("", newText)
        phone.tap("square.and.arrow.down")
        phone.waitFor(newText)
    }

    @Test
    fun homeTabsScheduleAndSignOut() {
        phone.start()
        phone.waitFor("#101")
        // Today's jobs of Sam under today's weekday; the owner's unscheduled quote is not his
        assertTrue(phone.shows(DateFormatter().apply { dateFormat = "EEEE" }.string(from = Date())))
        assertTrue(phone.shows("#102"))
        // Neither the unscheduled section nor job #104 may appear for this user.
        assertFalse(phone.shows("Unscheduled Jobs") || phone.shows("#104"))
        phone.tap("More")
        phone.waitFor("Inbox")
        phone.tap("Sign out")
        phone.waitFor("Try for Free")
    }

    @Test
    fun cardShowsTheJob() {
        openCard()
        for (t in listOf("Harbour Cafe", "Replace leaking hot water unit", "Priya Shah", "PO-5521", "Plumbing", "Work Order")) assertTrue(t, phone.shows(t))
    }

    @Test
    fun textEditsAreSavedAndQueued() {
        openCard()
        edit("Replace leaking hot water unit", "Replace the hot water unit.")
        edit("PO-5521", "PO-7000")
        edit("Client Reference", "CR-42")
        // Only the description and the purchase order are checked on the server; the client
        // reference edit is checked only on screen.
        serverJob("the edits on the server") { it.optString("job_description") == "Replace the hot water unit." && it.optString("purchase_order_number") == "PO-7000" }
        // back in the app after another one, it syncs again
        val syncs = syncs()
        phone.leaveAndReturn()
        phone.waitUntil("a sync on coming back") { syncs() > syncs }
    }

    /**
     * Adds the mobile_sync_v1 and api_graph_stream_1.0 calls, since either kind counts as a sync.
     */
    private fun syncs() = app.backEnd.calls("mobile_sync_v1").size + app.backEnd.calls("api_graph_stream_1.0").size

    @Test
    fun statusChangeIsSavedAndQueued() {
        openCard()
        phone.tap("Work Order")
        phone.waitFor("Job Status")
        phone.tap("Completed")
        phone.waitFor("JOB DESCRIPTION")
        serverJob("the status on the server") { it.optString("status") == "Completed" }
    }

    @Test
    fun categoryChangeIsSavedAndQueued() {
        openCard()
        phone.tap("Category")
        phone.waitFor("Gas Fitting")
        phone.tap("Gas Fitting")
        phone.waitFor("JOB DESCRIPTION")
        serverJob("the category on the server") { it.optString("category_uuid") == "30000000-0000-4000-8000-000000000002" }
    }

    @Test
    fun badgesAreSavedAndQueued() {
        openCard()
        phone.tap("Badges")
        phone.waitFor("Urgent")
        phone.tap("Urgent")
        phone.tap("Save")
        phone.waitFor("JOB DESCRIPTION")
        // After Save, both badge uuids must appear in the job's stored badges text.
        serverJob("the badges on the server") { it.optString("badges").contains("31000000-0000-4000-8000-000000000002") && it.optString("badges").contains("31000000-0000-4000-8000-000000000001") }
    }

    @Test
    fun callAndMapHandOffToOtherApps() {
        openCard()
        phone.tap("jobaction_call")
        phone.waitFor("Call Contact")
        phone.tap("0411 111 101")
        phone.opened.last().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            // The dial intent's scheme-specific part must carry the number exactly as the screen
            // shows it.
            assertEquals("0411 111 101", it.data?.schemeSpecificPart)
        }
        phone.tap("info.circle")
        phone.tap("View Address on Map")
        phone.opened.last().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The address is URL-encoded into a geo query, with spaces as + and the comma as %2C.
            assertEquals("geo:0,0?q=12+Wharf+Rd%2C+Port+Town+4000", it.dataString)
        }
    }
}
