/*
 * Drives the trash flow end to end through MainActivity and TrashActivity, with the database and
 * premium state reset by rules. Helpers seed saved recordings (a file, its row and one amplitude)
 * or trashed ones (a cache-folder file and a trash row with a chosen delete time). They also open
 * each screen and tap, long-press and answer dialogs as a user would. Room and the screens'
 * coroutines run off the main thread, so each step idles Robolectric's main looper and waitFor
 * polls a condition. tap also waits past the shared click lock, so the next tap is not swallowed.
 */
package com.example.voicerecorder.screens.Trash

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import entities.AmplitudeSample
import entities.RecordingItem
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.recordingFile

/** Recordings go from the list to the trash, and from there back to the list or away for good. */
@RunWith(RobolectricTestRunner::class)
class TrashJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a field, so the database is fetched when it is used, after the rules
     * have run.
     */
    private val dao get() = RecorderDatabase.getInstance(app).recordingDao()

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val database = FreshDatabase()

    @Before
    fun setUp() {
        // The click lock is shared by every screen and may be left set by another test.
        ClickGuard.locked = false
        // Moving and restoring check the free space first; Robolectric reports none unless told.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO")
    }

    /** A saved recording: a small file in the app's folder (its bytes told apart by [id]) and its row. */
    private fun saved(id: Long, name: String): MyRecording {
        val file = recordingFile(name, bytes(id))
        // The id also serves as lastModified, and its text form is the row id.
        val recording = MyRecording(id.toString(), name, "None", file.path, "", 2000, 4, "audio/x-wav", id, 1, 128000, 44100)
        runBlocking {
            dao.insertRecording(recording)
            // One amplitude per recording, so a test can check that the waveform follows it into
            // and out of the trash.
            dao.insertAmplitudes(listOf(AmplitudeSample(100, 0.5f, recordingID = recording.id)))
        }
        return recording
    }

    /** A recording moved to the trash [daysAgo] days ago, its file in the cache folder unless [withFile] is false. */
    private fun trashed(id: Long, name: String, daysAgo: Long, withFile: Boolean = true): File {
        // The file is named after the id in the cache folder, where the trash keeps its copies.
        val file = File(app.cacheDir, "$id.wav")
        if (withFile) file.writeBytes(bytes(id))
        // Each a minute apart, so the trash's newest-first order is fixed.
        val deleteTime = System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS - id * 60_000
        runBlocking {
            dao.insertTrashedRecording(
                RecordingItem(id.toString(), name, "None", file.path, "audio/x-wav", 2000, 4, 1, 128000, 44100, 2312, deleteTime)
            )
        }
        return file
    }

    /**
     * 4096 bytes, each offset by the id, so recordings with different ids have different content;
     * id 1 gives 1, 2, 3 and so on, wrapping past 127.
     */
    private fun bytes(id: Long) = ByteArray(4096) { (it + id).toByte() }

    /**
     * Advances main-looper time, 600 ms by default, running whatever falls due.
     */
    private fun idle(millis: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Room and the screens' coroutines work on other threads; the main looper runs until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // Makes at most 300 rounds of 20 ms looper time plus a 10 ms real sleep. If done never
        // holds, it just returns and the assertions that follow fail.
        repeat(300) {
            idle(20)
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun tap(view: View) {
        view.performClick()
        // Past the shared click lock's release.
        idle()
    }

    /**
     * Taps one button of the most recent AlertDialog, for example BUTTON_POSITIVE.
     */
    private fun answer(which: Int) = tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(which))

    private fun row(list: RecyclerView, position: Int): View {
        // Idles first so pending layout has placed the row; the !! fails if that position has no
        // view.
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun recordings() = runBlocking { dao.getAllRecordings() }

    private fun trashRows() = runBlocking { dao.getTrashedRecordings() }

    /** The main screen on its recordings tab, with [count] recordings listed. */
    private fun openList(count: Int): Pair<MainActivity, RecyclerView> {
        // The list loads asynchronously, so after the tab tap the wait holds until the adapter has
        // count rows.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.binding.bottomTabs.recordingsTab)
        waitFor { main.playerFragment.recyclerAdapter.recordings.size == count }
        return main to main.playerFragment.binding.recordingsRecyclerView
    }

    /** The trash screen with its list loaded, or its empty state shown. */
    private fun openTrash(): TrashActivity {
        val trash = Robolectric.buildActivity(TrashActivity::class.java).setup().get()
        // Either outcome ends the wait: an adapter set on the list, or the empty layout shown.
        waitFor { trash.binding.recyclerView.adapter != null || trash.binding.emptyLayout.isShown }
        return trash
    }

    /** Long-presses the trash row at [position]: selection mode starts with that row. */
    private fun startSelection(trash: TrashActivity, position: Int) {
        // The long press goes on itemRoot, which is what starts selection.
        row(trash.binding.recyclerView, position).findViewById<View>(R.id.itemRoot).performLongClick()
        idle()
    }

    @Test
    fun movesTwoToTrashThenRestoresOneAndDeletesTheOtherForGood() {
        val meeting = saved(1_700_000_000_000, "Meeting")
        val lecture = saved(1_700_000_001_000, "Lecture")
        val (main, list) = openList(2)

        // Select both rows, delete, and answer "move to the trash".
        row(list, 0).findViewById<View>(R.id.content).performLongClick()
        tap(row(list, 1).findViewById(R.id.content))
        tap(main.binding.optionsButton)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Waits for both sides: the trash rows written and the list emptied.
        waitFor { trashRows().size == 2 && main.playerFragment.recyclerAdapter.recordings.isEmpty() }
        assertTrue(recordings().isEmpty())
        // The original files are gone from the recordings folder.
        assertFalse(File(meeting.path).exists() || File(lecture.path).exists())
        // Moved together, each keeps its own copy.
        trashRows().forEach { assertArrayEquals(bytes(it.id.toLong()), File(it.path).readBytes()) }

        // Both are listed under today's header, newest deletion first; one plays.
        val trash = openTrash()
        // Item 0 is the day header, which carries an empty name.
        val items = trash.recyclerAdapter.items
        assertEquals(listOf("", "Meeting", "Lecture"), items.map { it.name })
        // The header counts down from the 30-day keep period, so a recording deleted today shows
        // 30.
        assertEquals("30 days left", row(trash.binding.recyclerView, 0).findViewById<TextView>(R.id.countText).text.toString())
        // ShadowMediaPlayer must know this data source (2000 ms long, with no preparation delay)
        // before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(items[1].path), ShadowMediaPlayer.MediaInfo(2000, 0))
        tap(row(trash.binding.recyclerView, 1).findViewById(R.id.playButton))
        // After the tap the view model is playing and not paused.
        assertTrue(trash.viewModel.isPlaying && !trash.viewModel.isPaused)

        // Restore Meeting: back in the list with its file, out of the trash.
        startSelection(trash, 1)
        // secondActionText is the restore action.
        tap(trash.binding.secondActionText)
        waitFor { recordings().size == 1 }
        val restored = recordings().single()
        assertEquals(meeting.id, restored.id)
        // The restored file holds Meeting's original bytes, copied back from the trash.
        assertArrayEquals(bytes(meeting.id.toLong()), File(restored.path).readBytes())
        // Its waveform comes back with it.
        assertEquals(1, runBlocking { dao.getAmplitudes(meeting.id) }.size)
        // The list screen, still open, picks up the restored row as well.
        waitFor { main.playerFragment.recyclerAdapter.recordings.size == 1 }
        assertEquals(listOf("Lecture"), trashRows().map { it.name })

        // Delete Lecture for good after the confirm dialog: row and file gone, the trash empty.
        val lectureCopy = File(trashRows().single().path)
        // With Meeting gone, Lecture is at position 1 under the header.
        startSelection(trash, 1)
        // actionText deletes for good, and asks for confirmation first.
        tap(trash.binding.actionText)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor { trashRows().isEmpty() && !lectureCopy.exists() }
        assertFalse(lectureCopy.exists())
        // The amplitudes go with the final delete.
        assertTrue(runBlocking { dao.getAmplitudes(lecture.id) }.isEmpty())
        assertTrue(trash.binding.emptyLayout.isShown)
        // Meeting, restored earlier, is left as it was.
        assertEquals(listOf(meeting.id), recordings().map { it.id })
    }

    @Test
    fun deleteForeverFromTheListSkipsTheTrash() {
        val meeting = saved(1_700_000_000_000, "Meeting")
        val (main, list) = openList(1)

        row(list, 0).findViewById<View>(R.id.content).performLongClick()
        tap(main.binding.optionsButton)
        // The neutral answer deletes for good instead of moving to the trash.
        answer(DialogInterface.BUTTON_NEUTRAL)
        waitFor { recordings().isEmpty() }

        assertTrue(recordings().isEmpty())
        assertFalse(File(meeting.path).exists())
        assertTrue(trashRows().isEmpty())
        // The trash then opens on its empty state.
        assertTrue(openTrash().binding.emptyLayout.isShown)
    }

    @Test
    fun trashGroupsByDaysSinceDeletionAndSelectsOneOrAll() {
        // Offsets of 0, 1 and 1 days; each id also moves a minute earlier, so the order within a
        // day follows the id.
        trashed(1, "Today", 0)
        trashed(2, "Yesterday", 1)
        trashed(3, "Also yesterday", 1)
        // Kept 30 days: an older one is purged with its file when the trash opens.
        val expired = trashed(4, "Last month", 31)
        val trash = openTrash()

        // A header with an empty name opens each day group: today, then yesterday.
        assertEquals(listOf("", "Today", "", "Yesterday", "Also yesterday"), trash.recyclerAdapter.items.map { it.name })
        // Headers carry their group's day count too.
        assertEquals(listOf(0, 0, 1, 1, 1), trash.recyclerAdapter.items.map { it.daysSinceDeletion })
        // The expired row was purged when the trash opened.
        assertEquals(listOf("1", "2", "3"), trashRows().map { it.id }.sorted())
        assertFalse(expired.exists())

        // Position 1 is the first recording under the first header.
        startSelection(trash, 1)
        assertEquals("1 selected", trash.binding.titleText.text.toString())
        assertTrue(trash.binding.selectionLayout.isShown && trash.binding.selectAllIcon.isShown)

        tap(trash.binding.selectAllIcon)
        assertEquals("3 selected", trash.binding.titleText.text.toString())
        // Every item of type 0, the kind the title counts, is selected.
        assertTrue(trash.recyclerAdapter.items.filter { it.type == 0 }.all { it.isSelected })

        // With all selected, the same icon clears the selection and leaves selection mode.
        tap(trash.binding.selectAllIcon)
        assertFalse(trash.recyclerAdapter.inSelectionMode)
        assertTrue(trash.recyclerAdapter.items.none { it.isSelected })
        assertFalse(trash.binding.selectionLayout.isShown)

        // Back leaves selection mode first and only then the screen.
        startSelection(trash, 3)
        trash.onBackPressedDispatcher.onBackPressed()
        assertFalse(trash.recyclerAdapter.inSelectionMode)
        // The first back only ends selection mode.
        assertFalse(trash.isFinishing)
        trash.onBackPressedDispatcher.onBackPressed()
        assertTrue(trash.isFinishing)
    }

    @Test
    fun aPausedRowKeepsItsPlaceOnTheBarWhenScrolledAwayAndBack() {
        (1L..12L).forEach { trashed(it, "Recording $it", 0) }
        val trash = openTrash()
        val list = trash.binding.recyclerView
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trash.recyclerAdapter.items[1].path), ShadowMediaPlayer.MediaInfo(2000, 0))
        val play = row(list, 1).findViewById<View>(R.id.playButton)
        // The first tap plays and the second pauses.
        tap(play)
        tap(play)
        assertTrue(trash.viewModel.isPaused)
        val shown = row(list, 1).findViewById<SeekBar>(R.id.progressBar).progress
        // The bar has moved past zero during the idle that followed the play tap.
        assertTrue(shown > 0)

        // Far enough for the row's view to be reused, then back: the bar still shows where it paused.
        list.scrollBy(0, 5000)
        idle()
        list.scrollBy(0, -5000)
        // The reused view must show the paused position again rather than a reset bar.
        assertEquals(shown, row(list, 1).findViewById<SeekBar>(R.id.progressBar).progress)
    }

    @Test
    fun restoringARecordingWhoseFileIsMissingListsNothing() {
        trashed(1, "Kept", 0)
        // This trash row has no cache file behind it.
        trashed(2, "Lost", 0, withFile = false)
        val trash = openTrash()

        startSelection(trash, 1)
        // Select all, so that both are restored in one action.
        tap(trash.binding.selectAllIcon)
        tap(trash.binding.secondActionText)
        waitFor { recordings().isNotEmpty() }
        // One more idle lets the rest of the restore finish after the first row appears.
        idle()

        // Only the one with a file comes back; the other stays in the trash, where it can be deleted.
        assertEquals(listOf("Kept"), recordings().map { it.name })
        assertTrue(File(recordings().single().path).exists())
        assertEquals(listOf("Lost"), trashRows().map { it.name })
    }
}
