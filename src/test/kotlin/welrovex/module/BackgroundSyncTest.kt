package welrovex.module

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import service.m8.data.Attachment
import service.m8.data.Badge
import service.m8.data.Job
import service.m8.data.SMUUID
import service.m8.data.SyncQueue
import service.m8.kit.Utility
import service.m8.kit.kPrefPasswordKey
import service.m8.testing.SignedIn
import skip.lib.Result
import skip.lib.arrayOf
import service.m8.data.DBLink
import service.m8.data.PersistentStore

@RunWith(AndroidJUnit4::class)
class BackgroundSyncTest {
    private val app = SignedIn()
    private val sync = BackgroundSync.shared
    private val job101 = "40000000-0000-4000-8000-000000000001"

    @After
    fun stop() = app.backEnd.stop()

    /** A full sync, and the work it starts afterwards (progress reset, badges, queue) settled. */
    private fun synced(): Result<String, skip.lib.Error> = app.run { sync.syncNow() }.also {
        // Work started after syncNow returns could otherwise still be changing data while the test
        // reads the database.
        app.until { !sync.queueRunning && !SyncProgressModel.shared.isSyncing }
    }

    /**
     * Takes the first record whose UUID string matches; the !! fails the test when the sync
     * brought no such job.
     */
    private fun job(uuid: String) = Job.recordSearch().first { it.UUID.toStringValue() == uuid }!!

    @Test
    fun everySyncFetchesSettingsAndRecordsIntoTheDatabase() {
        assertTrue(synced() is Result.SuccessCase)
        assertEquals("12 Wharf Rd, Port Town 4000", job(job101).job_address)
        assertTrue(synced() is Result.SuccessCase)
    }

    @Test
    fun aSyncIsRefusedWhileOneRunsOrWhenTheServerRefusesTheAccount() {
        sync.isSyncInProgress = true
        assertTrue((app.run { sync.syncNow() } as Result.FailureCase).associated0 is SyncErrors.ConflictError)
        sync.isSyncInProgress = false

        Utility.setPreference(kPrefPasswordKey, "wrong")
        assertTrue((app.run { sync.syncNow() } as Result.FailureCase).associated0 is SyncErrors.Unauthorized)
        assertEquals(false, sync.isSyncInProgress)
    }

    @Test
    fun aTargetedJobSyncFetchesTheNamedJob() {
        synced()
        val local = job(job101)
        local.job_address = "changed here only"
        // The edit is committed without being posted, so only the targeted sync can bring the
        // server's address back.
        local.shouldPostChangesToCloud = false
        local.commit()

        assertTrue(app.run { sync.syncSpecificJobs(arrayOf(SMUUID(job101))) } is Result.SuccessCase)
        assertEquals("12 Wharf Rd, Port Town 4000", job(job101).job_address)
    }

    @Test
    fun aLocalChangeIsPostedToTheServerAndLeavesTheQueue() {
        synced()
        val local = job(job101)
        local.job_description = "Replaced the unit"
        local.commit()

        app.until { app.backEnd.record("Job", job101)?.optString("job_description") == "Replaced the unit" }
        app.until { SyncQueue.recordSearch().isEmpty() }
    }

    @Test
    fun aGraphResponseEndingInANewlineIsAppliedAndABadOneRolledBack() {
        synced()
        val db = PersistentStore.shared.getDBContext()
        fun line(address: String) = "{\"object\":\"job\",\"record\":{\"uuid\":\"$job101\",\"job_address\":\"$address\"}}"
        try {
            // The second line is not a record, and whatever the call throws is ignored. What is
            // checked is that the first line's change was not kept.
            sync.processGraphRecordSyncResponse(line("1 First St") + "\nnot a record", db, DBLink(db))
        } catch (_: Exception) {
        }
        assertEquals("12 Wharf Rd, Port Town 4000", job(job101).job_address)

        sync.processGraphRecordSyncResponse(line("2 Second St") + "\n", db, DBLink(db))
        assertEquals("2 Second St", job(job101).job_address)
    }

    @Test
    fun aNewAttachmentIsUploadedWithItsBytes() {
        synced()
        val photo = Attachment()
        photo.setField("uuid", SMUUID.generateUUID())
        photo.file_type = ".png"
        photo.attachment_source = "PHOTO"
        photo.related_object = "job"
        photo.related_object_uuid = SMUUID(job101)
        val bytes = byteArrayOf(1, 2, 3, 4)
        // The bytes go to the attachment's local path before commit, so the upload has a file to
        // send.
        java.io.File(photo.localFilePath).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        photo.commit()

        val uuid = photo.UUID.toStringValue()
        app.until { app.backEnd.file(uuid)?.contentEquals(bytes) == true }
        app.until { SyncQueue.recordSearch().isEmpty() }
    }

    @Test
    fun badgeIconsAreDownloadedToTheAccountCache() {
        synced()
        val badge = Badge.recordSearch().first!!
        // Passes only once the icon file exists at the path the badge names.
        app.until { java.io.File(badge.badgeIconURL.path).exists() }
    }
}
