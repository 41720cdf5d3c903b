/*
 * Drives the recorders directly on Robolectric with a fake microphone. ToneSource hands
 * AudioRecord's shadow a generated 440 Hz tone, only up to a byte limit the test raises step by
 * step, so the test knows exactly how much each recorder has read. recordWithPause runs the shared
 * start, pause, resume and stop sequence; each test then inspects the written file's WAV header
 * and samples, or its MP3 frame headers. The AAC test swaps in a MediaRecorder whose stop throws.
 * Any error the recorders report is collected in errors, which must stay empty.
 */
package app.recorder

import android.Manifest
import android.app.Application
import android.media.MediaRecorder
import android.os.Environment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/**
 * The WAV and MP3 recorders as the recording service drives them: setup, start, pause, resume and
 * stop, capturing a known tone that AudioRecord's shadow serves; and the AAC recorder's stop.
 */
@RunWith(RobolectricTestRunner::class)
// A plain Application: these parts need no more of the app than a context.
@Config(application = Application::class)
class RecorderCaptureTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Error codes reported through errorCallback; recordWithPause expects none.
     */
    private val errors = mutableListOf<Int>()
    private val errorCallback = object : Recorder.ErrorCallback {
        override fun onError(code: Int, error: String) {
            errors.add(code)
        }
    }

    @Before
    fun grantMicrophoneAndStorage() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // About 400 MB free, above the recorders' 200 MB floor.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
    }

    /**
     * The shadow's source provider is static, so it is cleared after each test to keep one test's
     * tone out of the next.
     */
    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun wavRecorderWritesTheFedToneIntoAWaveFile() {
        // One second at 16000 Hz, two bytes per sample: 32000 bytes.
        val tone = sineTone(sampleRate = 16000, samples = 16000)
        val output = File(context.cacheDir, "capture.wav")
        val recorder = WavRecorder(errorCallback)
        recordWithPause(recorder, tone, sampleRate = 16000, bitRate = 0, output = output)

        val bytes = output.readBytes()
        // The 44-byte header, read little-endian as WAV stores it.
        val header = ByteBuffer.wrap(bytes, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WAVE", String(bytes, 8, 4))
        // Offset 22 is the channel count: mono.
        assertEquals(1, header.getShort(22).toInt())
        // Offset 24 is the sample rate.
        assertEquals(16000, header.getInt(24))
        // Offset 40 is the data chunk size: every byte of the tone, 32000.
        assertEquals(tone.size, header.getInt(40))
        // Every fed sample, in order, across the pause.
        assertArrayEquals(tone, bytes.copyOfRange(44, bytes.size))
    }

    @Test
    fun mp3RecorderEncodesTheFedToneAtTheChosenBitrate() {
        // The MP3 recorder always captures at 44100 Hz: one second of tone.
        val tone = sineTone(sampleRate = 44100, samples = 44100)
        val output = File(context.cacheDir, "capture.mp3")
        val recorder = Mp3Recorder(errorCallback)
        // The 64000 bit/s requested must show up as 64 kbps in every frame header.
        recordWithPause(recorder, tone, sampleRate = 44100, bitRate = 64000, output = output)

        val frames = mp3Frames(output.readBytes())
        // Every frame must carry the chosen rate, 44100 Hz and single-channel mode, so a frame at
        // any other rate fails here.
        assertTrue(frames.all { it.bitrateKbps == 64 && it.sampleRate == 44100 && it.mono })
        // Each frame holds 1152 samples; LAME adds under two frames of delay and padding.
        val seconds = frames.size * 1152.0 / 44100
        // 44100 samples need at least 39 frames of 1152, about 1.019 s; the upper bound 1 +
        // 3·1152/44100 ≈ 1.078 s lets up to 41 frames (≈ 1.071 s) pass.
        assertTrue("duration $seconds s", seconds >= 1.0 && seconds < 1.0 + 3 * 1152.0 / 44100)
    }

    @Test
    fun aacRecorderStoppedBeforeAnyAudioStillFreesTheRecorder() {
        val recorder = AacRecorder(errorCallback)
        // The arguments are the source, 44100 Hz, 128000 bit/s, one channel and the output path,
        // in the same order recordWithPause passes them.
        recorder.setup(context, MediaRecorder.AudioSource.MIC, 44100, 128000, 1, File(context.cacheDir, "capture.m4a").path)
        // MediaRecorder.stop throws when no audio has been captured yet.
        val mediaRecorder = object : MediaRecorder(context) {
            override fun stop() {
                throw RuntimeException("stop failed")
            }
        }
        // The MediaRecorder made by setup is released first, so only the replacement stays open.
        recorder.recorder?.release()
        // The recorder field is writable from the test, so the throwing instance takes its place.
        recorder.recorder = mediaRecorder
        recorder.start()

        // The exception from stop reaches the caller, yet the recorder must still have reset its
        // state and released the MediaRecorder.
        assertThrows(RuntimeException::class.java) { recorder.stop() }
        assertEquals(Recorder.STATE_NOT_RECORDING, recorder.getCurrentState())
        // The shadow tracks the MediaRecorder's lifecycle; STATE_RELEASED means release was
        // called.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mediaRecorder).state)
    }

    /**
     * Records [tone] in two halves with a pause between them, checking that nothing is read while
     * paused and that the level of the tone reaches getAmplitude.
     */
    private fun recordWithPause(recorder: Recorder, tone: ByteArray, sampleRate: Int, bitRate: Int, output: File) {
        val source = ToneSource(tone)
        // The provider returns this one source for every AudioRecord, so served counts all reads
        // together.
        ShadowAudioRecord.setSourceProvider { source }
        recorder.setup(context, MediaRecorder.AudioSource.MIC, sampleRate, bitRate, 1, output.path)

        // The first part ends on a whole read buffer, so the last read holds a full tone period.
        val bufferSize = (recorder as? WavRecorder)?.bufferSize ?: (recorder as Mp3Recorder).bufferSize
        // Half the tone, rounded down to whole buffers; with a 4096-byte buffer and 32000 bytes,
        // 16000 / 4096 = 3, so 12288 bytes.
        val firstPart = tone.size / 2 / bufferSize * bufferSize
        // Past this limit the source returns 0 on each read.
        source.limit = firstPart
        recorder.start()
        waitFor { source.served == firstPart }
        // The level must come close to the tone's 8000 peak; the range allows for samples that
        // miss the exact crest.
        waitFor { recorder.getAmplitude() in 7900..8000 }
        recorder.pause()
        assertEquals(Recorder.STATE_PAUSED, recorder.getCurrentState())
        // While paused, the limit is raised to the whole tone; if the recorder kept reading,
        // served would grow past firstPart during the 100 ms wait.
        Thread.sleep(50)
        source.limit = tone.size
        Thread.sleep(100)
        assertEquals(firstPart, source.served)

        recorder.resume()
        assertEquals(Recorder.STATE_RECORDING, recorder.getCurrentState())
        // After resume the rest is read, so the recorder continues from where it stopped.
        waitFor { source.served == tone.size }
        recorder.stop()
        assertEquals(Recorder.STATE_NOT_RECORDING, recorder.getCurrentState())
        // No error callback fired at any step.
        assertEquals(emptyList<Int>(), errors)
    }

    /** Serves [tone] to AudioRecord reads up to [limit] bytes and counts what it served. */
    private class ToneSource(private val tone: ByteArray) : ShadowAudioRecord.AudioRecordSource {
        /**
         * Volatile, because the recorder's reading thread and the test thread both use these
         * fields.
         */
        @Volatile var limit = 0
        @Volatile var served = 0

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // Serves at most what the limit still allows beyond what is already served.
            val count = minOf(sizeInBytes, limit - served)
            // Nothing left below the limit: it sleeps 1 ms and returns 0, so the reading loop
            // spins slowly instead of busily.
            if (count <= 0) {
                Thread.sleep(1)
                return 0
            }
            // Copies in order from where the last read stopped, so the recorder sees each byte of
            // the tone exactly once.
            System.arraycopy(tone, served, audioData, offsetInBytes, count)
            served += count
            return count
        }
    }

    private class Mp3Frame(val bitrateKbps: Int, val sampleRate: Int, val mono: Boolean)

    companion object {
        /** A 440 Hz tone of peak 8000 as 16-bit little-endian mono PCM. */
        fun sineTone(sampleRate: Int, samples: Int): ByteArray {
            // Two bytes per sample.
            val buffer = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until samples) {
                // Sample i is 8000·sin(2π·440·i/rate); at 16000 Hz, i = 9 gives about
                // 8000·sin(1.555) ≈ 7999.
                buffer.putShort((8000 * sin(2 * PI * 440 * i / sampleRate)).toInt().toShort())
            }
            return buffer.array()
        }

        /**
         * Polls every 5 ms and fails after 10 s, so a stuck recorder thread fails the test instead
         * of hanging it.
         */
        private fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline)
                Thread.sleep(5)
            }
        }

        /** Walks the MPEG-1 Layer III frames from the start to the very end of [bytes]. */
        private fun mp3Frames(bytes: ByteArray): List<Mp3Frame> {
            // These are indexed by the header's bitrate field (bits 12 to 15) and its sample rate
            // field (bits 10 and 11).
            val bitrates = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
            val sampleRates = intArrayOf(44100, 48000, 32000)
            val frames = mutableListOf<Mp3Frame>()
            var position = 0
            while (position < bytes.size) {
                val header = ByteBuffer.wrap(bytes, position, 4).int
                // Sync word, MPEG-1, Layer III.
                assertEquals("frame header at $position", 0xFFFA, (header ushr 16) and 0xFFFE)
                val bitrate = bitrates[(header ushr 12) and 0xF]
                val sampleRate = sampleRates[(header ushr 10) and 0x3]
                val padding = (header ushr 9) and 1
                // Channel mode 3, in bits 6 and 7, is single channel.
                frames.add(Mp3Frame(bitrate, sampleRate, (header ushr 6) and 3 == 3))
                // An MPEG-1 Layer III frame is 144·bitrate/sampleRate bytes plus padding; 64 kbps
                // at 44100 Hz gives 144·64000/44100 = 208 by integer division, or 209 when padded.
                position += 144 * bitrate * 1000 / sampleRate + padding
            }
            // The walk must land exactly on the end, so no trailing bytes may follow the last
            // frame.
            assertEquals(bytes.size, position)
            assertTrue(frames.size > 0)
            return frames
        }
    }
}
