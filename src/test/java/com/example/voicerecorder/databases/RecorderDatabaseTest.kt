/*
 * Exercises RecorderDatabase through its recording DAO, on a file that the FreshDatabase rule
 * resets. One test walks a recording through insert, rename, trash, restore and final delete. One
 * checks the tags a new file starts with. One writes a version-1 file by hand with raw SQLite and
 * then lets getInstance open and migrate it. Suspend DAO calls run inside runBlocking, while
 * LiveData queries are read through awaitValue, which pumps the main looper until Room posts a
 * value.
 */
package com.example.voicerecorder.databases

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel
import entities.AmplitudeSample
import entities.RecordingItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.FreshDatabase

/** The database as the app opens and uses it, and the rules it rests on: migrations and seeded tags. */
// A plain Application: the database needs only a context, not the app's start-up work.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecorderDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @get:Rule
    val database = FreshDatabase()

    @Test
    fun recordingLifecycleThroughTheDao() = runBlocking {
        // The singleton is used as the app uses it, so it opens the file the rule prepared.
        val dao = RecorderDatabase.getInstance(context).recordingDao()
        val recording = recording("1700000000000", "Lecture", "Interview")
        // The list screen observes the table; the insert below must reach it.
        val listed = dao.observeRecordings()
        // The observer is attached before the insert, so the later check proves the change reaches
        // an existing observer.
        assertTrue(awaitValue(listed).isEmpty())
        // The check below expects a tag row with id 7 afterwards, so this call must add the tag
        // when no row has that id.
        dao.updateTag(TagModel(7, "Interview"))
        dao.insertRecording(recording)
        // Inserted out of order (200, then 100), so the read below shows getAmplitudes returns
        // them sorted.
        dao.insertAmplitudes(listOf(sample(recording.id, 200), sample(recording.id, 100, marked = true)))

        // The predicate waits past the first emission, which is still empty.
        assertEquals(listOf("Lecture"), awaitValue(listed) { it.isNotEmpty() }.map { it.name })
        assertEquals("Interview", awaitValue(dao.observeTags()).single { it.id == 7 }.name)
        val amplitudes = dao.getAmplitudes(recording.id)
        // The samples are read back in ascending order, 100 then 200, and each marked flag stays
        // with its sample.
        assertEquals(listOf(100L, 200L), amplitudes.map { it.duration })
        assertEquals(listOf(true, false), amplitudes.map { it.isMarked })
        // The largest sample time for the recording, 200.
        assertEquals(200L, dao.getMaxDuration(recording.id))

        recording.name = "Renamed"
        dao.updateRecording(recording)
        assertEquals("Renamed", dao.getRecordingById(recording.id)!!.name)

        // Move to trash: a trash row in, the recording row out; its samples stay.
        dao.insertTrashedRecording(trashItem(recording, deleteTime = 5L))
        // Deleting the recording row leaves its amplitudes, which the restore step below still
        // finds.
        dao.deleteById(recording.id)
        assertTrue(dao.getAllRecordings().isEmpty())
        val trashed = dao.getTrashedRecordings().single()
        // The trash row carries the renamed name, the tag and the given delete time of 5.
        assertEquals(listOf(recording.id, "Renamed", "Interview", 5L), listOf(trashed.id, trashed.name, trashed.tag, trashed.deleteTime))

        // Restore: the recording row back, the trash row out.
        dao.insertRecording(recording)
        dao.deleteTrashedRecording(recording.id)
        assertTrue(dao.getTrashedRecordings().isEmpty())
        assertEquals("Renamed", dao.getRecordingById(recording.id)!!.name)
        // Both samples survived the trip through the trash.
        assertEquals(2, dao.getAmplitudes(recording.id).size)

        // Delete for good.
        dao.deleteById(recording.id)
        // The final delete removes the samples on its own, since deleteById leaves them.
        dao.deleteAmplitudes(recording.id)
        assertNull(dao.getRecordingById(recording.id))
        assertTrue(dao.getAmplitudes(recording.id).isEmpty())
    }

    @Test
    fun newFileIsSeededWithTheDefaultTags() {
        // Nothing is written before this read, so these rows come only from creating the file.
        val tags = awaitValue(RecorderDatabase.getInstance(context).recordingDao().observeTags())
        // Ids 0 to 4, in id order.
        assertEquals(
            listOf(0 to "None", 1 to "Voice Note", 2 to "Meeting", 3 to "Lectures", 4 to "Music"),
            tags.map { it.id to it.name }
        )
    }

    @Test
    fun versionOneFileMigratesToTheCurrentSchema() = runBlocking {
        // The schema version 1 implies: recordings without an upload state, and tags; the
        // amplitude and trash tables come with later versions.
        context.getDatabasePath("My_DB1").parentFile!!.mkdirs()
        // The file is written under the name getInstance opens, so Room finds this hand-made file.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("My_DB1"), null).use { db ->
            db.execSQL(
                "CREATE TABLE MyRecording (id TEXT NOT NULL, name TEXT NOT NULL, tag TEXT NOT NULL, " +
                    "filePath TEXT NOT NULL, ampsPath TEXT NOT NULL, duration INTEGER NOT NULL, size INTEGER NOT NULL, " +
                    "format TEXT NOT NULL, lastModified INTEGER NOT NULL, AudioTrack INTEGER NOT NULL, " +
                    "Bitrate INTEGER NOT NULL, samplingRate INTEGER NOT NULL, isSelected INTEGER NOT NULL, PRIMARY KEY(id))"
            )
            db.execSQL("CREATE TABLE Tags (id INTEGER NOT NULL, name TEXT NOT NULL, PRIMARY KEY(id))")
            // Values follow the column order declared above; after migration the row must read
            // back as id 42 with duration 3000.
            db.execSQL("INSERT INTO MyRecording VALUES ('42', 'Old', 'Work', '/old.mp3', '', 3000, 12, 'audio/mpeg', 42, 1, 128000, 44100, 0)")
            db.execSQL("INSERT INTO Tags VALUES (9, 'Work')")
            // Setting the version to 1 is what makes Room run its migrations from version 1 when
            // it opens the file.
            db.version = 1
        }

        // Opening validates the migrated schema against the entities, or throws.
        val dao = RecorderDatabase.getInstance(context).recordingDao()
        // The old row survives the migration.
        val old = dao.getAllRecordings().single()
        // The upload state column did not exist in version 1, so the migration must give the old
        // row 2312.
        assertEquals(listOf("42", "Old", 3000L, 2312), listOf(old.id, old.name, old.duration, old.uploadState))
        // The tag seeding belongs to new files only.
        assertEquals(listOf(9 to "Work"), awaitValue(dao.observeTags()).map { it.id to it.name })
        // The tables added by later versions work.
        dao.insertAmplitude(sample("42", 100))
        dao.insertTrashedRecording(trashItem(old, deleteTime = 1L))
        assertEquals(1, dao.getAmplitudes("42").size)
        assertEquals("42", dao.getTrashedRecordings().single().id)
    }

    /**
     * The path is built from the name, but no file is written, because the DAO stores only the
     * path.
     */
    private fun recording(id: String, name: String, tag: String) =
        MyRecording(id, name, tag, "/rec/$name.wav", "", 2000L, 64L, "audio/x-wav", 1L, 1, 0, 16000)

    /**
     * The amplitude is always 0.5; only the time, the marked flag and the recording id matter to
     * these tests.
     */
    private fun sample(id: String, time: Long, marked: Boolean = false) =
        AmplitudeSample(time, 0.5f, marked, null, id)

    /**
     * Copies the recording's fields into a trash row, with the delete time added last.
     */
    private fun trashItem(recording: MyRecording, deleteTime: Long) = RecordingItem(
        recording.id, recording.name, recording.tag, recording.filePath, recording.format, recording.duration,
        recording.size, recording.audioTrack, recording.bitrate, recording.samplingRate, recording.uploadState, deleteTime
    )

    /** Room computes LiveData on its query thread and posts the result to the main looper. */
    private fun <T> awaitValue(liveData: LiveData<T>, until: (T) -> Boolean = { true }): T {
        // Room computes its LiveData only while it is observed; this empty observer keeps it
        // active and is never removed.
        liveData.observeForever { }
        val deadline = System.currentTimeMillis() + 5000
        // Loops until a value exists that satisfies until, or 5 s pass. Each round sleeps so the
        // query thread can finish, then idles the main looper to deliver the post.
        while (liveData.value?.let(until) != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // If the wait ends without a value, the !! throws and the test fails.
        return liveData.value!!
    }
}
