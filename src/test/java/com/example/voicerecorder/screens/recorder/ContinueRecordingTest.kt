/*
 * Saves a one-second WAV recording with its row and ten amplitudes, opens it through the player's
 * continue action, and checks what saving changes writes back to the same file and row.
 * Robolectric only records the services the screens start, so command() hands each recorded intent
 * to the one service built in continueSavedRecording. Between steps, the tests wait on the
 * service's static state. Calls always go in this order: continueSavedRecording, an optional head
 * move, resumeAndRecord, then saveChanges. The @After step stops the service so its capture and
 * shared offset end with the test.
 */
package com.example.voicerecorder.screens.recorder

import android.app.Application
import android.content.Intent
import app.dialogs.SaveOptionsDialog
import app.recorder.RecorderCaptureTest
import app.recorder.listeners.SaveRecordingCallback
import app.util.AudioUtils
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.services.AudioRecorderService
import data.RecordingRepository
import entities.AmplitudeSample
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.handOnCommand
import testsupport.readyToRecordWav
import testsupport.recordingFile
import testsupport.startRecorderService
import testsupport.waitFor
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.WavDurationShadow

/**
 * A saved WAV recording is continued from the player in RecorderActivity, at its end or over
 * the audio after the head, and saving changes writes the result back to the same recording.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WavDurationShadow::class])
class ContinueRecordingTest {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val database = FreshDatabase()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val repository by lazy { RecordingRepository(app) }
    private lateinit var activity: RecorderActivity
    private lateinit var service: AudioRecorderService

    /** One second of 16 kHz mono audio the saved recording holds, told apart from the new tone. */
    private val oldAudio = ByteArray(32000) { (it % 7).toByte() }

    /** Two seconds of tone the microphone gives while continuing (a save needs 2.5 s in all). */
    private val source = RecordingJobTest.ToneSource(RecorderCaptureTest.sineTone(sampleRate = 16000, samples = 32000))

    @Before
    fun grantAndSaveARecording() {
        readyToRecordWav(app)
        // Every AudioRecord read in a test is served from source, so the microphone gives the
        // known tone once and then nothing.
        ShadowAudioRecord.setSourceProvider { source }
    }

    @After
    fun stopRecorder() {
        // The check skips tests that never started the service, and runCatching keeps a service
        // that already stopped from failing the teardown.
        if (::service.isInitialized) runCatching { service.stopRecorder() }
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun continuingAppendsToTheSavedRecording() {
        val saved = continueSavedRecording()
        resumeAndRecord()
        saveChanges()

        val file = File(saved.filePath)
        // Bytes 0 to 43 are the WAV header, so the compared range is the raw audio: the saved
        // second, then the whole tone, with nothing dropped or repeated at the join.
        assertArrayEquals(oldAudio + source.tone, file.readBytes().copyOfRange(44, file.length().toInt()))
        val row = runBlocking { repository.recordingDao.getRecordingById(saved.id) }!!
        // 3000 ms is the saved 1000 ms plus the 2000 ms of tone. The amplitude at index 10 is the
        // first new one, one 100 ms step past the last saved one at 1000 ms.
        assertEquals(3000L, row.duration)
        // The new amplitudes follow on from the saved ones.
        assertEquals(1100L, runBlocking { repository.recordingDao.getAmplitudes(saved.id) }[10].duration)
    }

    @Test
    fun overRecordingReplacesTheAudioAfterTheHead() {
        val saved = continueSavedRecording()
        // The user drags the head back to 0.5 s.
        activity.binding.waveform.currentIndex = 4
        resumeAndRecord()
        saveChanges()

        val file = File(saved.filePath)
        // Index 4 is the fifth 100 ms bar, so the head is at 0.5 s, 16000 bytes into the 16-bit 16
        // kHz audio. The first half of the saved audio stays and the tone follows it, giving 2500
        // ms.
        assertArrayEquals(oldAudio.copyOf(16000) + source.tone, file.readBytes().copyOfRange(44, file.length().toInt()))
        assertEquals(2500L, runBlocking { repository.recordingDao.getRecordingById(saved.id) }!!.duration)
        // The saved amplitudes up to the head stay, those after it give way to the new ones.
        val amplitudes = runBlocking { repository.recordingDao.getAmplitudes(saved.id) }
        assertEquals((1..amplitudes.size).map { it * 100L }, amplitudes.map { it.duration })
        // The saved samples at 100 to 500 ms are the five up to the head, and the next line checks
        // that no later sample is a saved one.
        assertEquals(5, amplitudes.count { it.amplitude == 3000f && it.duration <= 500L })
        assertTrue(amplitudes.drop(5).none { it.amplitude == 3000f })
    }

    @Test
    fun aFailedSaveOfChangesKeepsTheSavedRecording() {
        val saved = continueSavedRecording()
        val before = File(saved.filePath).readBytes()
        // Nothing is left to write over the recording (the length the service checks aside): the
        // save fails.
        File(service.tempRecPath).delete()
        File(service.backUpFile!!).delete()
        // 2500 ms meets the length a save needs, so only the deleted files can make this save
        // fail.
        AudioRecorderService.recordingOffset = 2500
        SaveRecordingCallback(activity, saved).onSaveChanges()
        command()
        waitFor { AudioRecorderService.idleState == "IDLE" }

        assertArrayEquals(before, File(saved.filePath).readBytes())
    }

    @Test
    fun aFailedOverRecordIsShownAndLeavesTheServiceAnswering() {
        continueSavedRecording()
        // Without the copy of the saved audio there is nothing to record over.
        File(service.backUpFile!!).delete()
        activity.binding.waveform.currentIndex = 4
        activity.binding.resumeButton.performClick()
        command()
        // The screen answers the service's over-record question by starting the service again, and
        // the second command hands that answer on.
        waitFor { shadowOf(app).peekNextStartedService() != null }
        command()
        // The screen shows the error and the service takes the user's next command.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(service.isStopping)
    }

    /**
     * Saves a one-second recording (file, row and an amplitude per 100 ms) and opens it in the
     * recorder the way the list and the player do, then starts the service the screen asks for.
     */
    private fun continueSavedRecording(): MyRecording {
        // The 44 zero bytes ahead of the audio leave room for the header, which the next line
        // fills in for one channel at 16000 Hz.
        val file = recordingFile("old take", ByteArray(44) + oldAudio)
        AudioUtils.writeWavHeader(file, 1, 16000)
        val saved = MyRecording(
            "1700000000000", "old take", "None", file.path, "", 1000L, file.length(), "audio/x-wav", 1L, 1, 256000, 16000
        )
        runBlocking {
            repository.recordingDao.insertRecording(saved)
            repository.recordingDao.insertAmplitudes((1..10).map { AmplitudeSample(it * 100L, 3000f, false, null, saved.id) })
        }
        // ShadowMediaPlayer plays only data sources it has media info for; this gives the file a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra("DATA", saved)).setup().get()
        player.menuListener.continueRecording()
        activity = Robolectric.buildActivity(RecorderActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        val start = shadowOf(app).nextStartedService
        // The screen's start request was only recorded, so the service is created and started here
        // from that same intent.
        service = startRecorderService(app, start)
        // The recording can be continued once the service reports CONTINUE_RECORDING and the
        // screen has hidden its loading sheet.
        waitFor { AudioRecorderService.idleState == "CONTINUE_RECORDING" && !activity.loadingSheet.isShowing }
        return saved
    }

    /** Taps resume; the screen answers the service's over-record question and recording runs. */
    private fun resumeAndRecord() {
        activity.binding.resumeButton.performClick()
        command()
        waitFor { shadowOf(app).peekNextStartedService() != null }
        command()
        // Recording is complete once all of the tone has been read and the offset has reached 2500
        // ms, the length a save needs.
        waitFor { source.served == source.tone.size && AudioRecorderService.recordingOffset >= 2500 }
    }

    /** Saves over the same recording through the save options sheet. */
    private fun saveChanges() {
        activity.binding.saveButton.performClick()
        waitFor { activity.bottomSheetDialog != null }
        (activity.bottomSheetDialog as SaveOptionsDialog).callbacks.onSaveChanges()
        command()
        waitFor { AudioRecorderService.idleState == "IDLE" }
    }

    /** Hands the command the screen sent on to the running service. */
    private fun command() = handOnCommand(app, service)
}
