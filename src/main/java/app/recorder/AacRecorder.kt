/*
 * Records audio into an MPEG-4 file with AAC through MediaRecorder, and edits such files with
 * mp4parser. setup stores the settings and builds and prepares the recorder. start, pause, resume
 * and stop then move it through the states that the recording and paused flags track and
 * getCurrentState reports. getAmplitude also acts as a storage watchdog: while recording runs,
 * every 51st call checks free space and, below 200 MB, stops and reports an error. AudioMerger
 * joins two files end to end, or splices an over-recorded section into a backup file.
 */
package app.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.analytics.getFreeStorageMb
import app.media.MediaRecorderFactory
import com.coremedia.iso.boxes.Container
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack
import java.io.FileOutputStream

class AacRecorder(val errorCallback: Recorder.ErrorCallback) :
    Recorder {

    /**
     * True from start until stop, including while paused.
     */
    var recording = false
    /**
     * True only while the recorder is actually capturing. It gates the reads of maxAmplitude.
     */
    var capturing = false
    var recorder: MediaRecorder? = null
    /**
     * Starts true, so start's test of !recording && paused passes on a fresh recorder. stop sets
     * it back to true.
     */
    var paused = true
    var amplitudeCounter = 0

    var outputPath: String = ""
    /**
     * These settings hold -1 until setup stores the real values.
     */
    var audioSource = -1
    var bitRate = -1
    var sampleRate = -1
    var channels = -1
    lateinit var context: Context

    var inputFileList: MutableList<String> = mutableListOf()


    /**
     * Does nothing unless recording. capturing is cleared first, so getAmplitude stops polling
     * before the recorder is torn down.
     */
    override fun stop() {
        if (recording) {
            Log.d("AAC_RECORDER", "RECORDING_STOPPED")
            capturing = false
            // stop throws when no audio was captured yet; the recorder is freed either way.
            try {
                recorder?.stop()
            } finally {
                recorder?.release()
                recorder = null
                recording = false
                paused = true
            }
        }
    }

    /**
     * Acts only on a running recording. A second pause, or a pause before start, is ignored.
     */
    override fun pause() {
        if (recording && !paused) {
            Log.d("AAC_RECORDER", "RECORDING_PAUSED")
            capturing = false
            recorder?.pause()
            paused = true
        }
    }

    /**
     * Returns 0 when not capturing, and also when maxAmplitude throws.
     */
    override fun getAmplitude(): Int {
        var amplitude = 0
        if (capturing) {
            try {
                amplitude = recorder?.maxAmplitude ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("AAC_RECORDER", "MAX_AMP: $amplitude")
        }
        if (recorder != null && recording && !paused) {
            // The counter advances only while actively recording. When it passes 50 it resets, so
            // the storage check runs once every 51 calls.
            amplitudeCounter++
            if (amplitudeCounter > 50) {
                amplitudeCounter = 0
                if (getFreeStorageMb() < 200) {
                    //short storage
                    stop()
                    // stop has already run, so the callback sees a recorder in the not-recording
                    // state.
                    errorCallback.onError(
                        47563,
                        "AAC RECORDER: No Space Available!"
                    )
                }
            }
        }
        return amplitude
    }


    /**
     * A failure while preparing is printed, the recorder released, and the failure rethrown.
     */
    override fun setup(
        context: Context,
        audioSource: Int,
        sampleRate: Int,
        bitRate: Int,
        channels: Int,
        output: String
    ) {
        try {
            this.context = context
            this.audioSource = audioSource
            this.sampleRate = sampleRate
            this.bitRate = bitRate
            this.channels = channels
            this.outputPath = output
            // Without RECORD_AUDIO the recorder field is left as it was and nothing is thrown.
            prepareRecorder()
        } catch (e: Exception) {
            e.printStackTrace()
            recorder?.release()
            recorder = null
            throw e
        }
    }

    /**
     * capturing turns on only after resume, so amplitude is not read from a recorder that is still
     * paused.
     */
    override fun resume() {
        if (recording && paused) {
            Log.d("AAC_RECORDER", "RECORDING_RESUMED")
            recorder?.resume()
            capturing = true
            paused = false
        }
    }

    /**
     * Needs setup first, since context is lateinit. Without the permission the call does nothing
     * and the flags stay unchanged.
     */
    override fun start() {
        if (!recording && paused) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("AAC_RECORDER", "RECORDING_STARTED")
                recorder?.start()
                // MediaRecorder reports the maximum since the previous call, so this discarded
                // read resets the baseline for the first getAmplitude.
                recorder?.getMaxAmplitude()
                capturing = true
                recording = true
                paused = false
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun prepareRecorder() {
        Log.d("AAC_RECORDER", "audioSource $audioSource")
        Log.d("AAC_RECORDER", "bitRate: $bitRate")
        Log.d("AAC_RECORDER", "channels: $channels")
        Log.d("AAC_RECORDER", "output: $outputPath")

        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // On API 31 and up the recorder comes from MediaRecorderFactory with the context.
            // Older versions use the no-argument constructor.
            recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    MediaRecorderFactory.create(context)
                } else {
                    null
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    MediaRecorder()
                } else {
                    null
                }
            }
            // MediaRecorder needs this order: the source before the output format, and the format
            // before the encoder and its parameters, all before prepare.
            recorder?.let {
                it.setAudioSource(audioSource)
                it.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                it.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                it.setAudioEncodingBitRate(bitRate)
                it.setAudioSamplingRate(sampleRate)
                it.setAudioChannels(channels)
                it.setOutputFile(outputPath)
            }

            // prepare may throw. setup catches that, releases the recorder and rethrows.
            recorder?.prepare()
            // Errors reported after prepare go to RecorderErrorListener, which stops this recorder
            // and reports through errorCallback.
            recorder?.setOnErrorListener(RecorderErrorListener(this))
        }
    }

    /**
     * Stateless helpers that use no recorder fields.
     */
    object AudioMerger {
        fun mergeAudioFiles(audio1: String, audio2: String, output: String) {
            Log.d("MERGE_AUDIO_FILES", "MERGE_AUDIO_FILES")
            val movie = Movie()
            val audioTracks: MutableList<Track> = ArrayList()
            val movie1 = MovieCreator.build(audio1)
            val movie2 = MovieCreator.build(audio2)
            for (track in movie1.tracks) {
                audioTracks.add(track)
            }
            for (track in movie2.tracks) {
                audioTracks.add(track)
            }
            // Every track of both files goes into one AppendTrack, so a file with two tracks
            // contributes both one after another rather than side by side. The result is a single
            // track with audio1 followed by audio2.
            movie.addTrack(AppendTrack(*audioTracks.toTypedArray()))

            val container: Container = DefaultMp4Builder().build(movie)
            val fc = FileOutputStream(output).channel
            // Closed, with its stream, even when writing fails.
            fc.use { container.writeContainer(it) }
        }

        /**
         * The m4a over-record merge: the AAC frames of backUp before startDur, then all of temp,
         * then the frames of backUp from startDur + blendingDuration on, when that is before
         * totalDuration. Times are in ms and fall on whole AAC frames of 1024 samples, as in the
         * trim.
         */
        fun mergeOverRecordedFile(
            backUp: String,
            temp: String,
            startDur: Long,
            blendingDuration: Long,
            totalDuration: Long,
            output: String
        ) {
            val backUpTrack = MovieCreator.build(backUp).tracks[0]
            val tempTrack = MovieCreator.build(temp).tracks[0]
            val timeScale = backUpTrack.trackMetaData.timescale
            val sampleCount = backUpTrack.samples.size.toLong()
            // Worked example at timescale 44100 with startDur 2000: 2000 × 44100 / 1000 = 88200,
            // and 88200 / 1024 gives frame 86 by integer division.
            val startSample = (startDur * timeScale / 1000 / 1024).coerceIn(0L, sampleCount)
            // coerceIn would clamp a negative startDur to 0, so the sign is checked separately. An
            // offset at or past the last frame leaves nothing before the splice to keep.
            if (startDur < 0 || startSample >= sampleCount) {
                throw Exception("AAC_PROCESSOR:mergeOverRecordedFile offset:$startDur")
            }
            val parts: MutableList<Track> = ArrayList()
            // The frames of the backup from 0 until startSample. This part is skipped when the
            // splice begins at frame 0.
            if (startSample > 0) parts.add(CroppedTrack(backUpTrack, 0, startSample))
            parts.add(tempTrack)
            // Example: startDur 2000, blendingDuration 3000 and totalDuration 10000 resume at 5000
            // ms, which is frame 5000 × 44100 / 1000 / 1024 = 215. If the overwrite reaches
            // totalDuration, temp ends the file.
            if (startDur + blendingDuration < totalDuration) {
                val resumeSample = ((startDur + blendingDuration) * timeScale / 1000 / 1024).coerceAtMost(sampleCount)
                // A resume frame equal to sampleCount would give an empty tail, so none is added.
                if (resumeSample < sampleCount) parts.add(CroppedTrack(backUpTrack, resumeSample, sampleCount))
            }
            val movie = Movie()
            movie.addTrack(AppendTrack(*parts.toTypedArray()))
            // The whole container is built before writing. use closes the channel even when the
            // write fails.
            FileOutputStream(output).channel.use { DefaultMp4Builder().build(movie).writeContainer(it) }
        }
    }

    override fun getCurrentState(): Int {
        return when {
            // recording is tested first, so the stopped state wins even though paused is also true
            // then.
            !recording -> Recorder.STATE_NOT_RECORDING
            paused -> Recorder.STATE_PAUSED
            else -> Recorder.STATE_RECORDING
        }
    }
}
