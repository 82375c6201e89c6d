/*
 * Walks a job through check-in, travel, arrival and the check-out questions, then polls the back
 * end for the activity, note, job status and user-state events each step should leave.
 * StateManager.shared is a process-wide object that outlives a stopped phone, so its check-in
 * fields are cleared at construction and cleared again to mimic a restart. A JobActivity counts
 * only once activity_was_recorded is set, and it has ended once end_date is non-empty. Events are
 * the event_name values of the mobile_user_state_change_v2 calls, in the order they arrived.
 */
package service.m8.checkout

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.StateManager
import service.m8.testing.SignedIn
import stubs.phone.Phone

/** Start a job from its card's address cell, arrive, check out, as Sam works job #101. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp-xhdpi")
class CheckInOutTest {
    private val app = SignedIn()
    private val phone = Phone()
    /**
     * These are the uuids of jobs #101 and #102 as the back end stores them.
     */
    private val job101 = "40000000-0000-4000-8000-000000000001"
    private val job102 = "40000000-0000-4000-8000-000000000002"

    /**
     * JUnit builds a new instance for each test, so this runs before every test and no check-in
     * left in StateManager by an earlier test carries over.
     */
    init { dropUserState() }

    @After
    fun stop() {
        phone.stop()
        app.backEnd.stop()
    }

    /** What the app holds in memory of the user's state, gone as when its process ends. */
    private fun dropUserState() = StateManager.shared.apply {
        // Only memory is cleared: the timer is stopped and each check-in and travel field is
        // blanked. Whatever the app saved elsewhere stays, which is what the restart test relies
        // on to restore the check-in.
        stopElapsedTimer(); checkedInJob = null; checkInUUID = null; checkedInTime = null; navigationStart = null
        includeSecondsOfTravel = 0; intCurrentUserState = StateManager.UserStateControllerState.of()
    }

    private fun serverHas(what: String, check: () -> Boolean) = phone.waitUntil("the server stand-in holds $what", done = check)
    /**
     * Accepts activity_was_recorded as either the string "1" or "true". firstOrNull returns null
     * while no such activity exists, which keeps the callers' checks false.
     */
    private fun activity(job: String) = app.backEnd.records("JobActivity").firstOrNull { it.optString("job_uuid") == job && it.optString("activity_was_recorded") in setOf("1", "true") }
    /**
     * Duplicates are kept, so the callers can count how many times an event was posted.
     */
    private fun events() = app.backEnd.calls("mobile_user_state_change_v2").map { it.params.optString("event_name") }
    private fun note(job: String, text: String) = app.backEnd.records("Note").any { it.optString("related_object_uuid") == job && it.optString("note") == text }

    private fun openCard(number: String) {
        phone.waitFor(number)
        phone.tap(number)
        phone.waitFor("JOB DESCRIPTION")
    }

    private fun checkOut(complete: Boolean, note: String) {
        phone.tap("Check Out")
        phone.waitFor("Start Check Out")
        phone.tap("Start Check Out")
        // Five Confirm steps come before Continue; a flow with any other number of steps would
        // stall on one of these waits.
        repeat(5) { phone.waitFor("Confirm"); phone.tap("Confirm") }
        phone.waitFor("Continue")
        phone.tap("Continue")
        phone.waitFor("Job Complete")
        phone.tap(if (complete) "Job Complete" else "Not Complete")
        phone.waitFor("Do you have any job notes?")
        // The notes box on this screen has no label, hence the empty field name.
        phone.type("", note)
        phone.tap("Finish")
        // Start Job reappearing on the card shows that the check-out has finished.
        phone.waitFor("Start Job")
    }

    @Test
    fun startNavigateArriveAndCheckOutComplete() {
        phone.start()
        openCard("#101")
        phone.tap("Start Job")
        phone.waitFor("Notify Client")
        phone.tap("Notify Client")
        phone.tap("Navigate to Job")
        phone.waitFor("Arrived")
        serverHas("the check-in activity") { activity(job101) != null }
        // Notify Client is confirmed by a navigate call that carries this job's uuid and the
        // contact's mobile number.
        serverHas("the client notified") { app.backEnd.calls("mobile_app_navigate_v2").any { it.params.optString("uuid") == job101 && it.params.optString("mobile") == "0411 111 101" } }
        phone.tap("Arrived")
        phone.waitFor("Check Out")
        checkOut(complete = true, note = "Replaced the unit, tested OK.")
        serverHas("the completed job") { app.backEnd.record("Job", job101)?.optString("status") == "Completed" }
        serverHas("the note") { note(job101, "Replaced the unit, tested OK.") }
        serverHas("the activity's end") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
        // containsAll ignores order and extra events, so this checks only that all four
        // transitions are present.
        serverHas("every transition") { events().containsAll(listOf("CHECK_IN", "TRAVEL_START", "TRAVEL_END", "CHECK_OUT")) }
    }

    @Test
    fun checkedInStateIsRestoredAfterRestartThenCheckOutNotComplete() {
        phone.start()
        openCard("#101")
        phone.tap("Start Job")
        phone.tap("Skip navigation")
        phone.waitFor("Check Out")
        serverHas("the check-in") { "CHECK_IN" in events() }
        // Restart: the app's screen and in-memory state go, a new start signs in again from the stored credentials
        phone.stop()
        dropUserState()
        phone.start()
        // A non-null checkedInJob after the restart shows the check-in was rebuilt from something
        // other than the memory that was just cleared.
        phone.waitUntil("the check-in restored") { StateManager.shared.checkedInJob != null }
        openCard("#101")
        phone.waitFor("Check Out")
        checkOut(complete = false, note = "Need a part, back tomorrow.")
        serverHas("the note") { note(job101, "Need a part, back tomorrow.") }
        serverHas("the activity's end") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
        // Not Complete leaves the status at Work Order. The status is read once, not polled, after
        // the note and the activity's end have already arrived.
        assertEquals("Work Order", app.backEnd.record("Job", job101)?.optString("status"))
    }

    @Test
    fun startingAnotherJobChecksOutOfTheFirst() {
        phone.start()
        openCard("#101")
        phone.tap("Start Job")
        phone.tap("Skip navigation")
        phone.waitFor("Check Out")
        phone.back()
        openCard("#102")
        phone.tap("Start Job")
        // Starting a second job first shows which job is still checked in, and Check In confirms
        // the switch.
        phone.waitFor("You are currently checked in to job #101")
        phone.tap("Check In")
        phone.tap("Skip navigation")
        phone.waitFor("Check Out")
        serverHas("the first job's activity ended") { activity(job101)?.optString("end_date").orEmpty().isNotEmpty() }
        serverHas("the second job's activity") { activity(job102) != null }
        // The check is >= 2 because each job's check-in posts at least one CHECK_IN; additional
        // ones are allowed.
        assertTrue(events().count { it == "CHECK_IN" } >= 2)
    }
}
