/*
 * Drives EditorActivity under Robolectric against a real database row and a generated WAV file
 * whose sample value changes every second, so the bytes a save leaves can be read back as a short
 * list of values. savedRecording writes that file, tells the media shadows its length and stores
 * the recording with 60 amplitude rows. openEditor then waits until the waveform has bars, because
 * drag finds its target by a bar's time. drag, click and saveAs advance the main looper after each
 * gesture so posted work settles before the next step, and runs turns a saved file back into the
 * per-second values the assertions compare.
 */
package com.example.voicerecorder.screens.editor

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.analytics.AppPaths
import app.util.AudioUtils
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import entities.AmplitudeSample
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.FreshPremiumHelper
import testsupport.recordingFile

/**
 * The editor as the user works it: drag the handles, trim or cut, save as a copy or over the
 * recording, and the rules the save rests on.
 */
@RunWith(RobolectricTestRunner::class)
class EditorJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks RecorderDatabase.getInstance for the dao again instead of holding
     * one from construction.
     */
    private val dao get() = RecorderDatabase.getInstance(app).recordingDao()

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    /**
     * A 6 s recording, 8000 Hz mono 16-bit (16000 bytes a second) whose samples in second s are
     * all (s + 1) * 1000, with an amplitude row every 100 ms, as the recorder leaves them.
     */
    private fun savedRecording(): MyRecording {
        // The editor's first-visit tutorial would stand over the dialogs the tests look for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SHOULD_SHOW_TUTORIAL_EDITOR", false).commit()
        // A save also writes a state file to the app's Documents folder on mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Byte i belongs to second i / 16000 and carries the value (second + 1) * 1000, low byte
        // at even i and high byte at odd i, which makes 16-bit little-endian samples. For example,
        // i = 16001 is in second 1 with value 2000, and 2000 shr 8 gives the byte 7. The 96000
        // data bytes are 6 s at 16000 bytes a second.
        val file = recordingFile("Memo", ByteArray(44) + ByteArray(96000) { (((it / 16000 + 1) * 1000) shr (8 * (it % 2))).toByte() })
        AudioUtils.writeWavHeader(file, 1, 8000)
        // Robolectric decodes no audio: the players are told the length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(6000, 0))
        // The 6000 here matches the 6000 ms given to the player shadow above.
        val recording = MyRecording("1700000000000", "Memo", "None", file.path, "", 6000, 93, "audio/x-wav",
            file.lastModified(), 1, 128000, 8000)
        runBlocking {
            dao.insertRecording(recording)
            // Sixty rows at 0, 100, …, 5900 ms, with amplitude 1000 + index. So the row at 1000 ms
            // holds 1010 and the last row sits at 5900 ms, which the trim and cut checks below
            // rely on.
            dao.insertAmplitudes((0 until 60).map { AmplitudeSample(it * 100L, 1000f + it, recordingID = recording.id) })
        }
        return recording
    }

    /**
     * Each round runs 100 ms of main-looper time and then sleeps 20 ms of real time, so background
     * threads can post back. After 300 rounds, about 30 s of looper time, the test fails. With {
     * true } it is a single 100 ms step.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The editor opened on [recording] as the player's edit does, with its waveform laid out. */
    private fun openEditor(recording: MyRecording): EditorActivity {
        val editor = Robolectric.buildActivity(EditorActivity::class.java,
            Intent(app, EditorActivity::class.java).putExtra("DATA", recording)).setup().get()
        // drag looks bars up by time, so the handles can't be dragged until the waveform has laid
        // out its bars.
        idleUntil { editor.binding.waveForm.bars.isNotEmpty() }
        return editor
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time and event time are the same instant and no meta keys are pressed; the event is
        // recycled once dispatched.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Drags the [left] or right handle onto the bar of the sample at [timeMs]. */
    private fun drag(editor: EditorActivity, left: Boolean, timeMs: Long) {
        val waveForm = editor.binding.waveForm
        val handle = if (left) waveForm.leftHandle else waveForm.rightHandle
        // first throws if no bar has exactly this time. Bar times come from the amplitude rows, so
        // timeMs must be a multiple of 100 within 0..5900.
        val target = waveForm.bars.first { it.time == timeMs }.rect.centerX()
        // The press starts on the handle itself, so the waveform takes the gesture as a drag of
        // that handle.
        touch(waveForm, MotionEvent.ACTION_DOWN, handle.x, handle.y)
        touch(waveForm, MotionEvent.ACTION_MOVE, target, handle.y)
        touch(waveForm, MotionEvent.ACTION_UP, target, handle.y)
        idleUntil { true }
    }

    private fun click(view: View) {
        view.performClick()
        // Past the click guard's reset, so the next tap counts.
        idleUntil { true }
        // Together with the 100 ms step above, each click lets 700 ms of looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Flattens the view tree depth-first, parent before children, so a dialog's rows can be found
     * by id or type.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Picks option [option] (0 copy, 1 changes) in the save dialog and confirms. */
    private fun saveAs(editor: EditorActivity, option: Int) {
        click(editor.binding.actionButton)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The save options reuse the language_container row layout. In view order, index 0 is the
        // copy and index 1 is the change.
        val rows = views(dialog.window!!.decorView).filter { it.id == R.id.language_container }
        click(rows[option])
        // single throws unless the dialog holds exactly one Button, which is the confirm.
        click(views(dialog.window!!.decorView).filterIsInstance<Button>().single())
        // A finished save closes the editor, so isFinishing marks that the save has run.
        idleUntil { editor.isFinishing }
    }

    /** The 16-bit samples of a WAV file, one value per run of equal samples. */
    private fun runs(file: File): List<Int> {
        val bytes = file.readBytes()
        // Low byte masked to unsigned, high byte shifted in. For example, 0xD0 and 0x07 give 208
        // or 1792 = 2000. The values here are all positive, so the sign of the high byte never
        // shows.
        val samples = (44 until bytes.size step 2).map { (bytes[it].toInt() and 0xFF) or (bytes[it + 1].toInt() shl 8) }
        // Keeps a sample only when it differs from the last kept one, so [1000, 1000, 2000, 2000]
        // becomes [1000, 2000].
        return samples.fold(emptyList()) { runs, sample -> if (runs.lastOrNull() == sample) runs else runs + sample }
    }

    @Test
    fun trimSavedAsCopyAndCutSavedOverTheRecording() {
        val recording = savedRecording()
        app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("ask_before_Saving", false).commit()
        // The copy takes the recording's name with (1) added, in the app directory.
        val copyPath = AppPaths.appDir + "Memo(1).wav"
        // Robolectric decodes no audio: the duration lookup is told the length of the copy.
        ShadowMediaMetadataRetriever.addMetadata(copyPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")

        // Trim (the first tab): keep 1 s to 4 s, save as a copy.
        var editor = openEditor(recording)
        drag(editor, left = true, timeMs = 1000)
        drag(editor, left = false, timeMs = 4000)
        // 4000 − 1000 = 3000 ms between the handles.
        assertEquals(3000, editor.cutDuration)
        // Play runs the selection, from the left handle.
        click(editor.binding.playButton)
        // The click lets 700 ms of looper time pass, so play starting at the left handle (1000 ms)
        // lands within 1000..2000.
        assertTrue(editor.viewModel.player!!.currentPosition in 1000..2000)
        saveAs(editor, 0)

        val copy = runBlocking { dao.getAllRecordings() }.single { it.name == "Memo(1)" }
        assertEquals(copyPath, copy.filePath)
        assertEquals(3000L, copy.duration)
        // 3 s × 16000 bytes = 48000 data bytes after the 44-byte header.
        assertEquals(44 + 48000L, File(copyPath).length())
        // Seconds 1, 2 and 3 of the source, holding 2000, 3000 and 4000.
        assertEquals(listOf(2000, 3000, 4000), runs(File(copyPath)))
        // The copy's amplitudes are the kept ones, from 0.
        val copyAmplitudes = runBlocking { dao.getAmplitudes(copy.id) }
        // Rows 1000..4000 ms inclusive, 31 of them, shifted down by 1000. The first kept row is
        // source row 10, amplitude 1010.
        assertEquals((0..30).map { it * 100L }, copyAmplitudes.map { it.duration })
        assertEquals(1010f, copyAmplitudes.first().amplitude)

        // Cut (the second tab): remove 2 s to 4 s, write over the recording.
        editor = openEditor(runBlocking { dao.getRecordingById(recording.id)!! })
        click(editor.binding.tabs.secondTab)
        drag(editor, left = true, timeMs = 2000)
        drag(editor, left = false, timeMs = 4000)
        // What stays: the whole length (to the last sample, 5.9 s) less the cut part.
        assertEquals(3900, editor.cutDuration)
        saveAs(editor, 1)

        // Both outer parts stay, in order, and nothing of the cut part.
        val cut = File(recording.filePath)
        // 0–2 s and 4–6 s survive: 4 s × 16000 = 64000 bytes.
        assertEquals(44 + 64000L, cut.length())
        assertEquals(listOf(1000, 2000, 5000, 6000), runs(cut))
        val cutAmplitudes = runBlocking { dao.getAmplitudes(recording.id) }
        // Rows 0..19 stay and rows 20..40 (2000..4000 ms) go, so index 20 is now source row 41,
        // amplitude 1041.
        assertEquals(listOf(1000f + 19, 1000f + 41), cutAmplitudes.subList(19, 21).map { it.amplitude })

        // The saved editor hands over to the list, which shows both recordings.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        idleUntil { main.playerFragment.recordingAdapter?.recordings?.size == 2 }
    }

    @Test
    fun aSelectionShorterThanTwoSecondsIsNotSaved() {
        val editor = openEditor(savedRecording())
        drag(editor, left = true, timeMs = 1000)
        // 2500 − 1000 = 1500 ms, below the two seconds the test name sets.
        drag(editor, left = false, timeMs = 2500)

        click(editor.binding.actionButton)

        // No save dialog opened; only the warning text appears in the editor's own view tree.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertTrue(views(editor.window.decorView).any { it is TextView && it.text == app.getString(R.string.select_minimum_sound) })
    }

    @Test
    fun undoAndRedoPutTheHandlesBack() {
        val editor = openEditor(savedRecording())
        val waveForm = editor.binding.waveForm
        // The left handle's index before any drag, which undo must restore.
        val before = waveForm.leftHandle.index
        drag(editor, left = true, timeMs = 1500)
        val after = waveForm.leftHandle.index

        click(editor.binding.undoButton)
        assertEquals(before, waveForm.leftHandle.index)
        // startPosition follows the handle back to its bar's time.
        assertEquals(waveForm.bars[before].time, editor.startPosition)
        assertTrue(editor.binding.redoButton.isEnabled)

        click(editor.binding.redoButton)
        assertEquals(after, waveForm.leftHandle.index)
        // Redo restores the dragged position, the bar at 1500 ms.
        assertEquals(1500, editor.startPosition)
    }

    @Test
    fun leavingTheEditorAsksFirst() {
        val editor = openEditor(savedRecording())

        editor.onBackPressedDispatcher.onBackPressed()
        // Back handling posts to the main looper, so the dialog only exists after this idle.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(views(dialog.window!!.decorView).any { it is TextView && it.text == app.getString(R.string.caption_discard_changes) })
    }
}
