/*
 * Runs PlayerActivity under Robolectric on a stored 10 s silent WAV with one amplitude row per 100
 * ms, so the waveform has 100 bars and bar n stands for n × 100 ms. Time moves only through the
 * main looper: pass advances it, the choreographer stays paused, and every click lets a second go
 * by. openSavedRecording waits for the activity's coroutines to finish loading and then pauses any
 * playback, so each test starts from a paused player. The custom MediaPlayer shadow records the
 * last playback speed set, which speed reads back. Positions are read straight from the view
 * model's MediaPlayer.
 */
package com.example.voicerecorder.screens.player

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.editor.EditorActivity
import entities.AmplitudeSample
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.recordingFile
import java.time.Duration

/** A saved recording opened from the list plays in the player, and the player's rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerJobTest.SpeedShadowMediaPlayer::class])
class PlayerJobTest {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val database = FreshDatabase()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Frames come only as the test lets time pass; else the playing screen's animation frames
        // would run the clock on to the end of the recording while the activity is set up.
        ShadowChoreographer.setPaused(true)
    }

    /** The MediaPlayer shadow, which also keeps the speed the player was last given. */
    @Implements(MediaPlayer::class)
    class SpeedShadowMediaPlayer : ShadowMediaPlayer() {
        /**
         * 1f until setPlaybackParams is called.
         */
        var speed = 1f

        @Implementation
        protected fun setPlaybackParams(params: PlaybackParams) {
            // Only the speed of the params is recorded.
            speed = params.speed
        }
    }

    /**
     * Saves a 10 s recording (a WAV file, its row and one amplitude per 100 ms, flagged at
     * [flagsAt]) and opens it the way the recordings list does, then waits for its data to load.
     */
    private fun openSavedRecording(vararg flagsAt: Long): PlayerActivity {
        // 10 s at 8000 bytes a second, so 80000 data bytes.
        val file = recordingFile("Lecture", silentWav(seconds = 10))
        // The 10 000 ms the shadow player reports as the recording's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val recording = MyRecording(
            "1700000000000", "Lecture", "None", file.path, "", 10_000L, file.length(), "audio/x-wav", 1L, 1, 64000, 8000
        )
        runBlocking {
            val dao = RecorderDatabase.getInstance(app).recordingDao()
            dao.insertRecording(recording)
            // 100 rows at 0..9900 ms. A row is flagged when its time is one of flagsAt, so
            // openSavedRecording(2000) flags row 20.
            dao.insertAmplitudes((0 until 100).map { AmplitudeSample(it * 100L, 8000f, it * 100L in flagsAt, null, recording.id) })
        }
        // The player is started with the audio-read permission already granted.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO")
        val intent = Intent(app, PlayerActivity::class.java).putExtra("DATA", recording)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // The amplitudes load on IO and the screen is filled on the main thread after.
        val deadline = System.currentTimeMillis() + 5000
        // The loop waits while the activity's scope still has child jobs, sleeping real time for
        // IO and idling the main looper for what IO posts back. After 5 s it goes on without
        // failing.
        while (player.lifecycleScope.coroutineContext[Job]!!.children.any() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Any playback that started on open is paused, so each test begins paused.
        pause(player)
        return player
    }

    /** 8 kHz, 8-bit mono PCM silence. */
    private fun silentWav(seconds: Int): ByteArray {
        // 8 kHz × 1 byte × 1 channel = 8000 bytes a second.
        val dataSize = 8000 * seconds
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(dataSize)
        // 0x80 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
        return header.array() + ByteArray(dataSize) { 0x80.toByte() }
    }

    /** Lets [ms] of playback pass, which also lays the screen out and clears the click guards. */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(view: View) {
        view.performClick()
        // A full second after each click covers layout, posted work and click guards.
        pass(1000)
    }

    private fun pause(player: PlayerActivity) {
        // The tests see a playState of 1 while playing, so a second play tap is sent only then.
        if (player.viewModel.playState == 1) click(player.binding.playButton)
    }

    private fun seek(player: PlayerActivity, ms: Int) {
        // Seeks the MediaPlayer directly, not through the UI, then lets 100 ms pass.
        player.viewModel.mediaPlayer!!.seekTo(ms)
        pass(100)
    }

    private fun position(player: PlayerActivity) = player.viewModel.mediaPlayer!!.currentPosition

    private fun speed(player: PlayerActivity) =
        Shadow.extract<SpeedShadowMediaPlayer>(player.viewModel.mediaPlayer!!).speed

    /** Drags the waveform [distance] px to the left, as a finger does to move later in time. */
    private fun dragWaveform(player: PlayerActivity, distance: Float) {
        val scroll = player.binding.waveScroll
        val time = SystemClock.uptimeMillis()
        // Down at x = 300, then move and up at 300 − distance, all with one time stamp and y = 50.
        // Moving left scrolls the waveform on to later times.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f - distance, MotionEvent.ACTION_UP to 300f - distance)) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50f, 0))
        }
        pass(1000)
    }

    /**
     * The times of the flags the list adapter holds.
     */
    private fun flagTimes(player: PlayerActivity) = player.flagsAdapter.flags.map { it.duration }

    @Test
    fun savedRecordingPlaysSeeksChangesSpeedAndTakesFlags() {
        val player = openSavedRecording(2000)
        assertEquals("Lecture", player.binding.controls.titleText.text.toString())
        // One bar per amplitude row.
        assertEquals(100, player.binding.waveForm.bars.size)
        assertEquals(listOf(2000L), flagTimes(player))

        click(player.binding.playButton)
        assertEquals(1, player.viewModel.playState)
        assertTrue(position(player) > 0)
        pause(player)

        // Each bar is 100 ms of the recording; dragging the waveform on to bar 50 seeks to 5 s.
        val barStep = player.binding.waveForm.barWidth + player.binding.waveForm.barStep
        // Subtracting the current scrollX makes the drag end exactly at bar 50, that is 50 × 100 =
        // 5000 ms.
        dragWaveform(player, 50 * barStep - player.binding.waveScroll.scrollX)
        assertEquals(5000, position(player))
        assertEquals(50, player.binding.waveForm.position)

        // renameButton is the speed control here, and one tap takes 1x to 1.5x.
        click(player.binding.renameButton)
        assertEquals("1.5x", player.binding.speedText.text.toString())
        assertEquals(1.5f, speed(player))

        // A flag at the current bar joins the list and the waveform, and goes again from the list.
        click(player.binding.editButton)
        assertEquals(listOf(2000L, 5000L), flagTimes(player))
        assertTrue(player.binding.waveForm.bars[50].isMarked)
        val rows = player.binding.flagsRecycler
        // Tapping a flag's subtitle seeks to it; row 0 is the 2000 ms flag.
        click(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.flagSubtitle))
        assertEquals(2000, position(player))
        // Row 1 is the 5000 ms flag, and deleting it also unmarks bar 50.
        click(rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.flagDeleteButton))
        assertEquals(listOf(2000L), flagTimes(player))
        assertFalse(player.binding.waveForm.bars[50].isMarked)

        // Playing on to the end resets the controls for the next play.
        click(player.binding.playButton)
        pass(10_000)
        // At the end, playState reads 3 and the position returns to 0.
        assertEquals(3, player.viewModel.playState)
        assertEquals(0, position(player))
    }

    @Test
    fun seekingStopsAtTheEnds() {
        val player = openSavedRecording()
        seek(player, 2000)
        // shareButton skips back; from 2000 it stops at 0 instead of going below it.
        click(player.binding.shareButton)
        assertEquals(0, position(player))

        seek(player, 8000)
        // skipButton skips forward; from 8000 it stops at 10 000.
        click(player.binding.skipButton)
        assertEquals(10_000, position(player))

        // Dragging the waveform past its last bar seeks to the last bar, not back to the start.
        dragWaveform(player, 10_000f)
        // Bar 99, the last, is 99 × 100 = 9900 ms.
        assertEquals(9900, position(player))
    }

    @Test
    fun speedListWrapsAndEachSpeedReachesThePlayer() {
        val player = openSavedRecording()
        val applied = (1..3).map {
            click(player.binding.renameButton)
            speed(player)
        }
        // From 1x: 1.5, 2, then wrapping round to 0.5.
        assertEquals(listOf(1.5f, 2f, 0.5f), applied)
        assertEquals("0.5x", player.binding.speedText.text.toString())
        // Changing the speed of a paused player leaves it paused.
        assertFalse(player.viewModel.mediaPlayer!!.isPlaying)
    }

    @Test
    fun aFlagAddedBeforeTheOthersIsListedFirst() {
        val player = openSavedRecording(6000)
        // Starting from scroll 0, dragging 20 bars moves to 2000 ms, before the 6000 ms flag.
        dragWaveform(player, 20 * (player.binding.waveForm.barWidth + player.binding.waveForm.barStep))
        click(player.binding.editButton)
        // The new earlier flag is listed first, so the list is kept in time order.
        assertEquals(listOf(2000L, 6000L), flagTimes(player))

        // More → Edit: the editor reads the flags from the database.
        player.menuListener.editRecording()
        // Polls up to 300 times, each with 10 ms of real time and 10 ms of looper time, until the
        // player starts an activity. If none is started, the result is null.
        val editor = (1..300).firstNotNullOfOrNull { Thread.sleep(10); pass(10); shadowOf(player).nextStartedActivity }
        assertEquals(EditorActivity::class.java.name, editor?.component?.className)
        val stored = runBlocking { RecorderDatabase.getInstance(app).recordingDao().getAmplitudes(player.recording.id) }
        // The flag added in the player was stored before the editor opened.
        assertEquals(listOf(2000L, 6000L), stored.filter { it.isMarked }.map { it.duration })
    }

    @Test
    fun repeatPlaysTheRecordingAgainAtItsEnd() {
        val player = openSavedRecording()
        click(player.binding.repeatButton)
        click(player.binding.playButton)
        pass(10_000)
        assertEquals(1, player.viewModel.playState)
        assertTrue(player.viewModel.mediaPlayer!!.isPlaying)
        // With repeat on, 10 s of playback passes the end and starts again from the beginning, so
        // it is still playing and back under 2000 ms.
        assertTrue(position(player) < 2000)
    }

    @Test
    fun continuingWithoutTheMicrophoneAsksAgainUntilItIsDeniedForGood() {
        val player = openSavedRecording()
        // Asks to continue recording and confirms the dialog's positive button.
        val continueAndConfirm = {
            player.menuListener.continueRecording()
            click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        }
        // Denied once: the system can still ask.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        continueAndConfirm()
        // While a rationale can still be shown, the permission is requested again with request
        // code 2201, and the settings page is not opened.
        assertEquals(2201, shadowOf(player).lastRequestedPermission?.requestCode)
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(player).nextStartedActivity?.action)

        // Denied for good: only the app's settings page can grant it.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false)
        continueAndConfirm()
        // With no rationale possible, the app's details settings page is opened instead.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(player).nextStartedActivity?.action)
    }
}
