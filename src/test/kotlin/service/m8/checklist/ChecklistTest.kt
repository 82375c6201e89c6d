/*
 * Exercises a job's checklist from its card: completing and reverting a to-do, photo and document
 * items, adding and removing items, and opening forms and a response. Each test taps rows on
 * screen, then polls the back end's JobChecklist records until they show the change. Item uuids
 * differ only in their last character, which item() supplies. Form pages the app hands to a
 * browser are fetched back over HTTPS so their contents can be checked.
 */
package service.m8.checklist

import android.content.Intent
import org.json.JSONObject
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

    /**
     * Appends n to a fixed prefix, so item("4") reads the record whose uuid ends in 0004. A
     * two-character n would give a longer uuid that matches no seeded item.
     */
    private fun item(n: String) = backEnd.record("JobChecklist", "43000000-0000-4000-8000-00000000000$n")
    /**
     * Waits with phone.waitUntil's default time limit.
     */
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
        // Completion shows up as completed_by_staff_uuid holding the same staff uuid the sign-in
        // stores.
        until("the to-do completed on the server") { item("4")?.optString("completed_by_staff_uuid") == "10000000-0000-4000-8000-000000000001" }
        phone.tap("Test the new unit")
        // Reverting accepts any of three empty forms of completed_timestamp: JSON null, an empty
        // string or the zero date string. If the record is missing, let gives null, and == true
        // keeps the check false.
        until("the to-do reverted on the server") { item("4")?.let { it.isNull("completed_timestamp") || it.optString("completed_timestamp") in setOf("", "0000-00-00 00:00:00") } == true }
    }

    @Test
    fun photoItemTakesAPhoto() {
        openCard("#101", "Photo of the old unit")
        // the first tap asks for the camera, which the user allows; on the next the phone's camera app takes the picture
        phone.tap("Photo of the old unit")
        phone.tap("Photo of the old unit")
        // The photo counts only once the uuid in fulfilled_by_object_uuid has a file on the back
        // end, not just a record.
        until("the photo on the server") { item("2")?.optString("fulfilled_by_object_uuid")?.let { backEnd.file(it) } != null }
        val photo = backEnd.record("Attachment", item("2")!!.getString("fulfilled_by_object_uuid"))!!
        // The new Attachment is related to job #101, and the item names the same staff uuid as the
        // one who completed it.
        assertEquals("40000000-0000-4000-8000-000000000001", photo.getString("related_object_uuid"))
        assertEquals("10000000-0000-4000-8000-000000000001", item("2")!!.optString("completed_by_staff_uuid"))
    }

    @Test
    fun documentItemPicksAnAttachment() {
        openCard("#101", "Copy of the permit")
        phone.tap("Copy of the permit")
        phone.waitFor("old-unit.png")
        phone.tap("old-unit.png")
        // Picking a listed attachment fills the item with that attachment's uuid and the object
        // name dboAttachment.
        until("the document on the server") { item("6")?.optString("fulfilled_by_object_uuid") == "45000000-0000-4000-8000-000000000001" }
        assertEquals("dboAttachment", item("6")!!.getString("fulfilled_by_object_name"))
    }

    /** Home → the card → New Item and the user's [step] in its sheet: the one item made on the server, changed. */
    private fun newItem(step: () -> Unit, done: (JSONObject) -> Boolean): JSONObject {
        openCard("#101", "New Item")
        // The uuids are captured before the tap, so any item the sheet creates is the only kind
        // not in before.
        val before = backEnd.records("JobChecklist").map { it.getString("uuid") }.toSet()
        phone.tap("New Item")
        phone.waitFor("Remove")
        step()
        var added = listOf<JSONObject>()
        // added is reassigned on every poll, so after the wait it holds the last snapshot. The
        // wait ends as soon as any new item passes done.
        until("the new item changed on the server") { added = backEnd.records("JobChecklist").filter { it.getString("uuid") !in before }; added.any(done) }
        // Exactly one new record is allowed; a second one would mean the sheet created more than
        // the single item it changed.
        assertEquals(1, added.size)
        assertEquals("40000000-0000-4000-8000-000000000001", added[0].getString("job_uuid"))
        return added[0]
    }

    @Test
    fun addAndNameAnItem() {
        newItem({ phone.type("Checklist Item", "Check the pressure"); phone.tap("Done") }) { it.optString("name") == "Check the pressure" }
        phone.waitFor("Check the pressure")
    }

    @Test
    fun removeANewItem() {
        // Removal is recorded as active = 0. The optInt default of 1 keeps an item that lacks the
        // field counted as active, so it does not pass early.
        newItem({ phone.tap("Remove") }) { it.optInt("active", 1) == 0 }
    }

    /** The browser hand-off: the page at the address the app opened, fetched from the stand-in. */
    private fun openedForm(): String {
        // Reads the last intent the app opened, which must be ACTION_VIEW. Its address must be
        // https, since otherwise the cast to HttpsURLConnection fails.
        val intent = phone.opened.last()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val page = URL(intent.dataString).openConnection() as HttpsURLConnection
        // use closes the stream, and the bytes are decoded with the platform's default charset.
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
        // The last opened intent wraps another intent under EXTRA_INTENT, and that inner intent
        // must have the type application/pdf. The deprecated getParcelableExtra call is suppressed
        // here.
        @Suppress("DEPRECATION") assertEquals("application/pdf", phone.opened.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.type)
    }
}
