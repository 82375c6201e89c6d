/*
 * Tests the local store: saving and searching notes, posting only changed fields on commit,
 * filtering on an empty list, record equality, and batch settings. Before each test it launches
 * ProcessInfo with the application context and sets a username. It then applies the schema and
 * installs a KeyValueStore as the settings delegate before storing a staff uuid. Each test uses a
 * fresh job uuid, so notes saved by other tests do not match its searches.
 */
package service.m8.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import service.m8.kit.KeyValueController
import service.m8.kit.Utility
import service.m8.kit.kPrefUsernameKey
import skip.foundation.Notification
import skip.foundation.NotificationCenter
import skip.foundation.ProcessInfo
import skip.lib.Dictionary
import skip.lib.Tuple2
import skip.lib.dictionaryOf

@RunWith(AndroidJUnit4::class)
class PersistentStoreTest {
    @Before
    fun signedInUser() {
        // Launching comes first, so the preference and database calls that follow run with the
        // application context.
        ProcessInfo.launch(ApplicationProvider.getApplicationContext())
        Utility.setPreference(kPrefUsernameKey, "sam@example.org")
        PersistentStore.shared.applySchema()
        KeyValueController.delegate = KeyValueStore()
        KeyValueController.setSetting("current_user_staff_uuid", "6d5b2b9e-0c1a-4d7e-9b8f-1a2b3c4d5e6f")
    }

    /**
     * Finds the notes whose related_object_uuid equals job, using a field filter passed to
     * Note.recordSearch.
     */
    private fun notesOf(job: SMUUID): skip.lib.Array<Note> {
        val filter = ObjectFilter()
        filter.setFieldFilter("related_object_uuid", job)
        return Note.recordSearch(objectFilter = filter)
    }

    @Test
    fun aCommittedNoteIsFoundAgainBySearch() {
        val job = SMUUID.generateUUID()
        val note = Note()
        note.note = "Gate code 1234"
        note.related_object = "job"
        note.related_object_uuid = job
        note.commit()

        val found = notesOf(job)
        assertEquals(1, found.count)
        assertEquals("Gate code 1234", found[0].note)
        assertEquals(note.UUID, found[0].UUID)
    }

    @Test
    fun aLoadedRecordPostsOnlyWhatChanged() {
        val job = SMUUID.generateUUID()
        Note().apply { note = "First"; related_object = "job"; related_object_uuid = job }.commit()
        val posted = mutableListOf<Dictionary<*, *>>()
        // Collects the dictData of every commit notification while the test runs. The finally
        // block removes the observer so it does not stay registered for later tests.
        val observer = NotificationCenter.default.addObserver(Notification.Name.databaseTransactionManagementDidCommitChange, null, null) {
            posted.add(it.userInfo!!["dictData"] as Dictionary<*, *>)
        }
        try {
            val loaded = notesOf(job)[0]
            // Committing a loaded record with no changes posts nothing.
            loaded.commit()
            assertEquals(0, posted.size)

            loaded.note = "Second"
            loaded.commit()
            // After one field changes, exactly one notification is posted, and its data holds only
            // the note key.
            assertEquals(listOf("note"), posted.single().keys.toList())
            assertEquals("Second", notesOf(job)[0].note)
        } finally {
            NotificationCenter.default.removeObserver(observer)
        }
    }

    @Test
    fun aFilterOnNoneOfAnEmptyListIsValidSqlThatMatchesNothing() {
        Note().apply { note = "Any" }.commit()
        val filter = ObjectFilter()
        // A filter on an empty array must still build a WHERE clause the query accepts, and that
        // clause matches no rows even though a note exists.
        filter.setFieldFilter("note", skip.lib.arrayOf<Any>())
        val (strWhere, arrValues) = filter.getWhereClause()
        assertEquals(0, DBLink().query("SELECT * FROM note $strWhere", arrValues).count)
    }

    @Test
    fun unsavedRecordsAreDistinctAndAPreviewUuidMatchesItsSavedRecord() {
        // Two unsaved notes are unequal, so the set keeps both of them.
        assertEquals(2, setOf(Note(), Note()).size)
        val job = SMUUID.generateUUID()
        Note().apply { note = "Saved"; related_object_uuid = job }.commit()
        val saved = notesOf(job)[0]
        // A new Note given a saved note's uuid is equal to that note and has the same hash code.
        val preview = Note().apply { uuid = saved.UUID }
        assertEquals(saved, preview)
        assertEquals(saved.hashCode(), preview.hashCode())
    }

    @Test
    fun batchSettingsAreStoredAndTheServerDomainCopiedToPreferences() {
        // https_server_domain ends up both in the settings and in the preferences.
        // eligible_for_review is checked only as a setting.
        KeyValueController.setBatchSettings(dictionaryOf(Tuple2("https_server_domain", "127.0.0.1:8443"), Tuple2("eligible_for_review", "1")))
        assertEquals("1", KeyValueController.getSetting("eligible_for_review", "0"))
        assertEquals("127.0.0.1:8443", Utility.getPreference("https_server_domain"))
    }
}
