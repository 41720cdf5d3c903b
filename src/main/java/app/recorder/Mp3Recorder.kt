/*
 * Records microphone audio into an MP3 file. AudioRecord supplies 16-bit PCM, and a background
 * thread started by start encodes it with jump3r's LAME port. setup must run first: it builds the
 * AudioRecord and the optional effects chosen in shared preferences. The caller and the capture
 * thread share recording, paused, amplitude and freeSpace. The caller's flags steer the loop, the
 * loop publishes amplitude, and getAmplitude refreshes the freeSpace figure that the loop checks.
 * stop ends the loop, waits for it, then frees the AudioRecord and the effects.
 */
package app.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import androidx.core.content.ContextCompat
import app.analytics.getFreeStorageMb
import de.sciss.jump3r.lowlevel.LameEncoder
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Mp3Recorder(val errorCallback: Recorder.ErrorCallback) :
    Recorder {

    lateinit var context: Context
    var recording = false
    /**
     * Twice AudioRecord's minimum buffer size. It is the size of every read and of the PCM array.
     */
    var bufferSize: Int = 0
    /**
     * The peak sample of the most recent buffer, written by the capture thread and returned by
     * getAmplitude.
     */
    @JvmField var amplitude = 0
    var audioRecord: AudioRecord? = null
    lateinit var outputPath: String
    var automaticGainControl: AutomaticGainControl? = null
    var noiseSuppressor: NoiseSuppressor? = null
    var echoCanceler: AcousticEchoCanceler? = null

    /**
     * Free storage in MB. setup sets it, every 51st getAmplitude call refreshes it, and
     * captureLoop reads it. If getAmplitude is never called, the value from setup stays in place.
     */
    var freeSpace: Long = 0
    var counter = 0

    var paused = true
    var bitRate = -1
    var channels = -1

    /**
     * setup always stores 44100 here, whatever sample rate it is given.
     */
    var sampleRate = -1

    /** The thread running [captureLoop], joined by stop. */
    private var recordingThread: Thread? = null


    override fun stop() {
        if (recording) {
            // The capture loop ends when recording turns false; waiting for it lets it flush the
            // encoder and close the file before the AudioRecord is released.
            recording = false
            // The low-space and failure paths call stop from the capture thread itself. A thread
            // joining itself would block forever, so the join is skipped there.
            recordingThread?.let { if (it != Thread.currentThread()) it.join() }
            recordingThread = null
            // Failures while stopping or releasing are printed, not rethrown. If stop throws,
            // audioRecord keeps its reference.
            try {
                audioRecord!!.stop()
                audioRecord!!.release()
                audioRecord = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            paused = true
            recording = false
            // Each effect is released and cleared, so a later setup can attach new ones.
            if (automaticGainControl != null) {
                automaticGainControl!!.release()
                automaticGainControl = null
            }
            noiseSuppressor?.release()
            noiseSuppressor = null
            echoCanceler?.release()
            echoCanceler = null
        }

    }

    /**
     * Stops the AudioRecord without ending the capture thread. The loop sees paused and sleeps
     * instead of reading.
     */
    override fun pause() {
        if (recording && !paused) {
            audioRecord!!.stop()
            paused = true
        }
    }

    /**
     * The stored value is returned as it stands. The only side effect is the storage refresh, once
     * every 51 calls.
     */
    override fun getAmplitude(): Int {
        counter++
        if (counter > 50) {
            counter = 0
            freeSpace = getFreeStorageMb()
        }
        return amplitude
    }


    @SuppressLint("MissingPermission")
    override fun setup(
        context: Context,
        audioSource: Int,
        sampleRate: Int,
        bitRate: Int,
        channels: Int,
        output: String
    ) {
        Log.d("MP3_RECORDER", "audioSource $audioSource")
        Log.d("MP3_RECORDER", "sampleRate: $sampleRate")
        Log.d("MP3_RECORDER", "bitRate: $bitRate")
        Log.d("MP3_RECORDER", "channels: $channels")
        Log.d("MP3_RECORDER", "output: $output")
        // The sampleRate argument is only logged. AudioRecord, the buffer size and the LAME input
        // all use 44100.
        this.sampleRate = 44100
        freeSpace = getFreeStorageMb()

        // A channel count other than 1 or 2 returns at once, with no AudioRecord, outputPath or
        // settings stored.
        val channelConfig: Int = when (channels) {
            1 -> {
                AudioFormat.CHANNEL_IN_MONO
            }
            2 -> {
                AudioFormat.CHANNEL_IN_STEREO
            }
            else -> {
                Log.d("MP3_RECORDER", "CHANNEL INPUT ERROR")
                return
            }
        }
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Example: if the minimum for 44100 Hz mono 16-bit were 3584 bytes, each read would
            // take 7168.
            bufferSize =
                2 * AudioRecord.getMinBufferSize(
                    this.sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT
                )

            audioRecord = AudioRecord(
                audioSource, this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )

            // Like the AudioRecord, the path and settings are stored only when RECORD_AUDIO is
            // granted.
            this.outputPath = output
            this.context = context

            this.channels = channels
            this.bitRate = bitRate

            // AGC
            if (context.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
                    .getBoolean("auto_gain_ctrl", false)
            ) {
                // Each effect needs its preference, device support and a successful create. Since
                // create may return null, the field can stay null even when the preference is on.
                if (AutomaticGainControl.isAvailable()) {
                    automaticGainControl = AutomaticGainControl.create(audioRecord!!.audioSessionId)
                    if (automaticGainControl == null) {
                        Log.d("MP3RECORDER", "AGC NOT ACTIVATED!")
                    } else {
                        Log.d("MP3RECORDER", "AGC ACTIVATED!")
                    }
                }

            }

            // Noise Suppressor
            if (this.context.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
                    .getBoolean("noise_suppression", false)
            ) {
                if (NoiseSuppressor.isAvailable()) {
                    noiseSuppressor = NoiseSuppressor.create(audioRecord!!.audioSessionId)
                    if (noiseSuppressor == null) {
                        Log.d("MP3RECORDER", "NOISE_SUPPRESSOR NOT ACTIVATED!")
                    } else {
                        Log.d("MP3RECORDER", "NOISE_SUPPRESSOR ACTIVATED!")
                    }
                }
            }


            // Echo Canceler
            if (this.context.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
                    .getBoolean("echo cancellation", false)
            ) {
                if (AcousticEchoCanceler.isAvailable()) {
                    echoCanceler = AcousticEchoCanceler.create(audioRecord!!.audioSessionId)
                    if (echoCanceler == null) {
                        Log.d("MP3RECORDER", "ECHO_CANCELLER NOT ACTIVATED!")
                    } else {
                        Log.d("MP3RECORDER", "ECHO_CANCELLER ACTIVATED!")
                    }
                }
            }
        }
    }

    /**
     * Without RECORD_AUDIO the recording stays paused.
     */
    override fun resume() {
        if (recording && paused) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                paused = false
                audioRecord!!.startRecording()
            }
        }
    }

    /**
     * Only one capture thread is started per recording, because recording turns true here and
     * start is refused until stop clears it. The thread is kept so stop can join it.
     */
    override fun start() {
        if (!recording && paused) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                audioRecord!!.startRecording()
                recording = true
                paused = false
                val recordingThread = Thread { captureLoop() }
                this.recordingThread = recordingThread
                recordingThread.start()
            }
        }
    }

    override fun getCurrentState(): Int {
        return when {
            !recording -> Recorder.STATE_NOT_RECORDING
            paused -> Recorder.STATE_PAUSED
            else -> Recorder.STATE_RECORDING
        }
    }

    /**
     * Reads PCM from [audioRecord], encodes it to constant-bitrate MP3 at [bitRate] and writes it
     * to [outputPath] until stop; while paused nothing is read. On the way out the encoder's
     * remaining frames are written and the file is closed.
     */
    fun captureLoop() {
        // jump3r's LAME port describes its PCM input as a javax.sound AudioFormat: 16-bit signed
        // little-endian, as AudioRecord delivers it. LAME takes the bitrate in kbit/s.
        val pcmFormat = javax.sound.sampled.AudioFormat(
            sampleRate.toFloat(), 16, channels, true, false
        )
        // Two channels are encoded as joint stereo.
        val channelMode = if (channels == 1) LameEncoder.CHANNEL_MODE_MONO else LameEncoder.CHANNEL_MODE_JOINT_STEREO
        // Example: a bitRate of 128000 gives 128.
        val encoder = LameEncoder(pcmFormat, bitRate / 1000, channelMode, LameEncoder.QUALITY_MIDDLE, false)
        val pcm = ByteArray(bufferSize)
        // LAME's worst case is 1.25 bytes per sample plus 7200, more than one PCM buffer holds.
        val mp3 = ByteArray(bufferSize + 7200)
        // false truncates any existing file at outputPath.
        FileOutputStream(outputPath, false).use { output ->
            try {
                while (recording) {
                    if (paused) {
                        // Polls the flag every 10 ms until resume or stop.
                        Thread.sleep(10)
                        continue
                    }
                    // Same rule as WavRecorder: below 200 MB the recording stops with 47563.
                    if (freeSpace < 200) {
                        // stop runs on this thread, so its join is skipped. After break, the
                        // remaining frames are still flushed below.
                        stop()
                        errorCallback.onError(47563, "MP3 RECORDER: No Space Available!")
                        break
                    }
                    // With no AudioRecord the loop keeps spinning until recording turns false.
                    val record = audioRecord ?: continue
                    val read = record.read(pcm, 0, bufferSize)
                    if (read <= 0) continue
                    // LAME takes whole sample frames, so an odd tail byte is dropped.
                    val frameBytes = read - read % (2 * channels)
                    // Example: for stereo, a read of 4099 bytes gives 4099 % 4 = 3, so 4096 bytes
                    // are encoded.
                    val encoded = encoder.encodeBuffer(pcm, 0, frameBytes, mp3)
                    if (encoded > 0) output.write(mp3, 0, encoded)
                    val samples = ShortArray(frameBytes / 2)
                    ByteBuffer.wrap(pcm, 0, frameBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                    // This takes the largest signed sample, so a buffer whose loudest part is
                    // negative reports a low or negative value. An empty buffer gives 0.
                    amplitude = samples.maxOrNull()?.toInt() ?: 0
                }
                // The flush runs when the loop ends through stop or through break, but not after
                // an exception.
                val flushed = encoder.encodeFinish(mp3)
                if (flushed > 0) output.write(mp3, 0, flushed)
            } catch (e: Exception) {
                e.printStackTrace()
                // stop runs on this thread, so it skips the join and still frees the AudioRecord.
                stop()
                errorCallback.onError(34785, e.toString())
            } finally {
                // Runs on every path, before use closes the file.
                encoder.close()
            }
        }
    }

}
