package app.recording

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.Log
import app.analytics.AppPaths
import app.analytics.defaultRecordingName
import app.audio.Mp3Processor
import app.recorder.AacRecorder
import app.util.AudioUtils
import app.util.FileNameUtils
import com.example.voicerecorder.models.AmplitudeModel
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AppendTrack
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.RandomAccessFile

/**
 * Handles paths, trimming, cutting and merging for mp3 ("audio/mpeg"), m4a ("audio/m4a") and wav
 * ("audio/x-wav") recordings.
 */
class AudioFileManager(val appContext: Context) {
    // -- util ---------------------------------------------------------------

    init {
        try {
            val mediaStorageDir = File(AppPaths.appDir)

            // Creates AppPaths.appDir when absent. A failure here is only printed, and
            // construction still completes.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---- file manipulation ------------------------------------------------

    fun newRecordingPath(context: Context, mimeType: String): String {
        val fileName = defaultRecordingName(context)
        // Any other mime type falls back to .mp3, as in recordingPathFor and getTempFilePath.
        val extension = when (mimeType) {
            "audio/mpeg" -> FileNameUtils.join(fileName, ".mp3")
            "audio/m4a" -> FileNameUtils.join(fileName, ".m4a")
            "audio/x-wav" -> FileNameUtils.join(fileName, ".wav")
            else -> FileNameUtils.join(fileName, ".mp3")
        }
        return FileNameUtils.join(recordingDir, extension)
    }

    fun recordingPathFor(name: String, mime: String): String {
        val extension = when (mime) {
            "audio/mpeg" -> "$name.mp3"
            "audio/m4a" -> "$name.m4a"
            "audio/x-wav" -> "$name.wav"
            else -> "$name.mp3"
        }
        return FileNameUtils.join(recordingDir, extension)
    }

    /** Directory where finished recordings are stored. */
    val recordingDir: String by lazy { AppPaths.appDir }

    /** Scratch file path in the app cache location, named after the current time. */
    fun getTempFilePath(mimeType: String): String {
        val extension = when (mimeType) {
            "audio/m4a" -> ".m4a"
            "audio/x-wav" -> ".wav"
            else -> ".mp3"
        }
        // The millisecond timestamp keeps successive scratch paths distinct. "audio/mpeg" has no
        // case of its own and takes the .mp3 default.
        // Recordings moved to the trash together are copied within one millisecond; waiting for
        // the next one keeps each copy from overwriting the one before.
        while (File(appContext.cacheDir.absolutePath + System.currentTimeMillis() + extension).exists()) Thread.sleep(1)
        return appContext.cacheDir.absolutePath + System.currentTimeMillis() + extension
    }

    /**
     * The destination is always in recordingDir, whatever directory path was in. On failure the
     * original path is returned, so comparing with path tells the caller whether the rename
     * happened.
     */
    fun renameRecording(path: String, name: String): String {
        val currentFile = File(path)
        val trimmedPath = path.trim()
        val actualExtension = "." + trimmedPath.substringAfterLast('.')
        val destinationFile = File(recordingDir, name + actualExtension)

        if (!currentFile.renameTo(destinationFile)) {
            Log.d("RENAME_RECORDING", "FAILED TO RENAME")
            return path
        } else {
            Log.d("RENAME_RECORDING", "RENAMED TO " + destinationFile)
            return destinationFile.absolutePath
        }
    }

    /**
     * Serializes an empty amplitude list to a new file in externalDocsDir, named by the current millisecond. Returns
     * its absolute path, or null if any step throws.
     */
    fun writeDefaultState(): String? {
        val defaultAmplitudes: List<AmplitudeModel> = emptyList()

        var defaultAmplitudesFilePath: String? = null
        // externalDocsDir is resolved on first use here. If it is null, File treats the timestamp
        // name as relative to the process working directory.
        try {
            // getting files path
            val filesPath = File(externalDocsDir, System.currentTimeMillis().toString())

            val outputStream = ObjectOutputStream(
                FileOutputStream(filesPath)
            )

            // Writing object to the file
            outputStream.writeObject(defaultAmplitudes)
            outputStream.close()

            // assigning file path
            defaultAmplitudesFilePath = filesPath.absolutePath

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return defaultAmplitudesFilePath
    }

    /**
     * Resolved once, on first access, by DocumentsDirProvider. A later change in storage state is
     * not picked up.
     */
    val externalDocsDir: String? by lazy(DocumentsDirProvider(this))

    // --- end of file manipulation ---

    /**
     * Trims an audio file, keeping only the part between startMs and endMs,
     * and writes it to the recording directory under the given name.
     * Returns the new file path, or an empty string for an unknown mime type.
     * */
    fun trimAudioFile(
        filePath: String,
        fileName: String,
        startMs: Long,
        endMs: Long,
        mimeType: String,
        bitRate: Long,
        sampleRate: Int,
        channels: Int
    ): String {

        var newFilePath = ""

        when (mimeType) {
            "audio/mpeg" -> {
                Log.d("FILE_HANDLER", "trimAudioFile MP3-PROCESSOR...")

                // Output File
                newFilePath = recordingDir + fileName + ".mp3"

                // trim MP3
                Log.d("MP3_PROCESSOR", "TRIMMING_MP3_FILE...")

                // Milliseconds are cut to whole seconds before scaling, and bitRate is in bits
                // per second. E.g. start 2500 ms and end 5000 ms at 128000 give 2*128000/8 = 32000
                // and 5*128000/8 = 80000, so 48000 bytes are copied.
                val START_OFFSET = ((startMs / 1000) * bitRate) / 8
                val END_OFFSET = ((endMs / 1000) * bitRate) / 8
                var NO_BYTES: Long = END_OFFSET - START_OFFSET
                val BUFFER_SIZE = 1024

                // Input File
                val file = RandomAccessFile(filePath, "r")
                val outputOS = FileOutputStream(newFilePath)
                try {
                    val buffer = ByteArray(1024)

                    // Trim audio
                    file.seek(START_OFFSET) // Seeking skipping the unwanted part

                    // Copies whole 1024-byte blocks while more than a block remains, then the rest in
                    // one read. For 48000 bytes that is 46 blocks plus 896.
                    while (NO_BYTES > BUFFER_SIZE) {
                        file.read(buffer)
                        outputOS.write(buffer)
                        NO_BYTES -= BUFFER_SIZE
                    }

                    // writing remaining bytes
                    if (NO_BYTES > 0) {
                        // NO_BYTES is at most 1024 here, so toInt cannot overflow.
                        val lastBuffer = ByteArray(NO_BYTES.toInt())
                        file.read(lastBuffer)
                        outputOS.write(lastBuffer)
                    }
                } finally {
                    file.close()
                    outputOS.close()
                }

            }
            "audio/m4a" -> {
                Log.d("FILE_HANDLER", "trimAudioFile AAC-PROCESSOR...")
                newFilePath = recordingDir + fileName + ".m4a"

                val trimMovie = Movie()
                // Get AudioTrack
                val audioTrack = MovieCreator.build(filePath).tracks[0]

                val timeScale = audioTrack.trackMetaData.timescale
                val lastSample = audioTrack.samples.size
                val sampleDuration = 1024

                // Converts ms to a sample index: ms * timeScale / 1000 gives timescale units, and
                // each sample spans 1024 of them. At timeScale 44100, 3000 ms gives 132300 / 1024
                // = 129.
                var startSample = startMs * timeScale / 1000 / sampleDuration
                var endSample = endMs * timeScale / 1000 / sampleDuration

                // samples in two seconds, the shortest range that is kept
                val minSamples = 2000 * timeScale / 1000 / sampleDuration
                // One sample more than minSamples; at 44100 that is 86 + 1 = 87.
                val minSpan = 1L + minSamples

                Log.d(
                    "AAC_PROCESSOR",
                    "START_SAMPLE : $startSample , endSample : $endSample , lastSample: $lastSample"
                )

                // too short to trim, keep a plain copy
                if (minSamples + 2L >= lastSample) {
                    // At 44100, a file of 88 samples or fewer is copied unchanged and the
                    // requested range is ignored.
                    copyFile(filePath, newFilePath)
                    return newFilePath
                }

                // A range shorter than minSpan is widened. The end moves forward when that stays
                // before lastSample; otherwise the start moves back so the range still ends at
                // endSample.
                val minEnd = startSample + minSpan
                if (endSample < minEnd) {
                    if (minEnd < lastSample) {
                        endSample = minEnd
                    } else {
                        startSample = endSample - minSpan
                    }
                }

                Log.d(
                    "AAC_PROCESSOR111",
                    "START_SAMPLE : $startSample , endSample : $endSample"
                )

                // Converts back to ms for logging only. 129 * 1024 * 1000 / 44100 = 2995 ms, which
                // shows the rounding down to whole samples.
                val startDuration = startSample * sampleDuration * 1000 / timeScale
                val endDuration = sampleDuration * endSample * 1000 / timeScale

                Log.d(
                    "AAC_PROCESSORXXX",
                    "FINAL_DURATIONS : $startDuration - $endDuration = ${endDuration - startDuration} "
                )

                trimMovie.addTrack(CroppedTrack(audioTrack, startSample, endSample))

                val container = DefaultMp4Builder().build(trimMovie)

                val trimChannel = FileOutputStream(newFilePath).channel
                container.writeContainer(trimChannel)
                trimChannel.close()
                return newFilePath
            }
            "audio/x-wav" -> {
                Log.d("FILE_HANDLER", "trimAudioFile WAV-PROCESSOR...")

                // Output File
                newFilePath = recordingDir + fileName + ".wav"

                // bits per sample
                val BIT_RATE = 16

                val NO_CHANNELS = channels

                // trimming wave file
                Log.d("FILE_HANDLER", "TRIMMING_WAVE_FILE...")

                // Bytes per second = 16 bits * sample rate * channels / 8, so 44100 Hz stereo
                // gives 176400. The product is taken in Int before widening.
                val NO_OF_BYTES_PER_SECOND =
                    (BIT_RATE * sampleRate * NO_CHANNELS).toLong() / 8 // per second
                // Offsets count from the first sample in whole seconds, so 1500 ms maps to
                // 176400.
                val START_OFFSET = ((startMs / 1000) * NO_OF_BYTES_PER_SECOND)
                val END_OFFSET = ((endMs / 1000) * NO_OF_BYTES_PER_SECOND)

                var NO_BYTES = END_OFFSET - START_OFFSET
                val BUFFER_SIZE = 1024

                // Input File
                val file = RandomAccessFile(filePath, "r")
                val outputOS = FileOutputStream(newFilePath)

                try {
                    // The samples start after the source's 44-byte header, and the output keeps room
                    // for its own header, written below.
                    outputOS.write(ByteArray(44))
                    file.seek(44 + START_OFFSET) // Seeking skipping the unwanted part

                    val buffer = ByteArray(1024)

                    // Same block copy as the mp3 branch: full 1024-byte blocks, then the remainder.
                    while (NO_BYTES > BUFFER_SIZE) {
                        file.read(buffer)
                        outputOS.write(buffer)
                        NO_BYTES -= BUFFER_SIZE
                    }

                    if (NO_BYTES > 0) {
                        val lastBuffer = ByteArray(NO_BYTES.toInt())
                        file.read(lastBuffer)
                        outputOS.write(lastBuffer)
                    }
                } finally {
                    file.close()
                    outputOS.close()
                }

                // write wav header
                AudioUtils.writeWavHeader(File(newFilePath), channels, sampleRate.toLong())

                return newFilePath
            }
        }

        return newFilePath
    }

    // --- File Merge Operations ---

    fun restoreRecording(
        mimeType: String,
        backUp: String,
        temp: String,
        startMs: Long,
        blendingDuration: Long,
        totalDuration: Long,
        outPut: String,
        sampleRate: Long,
        channels: Int
    ): String? {

        // Returns null on success and the exception text on failure. An unrecognized mimeType does
        // nothing and also returns null.
        return try {

            // Size of the backup file, passed to the mp3 and wav merges. File.length gives 0 for a
            // missing file.
            val size = File(backUp).length()

            when (mimeType) {
                "audio/mpeg" -> {
                    Mp3Processor.mergeOverRecordedFile(
                        backUp,
                        temp,
                        startMs,
                        blendingDuration,
                        outPut,
                        totalDuration,
                        size
                    )
                }
                "audio/m4a" -> {
                    AacRecorder.AudioMerger.mergeOverRecordedFile(
                        backUp,
                        temp,
                        startMs,
                        blendingDuration,
                        totalDuration,
                        outPut
                    )
                }
                "audio/x-wav" -> {
                    AudioUtils.mergeOverRecordedFile(
                        backUp,
                        temp,
                        startMs,
                        blendingDuration,
                        totalDuration,
                        outPut,
                        size,
                        sampleRate,
                        channels
                    )

                    // write wav header
                    AudioUtils.writeWavHeader(File(outPut), channels, sampleRate)
                }
            } // end of when

            null

        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }

    }

    fun mergeAudioFiles(
        file1Path: String,
        file2Path: String,
        outPut: String,
        mimeType: String,
        channels: Int,
        sampleRate: Long
    ): String? {

        // Same contract as restoreRecording: null means success or an unrecognized mimeType,
        // otherwise the exception text is returned.
        return try {
            when (mimeType) {
                "audio/mpeg" -> {
                    Mp3Processor.concatFiles(file1Path, file2Path, outPut)
                } // end of mp3

                "audio/m4a" -> {
                    AacRecorder.AudioMerger.mergeAudioFiles(file1Path, file2Path, outPut)
                } // end of aac

                "audio/x-wav" -> {
                    AudioUtils.mergeWavFiles(
                        channels,
                        sampleRate,
                        file1Path,
                        file2Path,
                        outPut
                    )
                }
            } // end of when

            null
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }

    }

    // --- END OF FILE MERGE OPERATIONS ---
    // -------------------------------------------------------------------------

        /**
         * Overwrites destination (append false) and closes both streams even if a read or write
         * throws. The destination is opened first, so a missing source still leaves it truncated
         * to empty.
         */
        fun copyFile(source: String, destination: String) {

            val fos = FileOutputStream(File(destination), false)

            fos.use { output ->
                val fis = FileInputStream(File(source))
                fis.use { input ->
                    val buffer = ByteArray(1024)
                    var length: Int = input.read(buffer)
                    while (length != -1) {
                        // Writes only the bytes read, so the last partial block adds no padding.
                        output.write(buffer, 0, length)
                        length = input.read(buffer)
                    }
                }
            }
        }

        /**
         * Removes the part between startMs and endMs from the audio file and
         * writes the remaining audio to outputPath.
         */
        fun cutAudioFile(
            filePath: String,
            outputPath: String,
            startMs: Long,
            endMs: Long,
            mimeType: String,
            bitRate: Long,
            sampleRate: Int,
            channels: Int
        ) {

            when (mimeType) {
                "audio/mpeg" -> {
                    Log.d("MP3_PROCESSOR", "CUTTING_MP3_FILE...")

                    // Same whole-second, bits-per-second rule as trimAudioFile.
                    val START_OFFSET = ((startMs / 1000) * bitRate) / 8
                    val END_OFFSET = ((endMs / 1000) * bitRate) / 8

                    val TOTAL_SIZE = File(filePath).length()

                    val file = RandomAccessFile(filePath, "r")
                    val outputOS = FileOutputStream(outputPath)
                    var NO_BYTES = 0L
                    val buffer = ByteArray(1024)

                    // writing first half of the file
                    file.seek(0)

                    // Copies 1024-byte blocks from 0 up to START_OFFSET, the last one cut short
                    // there. E.g. START_OFFSET 32000 gives 31 blocks and 256 bytes.
                    while (NO_BYTES < START_OFFSET) {
                        val length = file.read(buffer, 0, minOf(1024L, START_OFFSET - NO_BYTES).toInt())
                        outputOS.write(buffer, 0, length)
                        NO_BYTES += 1024
                    }

                    // writing next half of the file to the end
                    NO_BYTES = END_OFFSET
                    file.seek(END_OFFSET)

                    // NO_BYTES starts at END_OFFSET and only grows, so the first test always
                    // holds. The loop copies blocks until the count reaches TOTAL_SIZE, writing
                    // only the bytes read, so the last short block adds nothing.
                    while (END_OFFSET <= NO_BYTES && NO_BYTES < TOTAL_SIZE) {
                        val length = file.read(buffer)
                        outputOS.write(buffer, 0, length)
                        NO_BYTES += 1024
                    }

                    file.close()
                    outputOS.close()
                } // end of Mp3
                "audio/m4a" -> {
                    val dropMovie = Movie()
                    // Get Movie
                    val movie = MovieCreator.build(filePath)
                    // Get AudioTrack
                    val audioTrack = movie.tracks[0]

                    Log.d(
                        "AAC_PROCESSOR",
                        "CutAudioFile:- TOTAL_SAMPLES: " + audioTrack.sampleDurations.size
                    )

                    // timescale
                    val timeScale = audioTrack.trackMetaData.timescale
                    val sampleDuration = 1024

                    Log.d("AAC_PROCESSOR111", "CUT :- timescale: $timeScale")

                    // Cutting start and end position
                    val startSample = (startMs * timeScale / 1000 / sampleDuration)
                    val endSample = (endMs * timeScale / 1000 / sampleDuration)

                    // Last valid index, one below the sample count.
                    val lastSample = audioTrack.sampleDurations.size - 1

                    Log.d(
                        "AAC_PROCESSOR111",
                        "START_SAMPLE : $startSample , endSample : $endSample"
                    )

                    // Keeps the samples before startSample and those from endSample to lastSample.
                    // Both use the same ms-to-sample rule as trimAudioFile.
                    val track1 = CroppedTrack(audioTrack, 0L, startSample)
                    val track2 = CroppedTrack(audioTrack, endSample, lastSample.toLong())

                    // cutting file
                    dropMovie.addTrack(
                        AppendTrack(track1, track2)
                    )

                    val container = DefaultMp4Builder().build(dropMovie)

                    val dropFile = File(outputPath)
                    val dropChannel = FileOutputStream(dropFile).channel
                    container.writeContainer(dropChannel)
                    dropChannel.close()
                } // end of aac
                "audio/x-wav" -> {
                    Log.d("FILE_HANDLER", "CUTTING_WAVE_FILE...")

                    // Input File
                    val file = RandomAccessFile(filePath, "r")

                    // Output File
                    val outputOS = FileOutputStream(outputPath)

                    // bits per sample
                    val BIT_RATE = 16

                    val NO_CHANNELS = channels

                    file.seek(0)

                    // As in trimAudioFile, 44100 Hz stereo gives 176400 bytes per second, and
                    // offsets are whole seconds from the first sample, after the 44-byte header.
                    val NO_OF_BYTES_PER_SECOND =
                        (BIT_RATE * sampleRate * NO_CHANNELS).toLong() / 8 // per second
                    val START_OFFSET = ((startMs / 1000) * NO_OF_BYTES_PER_SECOND)
                    val END_OFFSET = ((endMs / 1000) * NO_OF_BYTES_PER_SECOND)
                    // Head and tail are copied by the same block loops as the mp3 branch.
                    var NO_BYTES = 0L
                    val buffer = ByteArray(1024)

                    val TOTAL_SIZE = File(filePath).length()

                    Log.d(
                        "WAVE_PROCESSOR",
                        "CUT_WAVE_FILE: START : $startMs , END: $endMs SAMPLE_RATE : $sampleRate , CHANNEL : $NO_CHANNELS "
                    )

                    Log.d(
                        "WAVE_PROCESSOR",
                        "CUT_WAVE_FILE: START_OFFSET : $START_OFFSET , END_OFFSET: $END_OFFSET , TOT : $TOTAL_SIZE"
                    )

                    // writing first half of the file
                    while (NO_BYTES < 44 + START_OFFSET) {
                        val length = file.read(buffer, 0, minOf(1024L, 44 + START_OFFSET - NO_BYTES).toInt())
                        outputOS.write(buffer, 0, length)
                        NO_BYTES += 1024

                        Log.d("WAVE_PROCESSOR", "CUT_WAVE_FILE: NO_BYTES : $NO_BYTES")

                    }

                    // writing next half of the file to the end
                    NO_BYTES = 44 + END_OFFSET
                    file.seek(44 + END_OFFSET)

                    while (END_OFFSET <= NO_BYTES && NO_BYTES < TOTAL_SIZE) {
                        val length = file.read(buffer)
                        outputOS.write(buffer, 0, length)
                        NO_BYTES += 1024

                        Log.d("WAVE_PROCESSOR", "CUT_WAVE_FILE: NO_BYTES : $NO_BYTES")
                    }

                    // The header below is written only after both streams are closed.
                    file.close()
                    outputOS.close()

                    // write wav header
                    AudioUtils.writeWavHeader(
                        File(outputPath),
                        channels,
                        sampleRate.toLong()
                    )

                } // end of wave
            }
        }

        /**
         * Deletes the file; returns 1 if it existed, else 0.
         * */
        fun deleteFile(path: String): Int {
            val file = File(path)

            // Returns 1 whenever the file existed, even if delete() returns false.
            return if (file.exists()) {
                file.delete()
                1
            } else {
                0
            }
        }

        /**
         * A missing file throws from the stream constructor, outside the try. A failed readObject
         * or a non-ArrayList object is printed and yields an empty list. The cast does not check
         * element types.
         */
        fun readAmplitudes(filePath: File): ArrayList<AmplitudeModel> {

            var defaultAmplitudes: ArrayList<AmplitudeModel> = ArrayList()

            // Accessing stored file
            val inputStream = ObjectInputStream(FileInputStream(filePath))

            inputStream.use {
                try {
                    // Reading stored data
                    defaultAmplitudes = inputStream.readObject() as ArrayList<AmplitudeModel>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return defaultAmplitudes
        }

        /** File size in kilobytes, or 0 if the file doesn't exist. */
        fun getFileSizeKb(path: String): Long {

            val file = File(path)
            // Integer division rounds down: 1500 bytes gives 1, and anything under 1024 gives 0.
            return if (file.exists()) {
                file.length() / 1024
            } else {
                0
            }

        }

        /**Fetches file duration in milli seconds. */
        fun getDurationMillis(recPath: String): String {

            // Returns "0" when the source can't be opened or has no duration key, since the !!
            // throws into the catch. The retriever is released either way.
            val retriever = MediaMetadataRetriever()
            var audioDuration = "0"

            try {
                retriever.setDataSource(recPath)
                audioDuration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return audioDuration
        }
}
