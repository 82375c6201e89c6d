package service.m8.checkout

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.MainActivity
import service.m8.StateManager
import service.m8.testing.SignedIn
import service.m8.testing.waitForText

/** Start a job from its card's address cell, arrive, check out, as Sam works job #101. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CheckInOutTest {
    val server = SignedIn()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val job101 = "40000000-0000-4000-8000-000000000001"
    private val job102 = "40000000-0000-4000-8000-000000000002"

    init { dropUserState() }

    /** What the app holds in memory of the user's state, gone as when its process ends. */
    private fun dropUserState() = StateManager.shared.apply {
        stopElapsedTimer(); checkedInJob = null; checkInUUID = null; checkedInTime = null; navigationStart = null
        includeSecondsOfTravel = 0; intCurrentUserState = StateManager.UserStateControllerState.of()
    }

    private fun text(t: String) = rule.onAllNodesWithText(t, substring = true, useUnmergedTree = true)
    /** Taps [t] as accessibility does, on the control that holds it (a touch at its centre can land on the card's floating toolbar). */
    private fun tap(t: String) = rule.onAllNodesWithText(t, substring = true).onLast().let { n ->
        if (SemanticsActions.OnClick in n.fetchSemanticsNode().config) n.performSemanticsAction(SemanticsActions.OnClick) else n.performClick()
    }.also { rule.waitForIdle() }
    private fun dump(tag: String) = println("TREE $tag\n" + rule.onRoot(useUnmergedTree = true).printToString())
    private fun <T> shown(tag: String, f: () -> T): T = try { f() } catch (e: Throwable) { dump(tag); throw e }
    private fun serverHas(what: String, check: () -> Boolean) =
        try { rule.waitUntil(30_000, check) } catch (e: Throwable) { throw AssertionError("the server stand-in lacks $what", e) }
    private fun activity(job: String) = server.backEnd.records("JobActivity").firstOrNull { it.optString("job_uuid") == job && it.optString("activity_was_recorded") in setOf("1", "true") }
    private fun events() = server.backEnd.calls("mobile_user_state_change_v2").map { it.params.optString("event_name") }

    private fun openCard(number: String) = shown("card $number") {
        rule.waitForText("My Schedule", 180_000)   // the first sync, slow on a loaded machine
        rule.waitForText(number)
        tap(number)
        rule.waitForText("Start Job")
    }

    private fun startJob(choice: String) = shown("start job") {
        tap("Start Job")
        rule.waitForText("Skip navigation")
        tap(choice)
    }

    private fun checkOut(complete: Boolean, note: String) = shown("check out") {
        tap("Check Out")
        rule.waitForText("Start Check Out")
        tap("Start Check Out")
        repeat(5) { rule.waitForText("Confirm"); tap("Confirm") }
        rule.waitForText("Continue"); tap("Continue")
        rule.waitForText("Job Complete")
        tap(if (complete) "Job Complete" else "Not Complete")
        rule.waitForText("Do you have any job notes?")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(note)
        tap("Finish")
        rule.waitForText("Start Job")
    }

    @Test
    fun startNavigateArriveAndCheckOutComplete() {
        openCard("#101")
        shown("navigate") {
            tap("Start Job")
            rule.waitForText("Notify Client")
            tap("Notify Client")
            tap("Navigate to Job")
            rule.waitForText("Arrived")
        }
        serverHas("the check-in activity") { activity(job101) != null }
        serverHas("the client notified") { server.backEnd.calls("mobile_app_navigate_v2").any { it.params.optString("uuid") == job101 && it.params.optString("mobile") == "0411 111 101" } }
        shown("arrived") { tap("Arrived"); rule.waitForText("Check Out") }
        checkOut(complete = true, note = "Replaced the unit, tested OK.")
        serverHas("the completed job") { server.backEnd.record("Job", job101)?.optString("status") == "Completed" }
        serverHas("the note") { server.backEnd.records("Note").any { it.optString("related_object_uuid") == job101 && it.optString("note") == "Replaced the unit, tested OK." } }
        serverHas("the activity's end") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
        serverHas("every transition") { events().containsAll(listOf("CLOCK_ON", "CHECK_IN", "TRAVEL_START", "TRAVEL_END", "CHECK_OUT")) }
    }

    @Test
    fun checkedInStateIsRestoredAfterRestartThenCheckOutNotComplete() {
        openCard("#101")
        startJob("Skip navigation")
        shown("checked in") { rule.waitForText("Check Out") }
        serverHas("the check-in") { "CHECK_IN" in events() }
        // Restart: the app's screen and in-memory state go, a new launch signs in again from the stored credentials
        rule.activityRule.scenario.close()
        dropUserState()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("My Schedule", 180_000)
            rule.waitUntil(60_000) { StateManager.shared.checkedInJob != null }
            openCard("#101")
            shown("restored") { rule.waitForText("Check Out") }
            checkOut(complete = false, note = "Need a part, back tomorrow.")
            serverHas("the note") { server.backEnd.records("Note").any { it.optString("related_object_uuid") == job101 && it.optString("note") == "Need a part, back tomorrow." } }
            serverHas("the activity's end") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
            assertEquals("Work Order", server.backEnd.record("Job", job101)?.optString("status"))
        }
    }

    @Test
    fun startingAnotherJobChecksOutOfTheFirst() {
        openCard("#101")
        startJob("Skip navigation")
        shown("checked in") { rule.waitForText("Check Out") }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        openCard("#102")
        shown("conflict") {
            tap("Start Job")
            rule.waitForText("You are currently checked in to job #101")
            tap("Check In")
            rule.waitForText("Skip navigation")
            tap("Skip navigation")
            rule.waitForText("Check Out")
        }
        serverHas("the first job's activity ended") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
        serverHas("the second job's activity") { activity(job102) != null }
        assertTrue(events().count { it == "CHECK_IN" } >= 2)
    }
}
