/*
 * Drives a job's diary from its card: listing its history, adding and editing a note, taking and
 * viewing photos, and posting a network message. Each test opens a card by tapping the schedule
 * row that shows the job's description. It then acts on screen and polls the back end for the
 * resulting records, files or calls. back is a getter over app.backEnd. The job, its existing
 * photo and the network request ids are in the companion object.
 */
package service.m8.diary

import android.graphics.BitmapFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.m8.testing.SignedIn
import stubs.phone.Phone

/** The job diary, notes, photos and network messages, from the job card as the user reaches them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp-xhdpi")
class DiaryTest {
    private val app = SignedIn()
    private val back get() = app.backEnd
    private val phone = Phone()

    @After
    fun stop() {
        phone.stop()
        app.backEnd.stop()
    }

    /** Home → My Schedule → the job whose description starts so → its card. */
    private fun openCard(description: String) {
        phone.start()
        phone.waitFor(description)
        phone.tap(description)
        phone.waitFor("JOB DESCRIPTION")
    }

    @Test
    fun diaryListsTheJobsHistory() {
        openCard("Replace leaking hot water")
        phone.tap("Diary")
        phone.waitFor("Job Created")
        // Each entry is asserted with its own text as the message, so a failure names the entry
        // that is missing.
        for (text in listOf("Job Scheduled", "Gate code 4821", "Email", "Booking confirmed", "Photos")) assertTrue(text, phone.shows(text))
    }

    @Test
    fun addAndEditANote() {
        openCard("Replace leaking hot water")
        phone.tap("jobaction_note")
        // The note editor's field has no label, hence the empty field name. The
        // square.and.arrow.down tap saves the note, which is why the server check follows it.
        phone.type("", "Checked the valve")
        phone.tap("square.and.arrow.down")
        var uuid = ""
        // Finds the new note by its text, keeps its uuid for the edit check, and asserts in
        // passing that the note is related to JOB1.
        phone.waitUntil("the note on the server") {
            back.records("Note").firstOrNull { it.optString("note") == "Checked the valve" }
                ?.also { uuid = it.getString("uuid"); assertEquals(JOB1, it.optString("related_object_uuid")) } != null
        }
        phone.tap("Diary")
        phone.waitFor("Checked the valve")
        phone.tap("Checked the valve")
        phone.type("", "Valve replaced")
        phone.tap("square.and.arrow.down")
        // The edited text must reach the record with the uuid kept above.
        phone.waitUntil("the edited note on the server") { back.record("Note", uuid)?.optString("note") == "Valve replaced" }
    }

    @Test
    fun addAPhotoSeenInTheDiary() {
        openCard("Replace leaking hot water")
        // the first tap asks for the camera, which the user allows; on the next the phone's camera app takes the picture
        phone.tap("jobaction_camera")
        phone.tap("jobaction_camera")
        var uuid = ""
        phone.waitUntil("the photo on the server") {
            // The new photo is the PHOTO attachment on JOB1 other than PHOTO1, and it counts only
            // once its file has also arrived.
            back.records("Attachment").firstOrNull { it.optString("attachment_source") == "PHOTO" && it.optString("uuid") != PHOTO1 && it.optString("related_object_uuid") == JOB1 }
                ?.also { uuid = it.getString("uuid") } != null && back.file(uuid) != null
        }
        val photo = back.file(uuid)!!
        // The uploaded image must decode to a width of 64 pixels.
        assertEquals(64, BitmapFactory.decodeByteArray(photo, 0, photo.size).width)
        // and in the diary, by Sam (the job's earlier photos are Jordan's)
        phone.tap("Diary")
        // A Photos entry showing the user's name marks the new photo in the diary, since the job's
        // earlier photos show a different name.
        phone.waitUntil("the photo in the diary") { phone.shows("Photos", "Sam") }
    }

    @Test
    fun viewAPhoto() {
        openCard("Replace leaking hot water")
        phone.tap("Diary")
        phone.waitFor("Photos")
        phone.tap("Photos")
        phone.waitFor("1 of 1")
        phone.waitUntil("the photo downloaded") {
            // The full image is a GetAttachment call for PHOTO1 with no size parameter. The wait
            // also requires that Downloading... is no longer shown.
            back.calls("MobileSync_GetAttachment").any { it.params.optString("uuid") == PHOTO1 && !it.params.has("size") } && !phone.shows("Downloading...")
        }
    }

    @Test
    fun postANetworkMessage() {
        openCard("Blocked basin")
        phone.tap("jobaction_network_update")
        phone.waitFor("Network Message")
        phone.type("Network Message", "Photos sent, basin cleared")
        phone.tap("Post")
        phone.waitUntil("the message on the server") {
            // The message is identified by three parameters: its content, the network request uuid
            // and the update type note.
            back.calls("mobile_NetworkUpdate_v1").any { it.params.optString("strContent") == "Photos sent, basin cleared" &&
                it.params.optString("strNetworkRequestUUID") == REQUEST && it.params.optString("strUpdateType") == "note" }
        }
        // Posting returns to the card, and the diary then lists the posted message.
        phone.waitFor("JOB DESCRIPTION")
        phone.tap("Diary")
        phone.waitFor("Photos sent, basin cleared")
    }

    companion object {
        const val JOB1 = "40000000-0000-4000-8000-000000000001"
        const val PHOTO1 = "45000000-0000-4000-8000-000000000001"
        const val REQUEST = "60000000-0000-4000-8000-000000000001"
    }
}
