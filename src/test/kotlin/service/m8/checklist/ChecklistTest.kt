package service.m8.checklist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import service.m8.MainActivity
import service.m8.testing.SignedIn
import service.m8.testing.waitForText
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** The job card's checklist and forms, worked through the app against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ChecklistTest {
    val server = SignedIn()
    val backEnd = server.backEnd
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val dump = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable?, d: org.junit.runner.Description?) = println("TREE ${d?.methodName}\n" + rule.onRoot(useUnmergedTree = true).printToString())
    }

    private fun item(uuid: String) = backEnd.record("JobChecklist", "43000000-0000-4000-8000-00000000000$uuid")
    private fun until(done: () -> Boolean) = rule.waitUntil(20_000) { done() }
    private fun tap(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()

    /** Home → My Schedule → the job's card, with its checklist. */
    private fun openCard(job: String, row: String) {
        // The first sync of a fresh store, slow on a busy machine
        rule.waitForText(job, 240_000)
        rule.onAllNodesWithText(job, substring = true, useUnmergedTree = true).onFirst().performClick()
        rule.waitForText(row)
    }

    @Test fun completeAndRevertTodo() {
        openCard("#101", "Test the new unit")
        rule.onNodeWithText("Before starting", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("Finishing", useUnmergedTree = true).assertExists()
        tap("Test the new unit")
        until { item("4")?.optString("completed_by_staff_uuid") == "10000000-0000-4000-8000-000000000001" }
        tap("Test the new unit")
        until { item("4")?.let { it.isNull("completed_timestamp") || it.optString("completed_timestamp").isEmpty() } == true }
    }

    @Test fun photoItemTakesAPhoto() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openCard("#101", "Photo of the old unit")
        tap("Photo of the old unit")
        rule.waitForIdle()
        val camera = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        File(rule.activity.cacheDir, "camera_capture.jpg").writeBytes(byteArrayOf(-1, -40, -1, -39))
        shadowOf(rule.activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        until { item("2")?.optString("fulfilled_by_object_uuid")?.let { backEnd.file(it) } != null }
        val photo = backEnd.record("Attachment", item("2")!!.getString("fulfilled_by_object_uuid"))!!
        assertEquals("40000000-0000-4000-8000-000000000001", photo.getString("related_object_uuid"))
        assertTrue(item("2")!!.optString("completed_by_staff_uuid").isNotEmpty())
    }

    @Test fun documentItemPicksAnAttachment() {
        openCard("#101", "Copy of the permit")
        tap("Copy of the permit")
        rule.waitForText("old-unit.png")
        tap("old-unit.png")
        tap("Save")
        until { item("6")?.optString("fulfilled_by_object_uuid") == "45000000-0000-4000-8000-000000000001" }
        assertEquals("dboAttachment", item("6")!!.getString("fulfilled_by_object_name"))
    }

    @Test fun addRenameAndRemoveAnItem() {
        openCard("#101", "New Item")
        val before = backEnd.records("JobChecklist").map { it.getString("uuid") }.toSet()
        tap("New Item")
        rule.waitForText("Remove")
        rule.onNodeWithText("Checklist Item", useUnmergedTree = true).performTextInput("Check the pressure")
        tap("Done")
        until { backEnd.records("JobChecklist").any { it.optString("name") == "Check the pressure" } }
        rule.waitForText("Check the pressure")
        val added = backEnd.records("JobChecklist").first { it.optString("name") == "Check the pressure" }
        assertTrue(added.getString("uuid") !in before)
        tap("New Item")
        rule.waitForText("Remove")
        tap("Remove")
        until { backEnd.records("JobChecklist").any { it.getString("uuid") !in before && it.getString("uuid") != added.getString("uuid") && !it.optBoolean("active", true) } }
    }

    /** The browser hand-off: the URL of the ACTION_VIEW intent the app started, fetched from the stand-in. */
    private fun openedForm(): String {
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val page = URL(intent.dataString).openConnection() as HttpsURLConnection
        return page.inputStream.use { String(it.readBytes()) }
    }

    @Test fun openAForm() {
        openCard("#101", "Site Safety Check")
        tap("Site Safety Check")
        rule.waitForIdle()
        assertTrue(openedForm().contains("Any hazards on site?"))
        rule.onNodeWithContentDescription("jobaction_form", useUnmergedTree = true).performClick()
        rule.waitForText("Customer Sign-off")
        tap("Customer Sign-off")
        rule.waitForIdle()
        assertTrue(openedForm().contains("<textarea name=\"q0\">"))
    }

    @Test fun viewAResponse() {
        openCard("#103", "Customer Sign-off")
        rule.waitForText("Completed by")
        tap("Customer Sign-off")
        rule.waitForText("Alex Miller")
        rule.onNodeWithText("All good, thanks.", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("Customer signature", useUnmergedTree = true).assertExists()
        tap("Open Form")
        rule.waitForText("Preview")
        val pdf = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        @Suppress("DEPRECATION") assertEquals("application/pdf", pdf.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.type)
    }
}
