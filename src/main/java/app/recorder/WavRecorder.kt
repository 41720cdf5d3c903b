/*
 * Three phases share the fields: setup sizes the buffer, creates the AudioRecord and reserves the
 * header, start launches the capture thread, and stop ends that thread and finishes the file.
 * pause and resume only stop or restart the AudioRecord and flip isPaused. isRecording and
 * isPaused are the flags the capture thread polls to decide whether to idle or to leave its loop.
 */
package app.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.util.Log
import androidx.core.content.ContextCompat
import app.analytics.getFreeStorageMb
import app.util.AudioUtils
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Raw 16-bit PCM capture through AudioRecord at the requested rate and channel count, written into
 * a WAV file: setup writes a 44-byte header, [captureLoop] appends the samples on its own thread,
 * and stop writes the final sizes into the header.
 */
class WavRecorder(val listener: Recorder.ErrorCallback) : Recorder {

    lateinit var context: Context
    var audioRecord: AudioRecord? = null
    var outputPath: String? = null
    var bufferSize = 0
    /**
     * Written by the capture thread after each non-empty read and returned by getAmplitude. It
     * keeps its last value while paused or stopped.
     */
    @JvmField var amplitude = 0
    /**
     * Together with isPaused this gives three states: false and true before start and after stop,
     * true and false while capturing, and true and true while paused.
     */
    var isRecording = false
    var isPaused = true
    var sampleRate = -1
    var channels = -1

    /** Free storage in MB, refreshed by getAmplitude; the capture loop stops below 200. */
    var availableSpace: Long = 0
    private var counter = 0
    private var recordingThread: Thread? = null

    /**
     * The lint warning is suppressed because the permission is checked by hand before the
     * AudioRecord is made.
     */
    @SuppressLint("MissingPermission")
    override fun setup(
        context: Context,
        audioSource: Int,
        sampleRate: Int,
        bitRate: Int,
        channels: Int,
        output: String
    ) {
        Log.d("WAV_RECORDER", "audioSource $audioSource sampleRate: $sampleRate channels: $channels")
        // As in Mp3Recorder, only 1 or 2 channels are accepted and anything else leaves the
        // recorder unprepared.
        val channelConfig = when (channels) {
            1 -> AudioFormat.CHANNEL_IN_MONO
            2 -> AudioFormat.CHANNEL_IN_STEREO
            else -> {
                Log.d("WAV_RECORDER", "CHANNEL INPUT ERROR")
                return
            }
        }
        // A rejected channel count or a missing permission returns before anything is stored, so
        // audioRecord, outputPath and context stay unset.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) return

        this.context = context
        this.sampleRate = sampleRate
        this.channels = channels
        availableSpace = getFreeStorageMb()
        // Twice the platform minimum for this rate, channel mask and 16-bit encoding. For example,
        // a minimum of 3840 bytes gives 7680-byte reads.
        bufferSize = 2 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        audioRecord = AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        outputPath = output
        // The header's sizes are unknown until stop; its place is kept so the loop can append.
        FileOutputStream(output, false).use { it.write(ByteArray(WAV_HEADER_SIZE)) }
    }

    override fun start() {
        // Runs only from the idle state, with isRecording false and isPaused true. While capturing
        // or paused, it does nothing.
        if (!isRecording && isPaused) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                audioRecord!!.startRecording()
                isRecording = true
                isPaused = false
                recordingThread = Thread { captureLoop() }.also { it.start() }
            }
        }
    }

    override fun pause() {
        if (isRecording && !isPaused) {
            // The same AudioRecord stays until stop, so resume can start it again.
            audioRecord?.stop()
            isPaused = true
        }
    }

    override fun resume() {
        if (isRecording && isPaused) {
            audioRecord?.startRecording()
            isPaused = false
        }
    }

    /**
     * Ends the capture loop and waits for it, so every read sample is in the file before the
     * header gets its sizes. Called from the loop itself when storage runs out.
     */
    override fun stop() {
        if (isRecording) {
            // Clearing isRecording is what makes captureLoop leave its while loop, and the join
            // below then waits for that.
            isRecording = false
            isPaused = true
            // The join is skipped when stop runs on the capture thread itself, which happens on
            // the out-of-space and error paths, because a thread cannot wait for its own end.
            recordingThread?.let { if (it != Thread.currentThread()) it.join() }
            recordingThread = null
            try {
                audioRecord?.stop()
                audioRecord?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            audioRecord = null
            // The sizes go into the header only after the join, when no more samples can be
            // appended.
            outputPath?.let { AudioUtils.writeWavHeader(File(it), channels, sampleRate.toLong()) }
        }
    }

    /** Returns the level the capture loop last measured; free space is refreshed every 51st call. */
    override fun getAmplitude(): Int {
        // The counter reaches 51 on the 51st call, which refreshes the space and resets the
        // counter. At one poll per 100 ms, that is about every 5.1 seconds.
        counter++
        if (counter > 50) {
            counter = 0
            availableSpace = getFreeStorageMb()
        }
        return amplitude
    }

    /** Same three codes as the other recorders: not recording, paused, active. */
    override fun getCurrentState(): Int {
        return when {
            !isRecording -> Recorder.STATE_NOT_RECORDING
            isPaused -> Recorder.STATE_PAUSED
            else -> Recorder.STATE_RECORDING
        }
    }

    /** Reads PCM from [audioRecord] and appends it to the output until stop. */
    fun captureLoop() {
        val recordingPath = outputPath!!
        // Opened in append mode, so new data follows whatever the file already holds.
        val output = FileOutputStream(recordingPath, true)
        while (isRecording) {
            val buffer = ByteArray(bufferSize)
            // While paused, nothing is read, but the loop keeps going until isRecording
            // turns false.
            if (isPaused) {
                Thread.sleep(10)
                continue
            }
            // Below 200 units of space, recording stops with code 47563 before anything
            // more is written.
            if (availableSpace < 200) {
                // Here stop runs on this thread and skips the join, and the loop's stream is
                // closed after the break.
                stop()
                listener.onError(47563, "WAV RECORDER: No Space Available!")
                break
            }

            try {
                // Copied to a local so that the null check and the read use the same object, even
                // if stop clears the field in the meantime.
                val audioRecord = this.audioRecord
                if (audioRecord == null) {
                    continue
                }
                val read = audioRecord.read(buffer, 0, bufferSize)

                // Only the bytes actually read are written; error codes and empty reads add
                // nothing.
                if (read > 0) {
                    output.write(buffer, 0, read)
                    // Little-endian 16-bit PCM samples of the buffer
                    val shortBuffer = ShortArray(read / 2)
                    ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortBuffer)
                    // For samples -5, 300 and 12, the peak is 300. Only the largest signed value
                    // counts, so a buffer of all-negative samples leaves a negative peak.
                    val maxSample = shortBuffer.maxOrNull()
                    // Largest signed 16-bit sample, at most 32767; for example a 4096-byte
                    // buffer gives 2048 samples. An empty buffer gives 0.
                    amplitude = maxSample?.toInt() ?: 0
                }
            } catch (caughtException: Exception) {

                // Any exception stops the recorder, closes the file and reports code 34785
                // with the exception text.
                stop()
                // Another close follows after the loop, and closing a FileOutputStream a second
                // time has no further effect.
                output.close()
                listener.onError(34785, caughtException.toString())
                break
            }
        }
        output.close()
    }

    companion object {
        /** Bytes of the RIFF/WAVE header that AudioUtils.writeWavHeader writes. */
        const val WAV_HEADER_SIZE = 44
    }
}
