package service.m8.checklist

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.testing.SignedIn
import stubs.phone.Phone
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** A job's checklist and forms, from its card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp-xhdpi")
class ChecklistTest {
    private val app = SignedIn()
    private val backEnd = app.backEnd
    private val phone = Phone()

    @After
    fun stop() {
        phone.stop()
        backEnd.stop()
    }

    private fun item(n: String) = backEnd.record("JobChecklist", "43000000-0000-4000-8000-00000000000$n")
    private fun until(what: String, done: () -> Boolean) = phone.waitUntil(what, done = done)

    /** Home → My Schedule → the job's card, with its checklist. */
    private fun openCard(job: String, row: String) {
        phone.start()
        phone.waitFor(job)
        phone.tap(job)
        phone.waitFor(row)
    }

    @Test
    fun completeAndRevertTodo() {
        openCard("#101", "Test the new unit")
        assertTrue(phone.shows("Before starting") && phone.shows("Finishing"))
        phone.tap("Test the new unit")
        until("the to-do completed on the server") { item("4")?.optString("completed_by_staff_uuid") == "10000000-0000-4000-8000-000000000001" }
        phone.tap("Test the new unit")
        until("the to-do reverted on the server") { item("4")?.let { it.isNull("completed_timestamp") || it.optString("completed_timestamp") in setOf("", "0000-00-00 00:00:00") } == true }
    }

    @Test
    fun documentItemPicksAnAttachment() {
        openCard("#101", "Copy of the permit")
        phone.tap("Copy of the permit")
        phone.waitFor("old-unit.png")
        phone.tap("old-unit.png")
        until("the document on the server") { item("6")?.optString("fulfilled_by_object_uuid") == "45000000-0000-4000-8000-000000000001" }
        assertEquals("dboAttachment", item("6")!!.getString("fulfilled_by_object_name"))
    }

    @Test
    fun addAnItem() {
        openCard("#101", "New Item")
        val before = backEnd.records("JobChecklist").map { it.getString("uuid") }.toSet()
        phone.tap("New Item")
        phone.waitFor("Remove")
        phone.type("Checklist Item", "Check the pressure")
        phone.tap("Done")
        until("the new item on the server") { backEnd.records("JobChecklist").any { it.optString("name") == "Check the pressure" && it.getString("uuid") !in before } }
        phone.waitFor("Check the pressure")
    }

    /** The browser hand-off: the page at the address the app opened, fetched from the stand-in. */
    private fun openedForm(): String {
        val intent = phone.opened.last()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val page = URL(intent.dataString).openConnection() as HttpsURLConnection
        return page.inputStream.use { String(it.readBytes()) }
    }

    @Test
    fun openAForm() {
        openCard("#101", "Site Safety Check")
        phone.tap("Site Safety Check")
        assertTrue(openedForm().contains("Any hazards on site?"))
        phone.tap("jobaction_form")
        phone.waitFor("Customer Sign-off")
        phone.tap("Customer Sign-off")
        assertTrue(openedForm().contains("<textarea name=\"q0\">"))
    }

    @Test
    fun viewAResponse() {
        openCard("#103", "Customer Sign-off")
        phone.waitFor("Completed by")
        phone.tap("Customer Sign-off")
        phone.waitFor("Alex Miller")
        assertTrue(phone.shows("All good, thanks.") && phone.shows("Customer signature"))
        phone.tap("Open Form")
        phone.waitFor("Preview")
        @Suppress("DEPRECATION") assertEquals("application/pdf", phone.opened.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.type)
    }
}
