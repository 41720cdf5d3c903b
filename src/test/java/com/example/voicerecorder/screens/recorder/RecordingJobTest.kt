/*
 * Drives a recording end to end. The record tab opens RecorderActivity, the screen's start request
 * becomes a real AudioRecorderService, and a ToneSource feeds AudioRecord a known tone so the
 * saved WAV bytes can be compared exactly. Robolectric only records started services, so each
 * button that sends a command is followed by command() or notification() to deliver it. The
 * service captures on its own threads, so tests poll its static idleState, recordingOffset and
 * recordingState with waitFor. The @After step stops the service and clears the source so nothing
 * carries into the next test.
 */
package com.example.voicerecorder.screens.recorder

import android.app.Application
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.AppPaths
import app.analytics.recordingFromJson
import app.analytics.recordingToJson
import app.recorder.RecorderCaptureTest
import app.recordingname.RecordingNameSheet
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.services.AudioRecorderService
import data.RecordingRepository
import entities.AmplitudeSample
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import testsupport.handOnCommand
import testsupport.readyToRecordWav
import testsupport.startRecorderService
import testsupport.waitFor
import testsupport.FreshPremiumHelper
import testsupport.WavDurationShadow

/**
 * Recording from the record tab through RecorderActivity and AudioRecorderService, with a
 * known tone served to AudioRecord, into a WAV file and a database row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WavDurationShadow::class])
class RecordingJobTest {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val repository by lazy { RecordingRepository(app) }
    private lateinit var screen: ActivityController<RecorderActivity>
    private lateinit var activity: RecorderActivity
    private lateinit var service: AudioRecorderService
    private lateinit var source: ToneSource

    @Before
    fun grantAndChooseWav() {
        readyToRecordWav(app)
        // Three seconds of tone at the default 16000 Hz, mono.
        source = ToneSource(RecorderCaptureTest.sineTone(sampleRate = 16000, samples = 48000))
        // AudioRecord reads in every test come from the current source, so a test can set
        // failAfter before recording starts.
        ShadowAudioRecord.setSourceProvider { source }
    }

    @After
    fun stopRecorder() {
        if (::service.isInitialized) runCatching { service.stopRecorder() }
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun recordsFromTheRecordTabIntoASavedFileAndRow() {
        startRecordingFromTheRecordTab()
        assertTrue(activity.binding.pauseAnimation.isShown)
        // The live wave draws bars only in this state.
        assertEquals("simple_recording", AudioRecorderService.recordingState)
        // A flag from the screen while recording goes through the service into the list.
        waitFor { AudioRecorderService.recordingOffset >= 500 }
        activity.binding.markButton.performClick()
        // The mark goes out as a started-service intent; peeking leaves it queued for command() to
        // hand on.
        assertEquals("command_mark_only", shadowOf(app).peekNextStartedService().getStringExtra("COMMAND_HEADER"))
        command()
        waitFor { activity.adapter.itemCount == 1 }
        // Saving waits until the whole tone is read and 2500 ms are counted, so the file holds all
        // of it.
        waitFor { source.served == source.tone.size && AudioRecorderService.recordingOffset >= 2500 }
        // The live waveform and timer follow the service's ticks.
        assertTrue(activity.binding.waveForm.waves.isNotEmpty())

        activity.binding.saveButton.performClick()
        val sheet = activity.promptDialog!!
        sheet.binding.nameBox.setText("first take")
        sheet.binding.saveButton.performClick()
        // Hands on the save command the name sheet sent; the screen finishes once the service has
        // saved.
        command()
        waitFor { activity.isFinishing }

        val file = File(AppPaths.appDir + "first take.wav")
        // After the 44-byte header, the file equals the tone exactly, since reads after the tone
        // return no bytes to append.
        assertArrayEquals(source.tone, file.readBytes().copyOfRange(44, file.length().toInt()))
        val row = runBlocking { repository.recordingDao.getRecordingById(service.rid) }!!
        assertEquals("first take", row.name)
        assertEquals(file.path, row.filePath)
        // 48000 samples at 16000 Hz give 3000 ms.
        assertEquals(3000L, row.duration)
        assertEquals(1, runBlocking { repository.recordingDao.getAmplitudes(service.rid) }.count { it.isMarked })
        assertEquals("IDLE", AudioRecorderService.idleState)
    }

    @Test
    fun pauseKeepsTheTimerAndTheFileStill() {
        startRecordingFromTheRecordTab()
        // 16000 bytes is half a second of the 16-bit 16 kHz tone.
        waitFor { source.served >= 16000 }
        activity.binding.pauseAnimation.performClick()
        command()
        waitFor { AudioRecorderService.idleState == "PAUSED" }
        val pausedAt = AudioRecorderService.recordingOffset
        val shownAt = activity.binding.durationText.text.toString()
        val served = source.served
        // The service runs on real threads, so only a real wait gives it time to tick or read.
        // Idling afterwards runs anything it posted to the main thread.
        Thread.sleep(500)
        idle()
        // No tick is counted or shown while paused.
        assertEquals(shownAt, activity.binding.durationText.text.toString())
        assertEquals(served, source.served)
        assertTrue(activity.binding.resumeButton.isShown)

        // Resuming asks the screen whether to over-record; at the end of the wave it just resumes.
        activity.binding.resumeButton.performClick()
        command()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // The second command is the screen's answer to the over-record question.
        command()
        // The offset growing past where it paused shows that counting went on from the paused
        // value.
        waitFor { AudioRecorderService.idleState == "RECORDING" && AudioRecorderService.recordingOffset > pausedAt }
        assertTrue(activity.binding.pauseAnimation.isShown)
    }

    @Test
    fun discardRemovesTheFileAndTheRows() {
        startRecordingFromTheRecordTab()
        val rid = service.rid
        val temp = File(service.tempRecPath)
        // Waits until amplitude rows exist, so the discard has rows to remove.
        waitFor { runBlocking { repository.recordingDao.getAmplitudes(rid) }.isNotEmpty() }

        activity.binding.cancelButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        command()
        waitFor { activity.isFinishing }

        assertFalse(temp.exists())
        assertTrue(runBlocking { repository.recordingDao.getAmplitudes(rid) }.isEmpty())
        assertEquals("IDLE", AudioRecorderService.idleState)
    }

    @Test
    fun backConfirmedWhileRecordingDiscardsIt() {
        startRecordingFromTheRecordTab()
        val temp = File(service.tempRecPath)

        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        command()
        waitFor { activity.isFinishing && AudioRecorderService.idleState == "IDLE" }
        assertFalse(temp.exists())
    }

    @Test
    fun aTickWhileNeitherRecordingNorOverRecordingSlidesTheWave() {
        val wave = Robolectric.buildActivity(RecorderActivity::class.java).setup().get().binding.waveForm
        assertEquals("not_recording", AudioRecorderService.recordingState)
        // A hand-made DURATION tick at 500 ms with amplitude 3000, sent on the action the screen
        // listens to.
        app.sendBroadcast(Intent("MY_FILTER").putExtra("HEADING", "DURATION").putExtra("DURATION", 500L).putExtra("MAX_AMP", 3000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The tick lands five bars past the wave's index, so the wave slides back five bars.
        assertEquals(-5 * (wave.barWidth + wave.barSpacing), wave.scrollOffset)
    }

    @Test
    fun nameSheetRefusesAnEmptyOrTakenName() {
        startRecordingFromTheRecordTab()
        // An existing file named taken with the .mp3 extension is expected to make the name
        // "taken" count as used.
        File(AppPaths.appDir + "taken.mp3").apply { parentFile!!.mkdirs() }.writeText("")
        // Opens the name sheet directly instead of through the save button.
        activity.saveRecording()
        val sheet: RecordingNameSheet = activity.promptDialog!!

        sheet.binding.nameBox.setText("taken")
        sheet.binding.saveButton.performClick()
        assertEquals(app.getString(R.string.name_taken), sheet.binding.messageText.text.toString())
        sheet.binding.nameBox.setText("")
        assertFalse(sheet.binding.saveButton.isEnabled)
        assertTrue(sheet.dialog.isShowing)
        // No command was sent, so neither the refused name nor the empty one saved anything.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun notificationButtonsPauseResumeAndSave() {
        startRecordingFromTheRecordTab()
        // With the screen closed the notification's pause/resume acts on its own.
        screen.pause().stop().destroy()
        // The same pending intent toggles, pausing the first time and resuming the second.
        notification(service.pIntentPauseResume)
        waitFor { AudioRecorderService.idleState == "PAUSED" }
        notification(service.pIntentPauseResume)
        waitFor { AudioRecorderService.idleState == "RECORDING" }
        waitFor { source.served == source.tone.size && AudioRecorderService.recordingOffset >= 2500 }

        notification(service.pIntentSave)
        waitFor { AudioRecorderService.idleState == "IDLE" }
        val row = runBlocking { repository.recordingDao.getRecordingById(service.rid) }!!
        assertArrayEquals(source.tone, File(row.filePath).readBytes().copyOfRange(44, File(row.filePath).length().toInt()))
        // The row keeps the settings it was recorded with, as the screen's save stores them.
        assertEquals(listOf(16000, 128000), listOf(row.samplingRate, row.bitrate))
    }

    @Test
    fun aCaptureErrorIsBroadcastAndShown() {
        // Reads throw once 8000 bytes, a quarter second of tone, have been served, so capture
        // fails early in the recording.
        source.failAfter = 8000
        startRecordingFromTheRecordTab()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogText().contains("Failed to pause/Resume"))
        assertFalse(activity.binding.saveButton.isEnabled)
    }

    /** The samples the service sends the screen as JSON (SHOW_AMPS) read back as they were. */
    @Test
    fun aSentSampleKeepsItsAmplitude() {
        val sample = AmplitudeSample(timestamp = 300L, amplitude = 12.5f, isMarked = true, recordingID = "7")
        // Round-trips the sample through JSON and reads the amplitude back as amp.
        assertEquals(12.5f, recordingToJson(sample).recordingFromJson().amp)
    }

    /** Taps record on the main screen's record tab and starts the service the screen asks for. */
    private fun startRecordingFromTheRecordTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.animationView).performClick()
        // The record button's click guard opens again after 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val opened = shadowOf(main).nextStartedActivity
        // The record tab must open RecorderActivity, and its intent builds the screen below.
        assertEquals(RecorderActivity::class.java.name, opened.component!!.className)
        // The controller is kept so a test can drive the screen's lifecycle later.
        screen = Robolectric.buildActivity(RecorderActivity::class.java, opened).setup()
        activity = screen.get()
        val start = shadowOf(app).nextStartedService
        service = startRecorderService(app, start)
        waitFor { !service.isStopping }
    }

    /** Hands the command the screen sent on to the running service. */
    private fun command() = handOnCommand(app, service)

    /** Fires a notification button's intent into the running service. */
    private fun notification(pendingIntent: PendingIntent) {
        // The service drops a command that comes within 300 ms of the one before.
        Thread.sleep(301)
        // Delivers the intent the pending intent wraps, as a tap on the notification would, with
        // flags 0 and start id 3.
        service.onStartCommand(shadowOf(pendingIntent).savedIntent, 0, 3)
    }

    private fun dialogText(): String = texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString(" ")

    /**
     * Collects texts depth-first; buttons are TextViews, so their labels are included too.
     */
    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Serves [tone] once to AudioRecord reads, then silence; fails the read past [failAfter] bytes. */
    class ToneSource(val tone: ByteArray) : ShadowAudioRecord.AudioRecordSource {
        // The service's capture thread writes this while the test thread polls it, hence Volatile.
        @Volatile var served = 0
        var failAfter = Int.MAX_VALUE

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // The check comes before copying, so a read that starts below failAfter still
            // completes and the next one throws.
            if (served >= failAfter) throw IllegalStateException("microphone lost")
            // A read gets at most the bytes it asked for and at most what is left of the tone.
            val count = minOf(sizeInBytes, tone.size - served)
            if (count <= 0) {
                // After the tone, reads return 0 bytes, and the 1 ms sleep keeps a polling capture
                // loop from spinning.
                Thread.sleep(1)
                return 0
            }
            System.arraycopy(tone, served, audioData, offsetInBytes, count)
            served += count
            return count
        }
    }
}
