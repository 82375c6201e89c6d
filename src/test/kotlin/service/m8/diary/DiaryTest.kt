package service.m8.diary

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.m8.MainActivity
import service.m8.testing.SignedIn
import service.m8.testing.waitForText
import java.io.ByteArrayOutputStream

/** The job diary, notes, photos and network messages, from the job card as the user reaches them. */
@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    val server = SignedIn()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val back get() = server.backEnd

    private fun nodes(m: SemanticsMatcher) = rule.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes()

    /** Taps the node with [text] (or, with [icon], the image of that name), scrolling the screen to it when needed. */
    private fun tap(text: String, icon: Boolean = false) {
        val m = if (icon) hasContentDescription(text) else hasText(text, substring = true)
        if (nodes(m).isEmpty()) rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m)
        // The row's own click (as the screen reader taps): the floating toolbar may lie over it
        rule.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }
            .apply { if (runCatching { performSemanticsAction(SemanticsActions.OnClick) }.isFailure) performClick() }
        rule.waitForIdle()
    }

    private fun waitFor(what: String, done: () -> Boolean) = try {
        rule.waitUntil(30_000) { done() }
    } catch (e: Throwable) {
        println("SCREEN ($what)\n" + rule.onRoot(useUnmergedTree = true).printToString())
        throw AssertionError("not seen: $what", e)
    }

    /** Home → My Schedule → the job whose description starts so → its card. */
    private fun openCard(description: String) {
        rule.waitForText("My Schedule", 180_000)   // stored credentials re-checked, first sync
        rule.waitForText(description, 180_000)   // once the first sync has stored the jobs
        tap(description)
        waitFor("the card") { nodes(hasText("Diary")).isNotEmpty() || nodes(hasContentDescription("jobaction_note")).isNotEmpty() }
    }

    @Test fun diaryListsTheJobsHistory() {
        openCard("Replace leaking hot water")
        tap("Diary")
        for (text in listOf("Job Created", "Job Scheduled", "Gate code 4821", "Email", "Booking confirmed", "Photos"))
            waitFor(text) { nodes(hasText(text, substring = true)).isNotEmpty() }
    }

    @Test fun addAndEditANote() {
        openCard("Replace leaking hot water")
        tap("jobaction_note", icon = true)
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("Checked the valve")
        tap("square.and.arrow.down", icon = true)
        var uuid = ""
        waitFor("the note on the server") {
            back.records("Note").firstOrNull { it.optString("note") == "Checked the valve" }
                ?.also { uuid = it.getString("uuid"); assertEquals(JOB1, it.optString("related_object_uuid")) } != null
        }
        tap("Diary")
        tap("Checked the valve")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextClearance()
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("Valve replaced")
        tap("square.and.arrow.down", icon = true)
        waitFor("the edited note on the server") { back.record("Note", uuid)?.optString("note") == "Valve replaced" }
    }

    @Test fun addAPhoto() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
        openCard("Replace leaking hot water")
        tap("jobaction_camera", icon = true)
        // The phone's camera app: writes a small picture where it was asked to and answers OK.
        val activity = shadowOf(rule.activity)
        waitFor("the camera app started") { activity.peekNextStartedActivityForResult() != null }
        val started = activity.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        @Suppress("DEPRECATION") val out = started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        java.io.File(rule.activity.cacheDir, out.pathSegments.drop(1).joinToString("/")).writeBytes(photo)   // "cache" root of res/xml/filepaths
        activity.receiveResult(started, Activity.RESULT_OK, Intent())
        var uuid = ""
        waitFor("the photo on the server") {
            back.records("Attachment").firstOrNull { it.optString("attachment_source") == "PHOTO" && it.optString("uuid") != PHOTO1 && it.optString("related_object_uuid") == JOB1 }
                ?.also { uuid = it.getString("uuid") } != null && back.file(uuid) != null
        }
        assertArrayEquals(photo, back.file(uuid))
    }

    @Test fun viewAPhoto() {
        openCard("Replace leaking hot water")
        tap("Diary")
        waitFor("the photo row") { nodes(hasText("Photos")).isNotEmpty() }
        tap("Photos")
        waitFor("the gallery") { nodes(hasText("1 of 1")).isNotEmpty() }
        waitFor("the photo downloaded") {
            back.calls("MobileSync_GetAttachment").any { it.params.optString("uuid") == PHOTO1 && !it.params.has("size") } &&
                nodes(hasText("Downloading...")).isEmpty()
        }
    }

    @Test fun postANetworkMessage() {
        openCard("Blocked basin")
        tap("jobaction_network_update", icon = true)
        waitFor("the message editor") { nodes(hasText("Network Message")).isNotEmpty() }
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Photos sent, basin cleared")
        tap("Post")
        waitFor("the message on the server") {
            back.calls("mobile_NetworkUpdate_v1").any { it.params.optString("strContent") == "Photos sent, basin cleared" &&
                it.params.optString("strNetworkRequestUUID") == REQUEST && it.params.optString("strUpdateType") == "note" }
        }
        val posted = System.currentTimeMillis()   // the app stores the message once the server took it
        waitFor("the message stored") { back.calls("api_1.0/NetworkUpdate.json").isNotEmpty() || System.currentTimeMillis() - posted > 5_000 }
        waitFor("the card") { nodes(hasText("Diary")).isNotEmpty() }
        tap("Diary")
        waitFor("the message in the diary") { nodes(hasText("Photos sent, basin cleared")).isNotEmpty() }
    }

    companion object {
        const val JOB1 = "40000000-0000-4000-8000-000000000001"
        const val PHOTO1 = "45000000-0000-4000-8000-000000000001"
        const val REQUEST = "60000000-0000-4000-8000-000000000001"
    }
}
