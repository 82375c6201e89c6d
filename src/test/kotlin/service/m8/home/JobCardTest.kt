package service.m8.home

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import service.m8.MainActivity
import service.m8.testing.SignedIn
import service.m8.testing.waitForText
import skip.foundation.Date
import skip.foundation.DateFormatter

/** Home tabs, My Schedule and the job card of job #101, as Sam (a staff member, not the owner) works them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class JobCardTest {
    val server = SignedIn()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val job = "40000000-0000-4000-8000-000000000001"

    private fun text(t: String) = rule.onAllNodesWithText(t, substring = true, useUnmergedTree = true)
    private fun tap(t: String) = text(t).onLast().performClick().also { rule.waitForIdle() }
    private fun tapIcon(name: String) = rule.onAllNodes(hasClickAction() and hasAnyDescendant(hasContentDescription(name)), useUnmergedTree = true)
        .onLast().performClick().also { rule.waitForIdle() }
    private fun serverJob(done: (org.json.JSONObject) -> Boolean) =
        rule.waitUntil(30_000) { server.backEnd.record("Job", job)?.let(done) == true }

    private fun openCard() {
        waitForJobs()
        tap("#101")
        rule.waitForText("JOB DESCRIPTION")
    }

    private fun waitForJobs() = try { rule.waitForText("#101") } catch (e: Throwable) {
        println("SCREEN\n" + rule.onRoot(useUnmergedTree = true).printToString()); throw e
    }

    private fun edit(row: String, newText: String) {
        tap(row)
        rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(newText)
        tapIcon("square.and.arrow.down")
    }

    @Test
    fun homeTabsScheduleAndSignOut() {
        waitForJobs()
        // Today's jobs of Sam under today's weekday; the owner's unscheduled quote is not his
        val today = DateFormatter().apply { dateFormat = "EEEE" }.string(from = Date())
        text(today).assertCountEquals(1)
        text("#102").assertCountEquals(1)
        text("Unscheduled Jobs").assertCountEquals(0)
        text("#104").assertCountEquals(0)
        tap("More")
        rule.waitForText("Inbox")
        tap("Sign out")
        rule.waitForText("Sign In")
    }

    @Test
    fun cardShowsTheJob() {
        openCard()
        for (t in listOf("Harbour Cafe", "Replace leaking hot water unit", "Priya Shah", "PO-5521", "Plumbing", "Work Order")) {
            rule.waitForText(t, 5_000)
        }
    }

    @Test
    fun textEditsAreSavedAndQueued() {
        openCard()
        edit("Replace leaking hot water unit", "Replace the hot water unit.")
        rule.waitForText("Replace the hot water unit.")
        edit("PO-5521", "PO-7000")
        rule.waitForText("PO-7000")
        edit("Client Reference", "CR-42")
        rule.waitForText("CR-42")
        serverJob { it.optString("job_description") == "Replace the hot water unit." && it.optString("purchase_order_number") == "PO-7000" }
    }

    @Test
    fun statusChangeIsSavedAndQueued() {
        openCard()
        tap("Work Order")
        rule.waitForText("Job Status")
        tap("Completed")
        rule.waitForText("JOB DESCRIPTION")
        serverJob { it.optString("status") == "Completed" }
    }

    @Test
    fun categoryChangeIsSavedAndQueued() {
        openCard()
        tap("Category")
        rule.waitForText("Gas Fitting")
        tap("Gas Fitting")
        rule.waitForText("JOB DESCRIPTION")
        serverJob { it.optString("category_uuid") == "30000000-0000-4000-8000-000000000002" }
    }

    @Test
    fun badgesAreSavedAndQueued() {
        openCard()
        tap("Badges")
        rule.waitForText("Urgent")
        tap("Urgent")
        tap("Save")
        rule.waitForText("JOB DESCRIPTION")
        serverJob { it.optString("badges").contains("31000000-0000-4000-8000-000000000002") && it.optString("badges").contains("31000000-0000-4000-8000-000000000001") }
    }

    @Test
    fun callAndMapHandOffToOtherApps() {
        openCard()
        tapIcon("jobaction_call")
        rule.waitForText("Call Contact")
        tap("0411 111 101")
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        app.nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("0411 111 101", it.data?.schemeSpecificPart)
        }
        tapIcon("info.circle")
        tap("View Address on Map")
        app.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("geo:0,0?q=12+Wharf+Rd,+Port+Town+4000", it.dataString)
        }
    }
}
