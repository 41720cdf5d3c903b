/*
 * Checks AudioFileManager's byte-level editing of WAV data: recording over a stretch, trimming to
 * a span, and cutting a span out. Each test builds 8000 Hz mono 16-bit samples with pcm and wraps
 * them in a WAV file with a 44-byte header through wavFile. It then calls one AudioFileManager
 * method with millisecond offsets and compares the result with slices of the input through
 * assertWav. At this format 1 ms is 16 bytes, so 1000 ms lands on sample byte 16000.
 */
package app.recording

import android.app.Application
import app.util.AudioUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Over-recording and trimming WAV recordings, as the recording service and the editor do them. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: these parts need no more of the app than a context.
@Config(application = Application::class)
class AudioFileManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val fileManager = AudioFileManager(context)

    // 8000 Hz mono 16-bit: 16000 bytes a second.
    private val original = pcm(48000) { it % 251 }
    private val overRecording = pcm(8000) { 200 + it % 7 }

    @Test
    fun overRecordingReplacesTheRecordedStretchAndKeepsTheRest() {
        val backUp = wavFile("backup.wav", original)
        val temp = wavFile("temp.wav", overRecording)
        val output = File(context.cacheDir, "merged.wav")

        // Half a second recorded over a 3 s recording, starting at 1 s.
        val error = fileManager.restoreRecording(
            "audio/x-wav", backUp.path, temp.path, 1000, 500, 3000, output.path, 8000, 1
        )

        assertNull(error)
        // 1000 ms is byte 16000 and 1000 + 500 ms is byte 24000. The head 0..16000, the 8000 new
        // bytes and the tail from 24000 add up to 48000 bytes, the original length.
        val expected = original.copyOfRange(0, 16000) + overRecording + original.copyOfRange(24000, 48000)
        assertWav(expected, output)
    }

    @Test
    fun trimKeepsTheChosenWholeSeconds() {
        val source = wavFile("source.wav", original)

        // Bitrate 0 is passed for a WAV, and the return value is the new file's path. 1000 ms to
        // 2000 ms selects sample bytes 16000 to 32000.
        val trimmed = fileManager.trimAudioFile(source.path, "trimmed", 1000, 2000, "audio/x-wav", 0, 8000, 1)

        assertWav(original.copyOfRange(16000, 32000), File(trimmed))
    }

    @Test
    fun cutRemovesTheChosenWholeSecondsAndKeepsTheRest() {
        // 1 s to 2 s out of 3 s; the 16000-byte head and tail are no whole number of 1024-byte blocks.
        val expected = original.copyOfRange(0, 16000) + original.copyOfRange(32000, 48000)
        val wav = File(context.cacheDir, "cut.wav")
        fileManager.cutAudioFile(wavFile("source.wav", original).path, wav.path, 1000, 2000, "audio/x-wav", 0, 8000, 1)
        assertWav(expected, wav)

        // An mp3 at 128 kbps is cut by bytes too, 16000 a second.
        val source = File(context.cacheDir, "source.mp3").apply { writeBytes(original) }
        val mp3 = File(context.cacheDir, "cut.mp3")
        // The byte rate here comes from the bitrate, 128000 / 8 = 16000, not from the 44100 rate.
        // The file holds raw samples with no header, so the output is compared whole, with no
        // 44-byte offset.
        fileManager.cutAudioFile(source.path, mp3.path, 1000, 2000, "audio/mpeg", 128000, 44100, 1)
        assertArrayEquals(expected, mp3.readBytes())
    }

    @Test
    fun aFailedMp3OverRecordingLeavesNoFileOpen() {
        // No frame sync word before the start offset, so the merge fails.
        val backUp = File(context.cacheDir, "backup.mp3").apply { writeBytes(ByteArray(16000)) }
        val temp = File(context.cacheDir, "temp.mp3").apply { writeBytes(ByteArray(1600)) }
        val output = File(context.cacheDir, "merged.mp3")

        val error = fileManager.restoreRecording("audio/mpeg", backUp.path, temp.path, 500, 100, 1000, output.path, 44100, 1)

        assertNotNull(error)
        val paths = listOf(backUp, temp, output).map { it.canonicalPath }
        // /proc/self/fd lists this process's open descriptors as links, and canonicalPath resolves
        // each one to its target. runCatching drops entries that cannot be resolved. The !! needs
        // a /proc file system, as on Linux.
        val open = File("/proc/self/fd").listFiles()!!.filter { runCatching { it.canonicalPath in paths }.getOrDefault(false) }
        assertEquals(emptyList<File>(), open)
    }

    /** [bytes] little-endian 16-bit samples made by [sample]. */
    private fun pcm(bytes: Int, sample: (Int) -> Int): ByteArray {
        val result = ByteArray(bytes)
        for (index in 0 until bytes / 2) {
            val value = sample(index)
            // Samples are little-endian, low byte first, so the value 300 is stored as 0x2C then
            // 0x01.
            result[2 * index] = value.toByte()
            result[2 * index + 1] = (value shr 8).toByte()
        }
        return result
    }

    private fun wavFile(name: String, samples: ByteArray): File {
        val file = File(context.cacheDir, name)
        // The 44 zero bytes reserve the header's room ahead of the samples, where assertWav reads
        // them at offset 44.
        file.writeBytes(ByteArray(44) + samples)
        AudioUtils.writeWavHeader(file, 1, 8000)
        return file
    }

    private fun assertWav(expectedSamples: ByteArray, file: File) {
        val bytes = file.readBytes()
        assertEquals("RIFF", String(bytes, 0, 4))
        // The data size is stored little-endian at offset 40. Only its three low bytes are read,
        // which covers every size here, since all are far below 16 MiB.
        val dataSize = (bytes[40].toInt() and 0xFF) or ((bytes[41].toInt() and 0xFF) shl 8) or
            ((bytes[42].toInt() and 0xFF) shl 16)
        assertEquals(expectedSamples.size, dataSize)
        assertArrayEquals(expectedSamples, bytes.copyOfRange(44, bytes.size))
    }
}
