/*
 * Drives one recording through RecordingRepository against this test's own database: it saves a
 * 4096-byte WAV as a row, renames it, then moves it to trash. Each step works on the row the step
 * before left, so the order matters. Each step is checked both through recordingDao and on disk.
 */
package data

import android.app.Application
import android.os.Environment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import testsupport.FreshDatabase
import testsupport.recordingFile

/** The repository as the service and the list use it: save, rename (file and row), move to trash. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingRepositoryTest {
    @get:Rule
    val database = FreshDatabase()

    @Test
    fun savesRenamesAndMovesToTrash() = runBlocking {
        // Moving to trash checks the free space first; Robolectric reports none unless told.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        val repository = RecordingRepository(RuntimeEnvironment.getApplication())
        val file = recordingFile("Meeting", ByteArray(4096) { it.toByte() })

        // Both createRecording and renameRecording report success by returning null.
        assertNull(
            repository.createRecording(
                "1700000000000", "Meeting", ".wav", file.path, "", "audio/x-wav", 1, 128000, 44100
            )
        )
        val saved = repository.recordingDao.getAllRecordings().single()
        assertEquals(file.path, saved.path)
        // The row stores size 4 for this 4096-byte file, while the file itself keeps its full
        // length, as the trash check at the end shows.
        assertEquals(4L, saved.size)

        assertNull(repository.renameRecording(saved.id, "Interview", ".wav"))
        val renamed = repository.recordingDao.getRecordingById(saved.id)!!
        assertEquals("Interview", renamed.name)
        // Renaming moves the file on disk as well, so the old path is gone and the row now points
        // at Interview.wav.
        assertFalse(file.exists())
        assertTrue(File(renamed.path).exists())
        assertEquals("Interview.wav", File(renamed.path).name)

        repository.cleanUpRecordings(listOf(renamed))
        assertTrue(repository.recordingDao.getAllRecordings().isEmpty())
        val trashed = repository.recordingDao.getTrashedRecordings().single()
        assertEquals(saved.id, trashed.id)
        assertFalse(File(renamed.path).exists())
        assertEquals(4096L, File(trashed.path).length())
    }
}
