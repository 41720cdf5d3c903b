/*
 * Keeps recordings' audio files and their database rows in step: each operation changes files
 * through an AudioFileManager, then writes the matching recording, trash or amplitude rows through
 * the DAO. Moving to trash copies a file to a temp path, deletes the original and stores a trashed
 * row. Restoring copies it back under a free name and inserts a recording again. Cut and trim
 * operations write a new audio file, rebuild its amplitude samples with renumbered or shifted
 * times, and then insert or update a row. Several methods catch exceptions and return their text,
 * with null meaning success; a companion sorts lists in place.
 */
package data

import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import app.analytics.AppPaths
import app.dao.RecordingDao
import app.analytics.appendAudioExtension
import app.analytics.copyFile
import app.analytics.formatTimeWithTenths
import app.analytics.getFreeStorageMb
import entities.AmplitudeSample
import entities.RecordingItem
import app.recording.AudioFileManager
import app.util.FileNameUtils
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.zipoapps.premiumhelper.util.ChooserReceiver
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every method works through the two members below, so callers only need a Context to build one.
 */
class RecordingRepository(val context: Context) {
    /**
     * Creates, cuts, trims, renames, measures and deletes files; the temp and recording paths used
     * below all come from here.
     */
    val fileHelper = AudioFileManager(context)
    /**
     * Taken from the shared database instance, so every repository works on the same tables.
     */
    val recordingDao = RecorderDatabase.getInstance(context).recordingDao()

    /**
     * Moves one recording to the trash. It returns without any change if the file is missing,
     * space is short or the copy fails.
     */
    suspend fun saveRecordingCopy(recording: MyRecording){
        val sourceFile = File(recording.path)
        val destinationPath = fileHelper.getTempFilePath(recording.mimeType)
        if (!sourceFile.exists()) {
            return
        }
        // The size is counted in whole megabytes, so a 1.5 MB file counts as 1: with 1 MB free the
        // copy is skipped (1 <= 1), and with 2 MB free it goes ahead.
        if (getFreeStorageMb() <= sourceFile.length() / (1024 * 1024) ) {
            // not enough space available
            return
        }
        // A null result from copyFile is treated as success; any other value leaves the source
        // file and its rows untouched.
        val error = copyFile(recording.path, destinationPath)
        if (error == null) {
            // successfully copied
            sourceFile.delete()
            // The trashed row keeps the recording's id and metadata, points at the temp copy and
            // is stamped with the current time.
            val recordingItem = RecordingItem(
                recording.id,
                recording.name,
                recording.extension,
                destinationPath,
                recording.mimeType,
                recording.duration,
                recording.size,
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate,
                recording.state,
                System.currentTimeMillis()
            )
            // The trashed row is written before the live row is removed, so the id stays in one of
            // the two tables between the calls.
            recordingDao.insertTrashedRecording(recordingItem)
            recordingDao.deleteById(recording.id)
        }
    }
    /**
     * Batch form of saveRecordingCopy. A recording that is missing, too large for the free space
     * or fails to copy is skipped, and the loop goes on to the next one.
     */
    suspend fun cleanUpRecordings(recordings: List<MyRecording>) {
        // Copy recordings to temp directory
        val recordingsToInsert = mutableListOf<MyRecording>()
        for (recording in recordings) {

            val sourceFile = File(recording.path)
            if (!sourceFile.exists()) {
                continue
            }

            // Free space is read again for each file, because earlier copies in the same loop have
            // used some of it.
            if (getFreeStorageMb() <= sourceFile.length() / (1024 * 1024) ) {
                // not enough space available
                continue
            }

            val destinationPath = fileHelper.getTempFilePath(recording.mimeType)
            val error = copyFile(recording.path, destinationPath)

            if (error == null) {
                // successfully copied
                sourceFile.delete()
                // Only recordings whose copy succeeded are collected here, so only their live rows
                // are removed below.
                recordingsToInsert.add(recording)
                val recordingItem = RecordingItem(
                    recording.id,
                    recording.name,
                    recording.extension,
                    destinationPath,
                    recording.mimeType,
                    recording.duration,
                    recording.size,
                    recording.audioTrackCount,
                    recording.bitrate,
                    recording.samplingRate,
                    recording.state,
                    System.currentTimeMillis()
                )
                recordingDao.insertTrashedRecording(recordingItem)
            }
        }
        // The moved recordings leave the list in one batch, skipped when nothing was copied.
        if (recordingsToInsert.isNotEmpty())
            recordingDao.deleteRecordings(recordingsToInsert)
    }

    /**
     * Cuts the recording between start and end ms into a file under AppPaths.appDir and stores the
     * result as a new recording, keeping the original. Returns null on success or the exception
     * text.
     */
    suspend fun cutAudioAndSave(
        start: Long,
        end: Long,
        recording: MyRecording,
    ): String? {
        val startTimeFormatted = formatTimeWithTenths(start)
        val endTimeFormatted = formatTimeWithTenths(end)
        Log.d("RECORDER_REPOSITORY","cutAudioAndSaveChanges : Start : $start - $startTimeFormatted , end : $end - $endTimeFormatted")
        return try {
            // One timestamp serves as both the new recording's id and the owner of its copied
            // amplitude samples, which ties the two together.
            val timestamp = System.currentTimeMillis().toString()
            val newFilePath = AppPaths.appDir + appendAudioExtension(recording.name, recording.mimeType)
            // The output name comes from the recording's name with the extension that
            // appendAudioExtension picks for its mime type.
            fileHelper.cutAudioFile(
                filePath = recording.path,
                outputPath = newFilePath,
                startMs = start,
                endMs = end,
                mimeType = recording.mimeType,
                bitRate = recording.bitrate.toLong(),
                sampleRate = recording.samplingRate,
                channels = recording.audioTrackCount
            )

            // mpeg and wav amplitudes are looked up on whole seconds
            val cropStart = if (recording.mimeType == "audio/mpeg" || recording.mimeType == "audio/x-wav") {
                (start / 1000) * 1000
            } else start
            // For audio/mpeg and audio/x-wav both bounds are rounded down to whole seconds before
            // the amplitude query: a cut from 2750 to 5400 ms looks up samples with 2000 and 5000.
            // Other types use the exact values.
            val cropEnd = if (recording.mimeType == "audio/mpeg" || recording.mimeType == "audio/x-wav") {
                (end / 1000) * 1000
            } else end

            val toInsertAmplitudes = recordingDao.getAmplitudesOutsideRange(recording.id,cropStart,cropEnd)
            // Samples are renumbered from their position, not their old times: the first gets 100
            // ms, the second 200 and so on, spaced 100 ms apart.
            val amplitudes = toInsertAmplitudes.mapIndexed { index, amp ->
                AmplitudeSample(
                    100L + (index * 100),
                    amp.amplitude,
                    amp.isMarked,
                    amp.label,
                    timestamp
                )
            }

            recordingDao.insertAmplitudes(amplitudes)
            // Duration is read from the new file as text and parsed after trimming. A value that
            // is not a number throws here and ends up as the returned text.
            val newRecording = MyRecording(
                timestamp,
                recording.name,
                recording.extension,
                newFilePath,
                "",
                fileHelper.getDurationMillis(newFilePath).trim().toLong(),
                fileHelper.getFileSizeKb(newFilePath),
                recording.mimeType,
                System.currentTimeMillis(),
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate
            )
            recordingDao.insertRecording(newRecording)
            null
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Cuts the recording in place. The cut is written to a fresh path and copied onto the original
     * path, and the row keeps its id and path. Returns null on success or the exception text.
     */
    suspend fun cutAudioAndSaveCopy(
        context: Context,
        start: Long,
        end: Long,
        recording: MyRecording,
    ): String? {
        val startTimeFormatted = formatTimeWithTenths(start)
        val endTimeFormatted = formatTimeWithTenths(end)
        Log.d("RECORDER_REPOSITORY","cutAudioAndSaveChanges : Start : $start - $startTimeFormatted , end : $end - $endTimeFormatted")
        return try {

            val outputFile = fileHelper.newRecordingPath(context, recording.mimeType)
            fileHelper.cutAudioFile(
                filePath = recording.path,
                outputPath = outputFile,
                startMs = start,
                endMs = end,
                mimeType = recording.mimeType,
                bitRate = recording.bitrate.toLong(),
                sampleRate = recording.samplingRate,
                channels = recording.audioTrackCount
            )

            // The cut output is passed first and the recording's path second, so the original
            // location ends up holding the cut audio.
            fileHelper.copyFile(outputFile,recording.path)

            // Unlike cutAudioAndSave, the bounds are used exactly as given, without rounding to
            // seconds.
            val toInsertAmplitudes = recordingDao.getAmplitudesOutsideRange(recording.id,start,end)
            val amplitudes = toInsertAmplitudes.mapIndexed { index, amp ->
                AmplitudeSample(
                    100L + (index * 100),
                    amp.amplitude,
                    amp.isMarked,
                    amp.label,
                    recording.id
                )
            }

            // The kept samples must be read before this delete, because the delete removes every
            // sample of the id, the ones being kept included.
            recordingDao.deleteAmplitudes(recording.id)
            recordingDao.insertAmplitudes(amplitudes)
            // Duration and size are measured on the temporary output, so this must happen before
            // that file is deleted below.
            val newRecording = MyRecording(
                recording.id,
                recording.name,
                recording.extension,
                recording.path,
                "",
                fileHelper.getDurationMillis(outputFile).trim().toLong(),
                fileHelper.getFileSizeKb(outputFile),
                recording.mimeType,
                System.currentTimeMillis(),
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate
            )
            recordingDao.updateRecording(newRecording)
            fileHelper.deleteFile(outputFile)
            null
        } catch (e: Exception) {
            e.toString()
        }
    }

    suspend fun deleteAmplitudes(recordingId: String){
        recordingDao.deleteAmplitudes(recordingId)
    }
    /**
     * Goes through setDuration, so an unknown id changes nothing.
     */
    suspend fun updateDuration(recordingId: String,duration: Long){
        setDuration(recordingId,duration)
    }

    /**
     * Deletes the audio file, then the waveform file, then the row. An exception at any step skips
     * the later steps and its text is returned.
     */
    suspend fun deleteRecording(recording: MyRecording): String? {
        return try {
            // Delete audio file from storage
            fileHelper.deleteFile(recording.path)

            // Delete waveform
            fileHelper.deleteFile(recording.amplitudesPath)

            // Delete metadata from database
            recordingDao.deleteRecordings(listOf(recording))
            null // Success
        } catch (e: Exception) {
            e.toString()
        }
    }
    /**
     * When no row has this id, the file deletions are skipped but deleteById still runs, so the
     * call still returns null.
     */
    suspend fun deleteRecordingById(recordingId: String): String? {

        return try {

            recordingDao.getRecordingById(recordingId)?.let {
                Log.d("RECORDER_REPOSITORY", "DELETING_RECORDING")
                // Delete audio file from storage
                fileHelper.deleteFile(it.path)
                // Delete waveform
                fileHelper.deleteFile(it.amplitudesPath)
            }
            // Delete metadata from database
            recordingDao.deleteById(recordingId)
            null // Success
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Sets the duration to the DAO's maximum for the id. Nothing is written, and the result is
     * null, when the DAO returns no maximum.
     */
    suspend fun refreshDuration(recordingId: String) =
        recordingDao.getMaxDuration(recordingId)?.let { duration ->
            setDuration(recordingId,duration)
        }

    /**
     * Offers the file to other apps through a chooser and has the chosen target reported to
     * ChooserReceiver by broadcast.
     */
    fun shareAudioFile(path: String){
        val file = File(path)

        // The stream is a FileProvider content URI, so the file path itself is never put in the
        // intent.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "audio/*"
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.example.voicerecorder", file)
            )
        }
        val chooserTitle = context.getString(R.string.share)
        val resultIntent = Intent(context, ChooserReceiver::class.java)
        // On Android 12 and later a PendingIntent must state its mutability; a mutable one lets
        // the system add the chosen component to the broadcast.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else PendingIntent.FLAG_UPDATE_CURRENT

        // Request code 0 with FLAG_UPDATE_CURRENT means each share reuses and updates one
        // PendingIntent instead of creating a new one.
        val resultPendingIntent =
            PendingIntent.getBroadcast(context, 0, resultIntent, flag)

        context.startActivity(
            Intent.createChooser(
                shareIntent,
                chooserTitle,
                resultPendingIntent.intentSender
            )
        )
    }

    /**
     * Copies the given file into the shared audio collection, flagged as a ringtone only. Returns
     * the new item's URI, or null if the insert failed.
     */
    fun saveAsRingtone(fileToSave: File, model: MyRecording): Uri? {
        val sdcard = Environment.getExternalStorageDirectory()
        // The path is built only for the DATA column, which is set only below Android 10; from
        // Android 10 on MediaStore chooses where the file goes.
        val path = sdcard.path + "/" + Environment.DIRECTORY_MUSIC + "/MyCustomRingtone" + System.currentTimeMillis()

        // A recording typed audio/m4a is stored in MediaStore as audio/mp4; every other mime type
        // passes through unchanged.
        val audioFormat = if(model.mimeType=="audio/m4a"){
            "audio/mp4"
        } else {
            model.mimeType
        }
        val values = ContentValues().apply {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.DATA, path)
            }
            put(MediaStore.MediaColumns.TITLE, model.name)
            put(MediaStore.MediaColumns.SIZE, fileToSave.length())
            put(MediaStore.MediaColumns.MIME_TYPE, audioFormat)
            put(MediaStore.Audio.Media.DURATION, model.duration)
            put(MediaStore.Audio.Media.IS_RINGTONE, true)
            put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
            put(MediaStore.Audio.Media.IS_ALARM, false)
            put(MediaStore.Audio.Media.IS_MUSIC, false)
        }
        var resultUri: Uri? = null
        val contentResolver = fileHelper.appContext.contentResolver
        // From Android 10 the insert goes to the primary external volume's audio collection; older
        // versions use the external audio content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val volumeName = MediaStore.VOLUME_EXTERNAL_PRIMARY
            resultUri = contentResolver.insert(
                MediaStore.Audio.Media.getContentUri(volumeName),
                values
            )
        } else {
            val uri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            resultUri = contentResolver.insert(uri, values)
        }
        if (resultUri != null) {
            // If no stream can be opened, the row stays inserted with no bytes and its URI is
            // still returned.
            val outputStream: OutputStream? = contentResolver.openOutputStream(resultUri)
            outputStream?.use { output ->
                FileInputStream(fileToSave).use { inputStream ->
                    val buffer = ByteArray(1024)
                    var read = 0
                    // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                    while (inputStream.read(buffer).also { read = it } > 0) {
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        return resultUri
    }

    /**
     * Looks the row up by id and throws, with the text returned, if it is absent. The file is
     * renamed first and the row then gets the new name, format and path.
     */
    suspend fun renameRecording(recordingId: String, fileName: String, selectedFormat: String): String? {
        return try {
            val recording = recordingDao.getRecordingById(recordingId) ?: throw Exception("No Recording Found!")
            val newUri = fileHelper.renameRecording(recording.path, fileName)
            recording.name = fileName
            recording.extension = selectedFormat
            recording.path = newUri
            recordingDao.updateRecording(recording)
            null // Success
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Restores one trashed item to the recordings folder. It returns without change if the temp
     * file is gone, space is short or the copy fails.
     */
    suspend fun saveNewRecording(item: RecordingItem) {
        val itemPath = item.path
        val itemFile = File(itemPath)
        if (!itemFile.exists()) {
            Log.d("RECORDER_VIEW_MODEL","ITEM DOES NOT EXIST!")
            return
        }
        var name = item.name
        var path = ""
        // The first pass tries the item's own name. While the resulting path exists, FileNameUtils
        // appends the suffix (1) to the name and the check runs again, so the file never
        // overwrites an existing one.
        do {
            if (path == "") {
                path = fileHelper.recordingPathFor(name, item.mimeType)
            } else {
                name = FileNameUtils.appendSuffix(name, "(1)")
                path = fileHelper.recordingPathFor(name, item.mimeType)
            }
        } while (File(path).exists())

        // The source's size in whole megabytes, as in saveRecordingCopy.
        if (getFreeStorageMb() <= itemFile.length() / (1024 * 1024) ) {
            // not enough space available
            return
        }
        val error = copyFile(itemPath, path)
        if (error == null) {
            // successfully copied
            File(itemPath).delete()
            // The trash row goes only after a successful copy; the amplitudes stay with the id.
            recordingDao.deleteRestoredFromTrash(item.id)
            // The restored recording keeps the trashed id, so amplitude samples stored under that
            // id belong to it again.
            val recording = MyRecording(
                item.id,
                name,
                item.extension,
                path,
                "",
                item.duration,
                item.size,
                item.mimeType,
                System.currentTimeMillis(),
                item.audioTrackCount,
                item.bitrate,
                item.samplingRate,
                false,
                item.state
            )
            recordingDao.insertRecording(recording)
        }

    }

    /**
     * Restores items one by one. An item that fails its checks is skipped, but an exception from
     * one item stops the rest.
     */
    suspend fun saveRecordingList(items: ArrayList<RecordingItem>){
        items.forEach { item ->
            saveNewRecording(item)
        }
    }

    /**
     * Changes the caller's object in place, taking duration, size and path from tempFile, then
     * saves it. Returns null or the exception text.
     */
    suspend fun setRecordingDuration(recording: MyRecording,tempFile: String): String? {
        try {
            recording.duration = fileHelper.getDurationMillis(tempFile).trim().toLong()
            recording.size = fileHelper.getFileSizeKb(tempFile)
            recording.path = tempFile
            // The DAO update is moved to the IO dispatcher; the file measurements above run on the
            // caller's dispatcher.
            withContext(Dispatchers.IO) {
                recordingDao.updateRecording(recording)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return e.toString()
        }
        return null
    }

    /**
     * Stores a finished recording whose id is timeOfRecording and then marks that id done.
     * Duration and size are read from the file on disk.
     */
    suspend fun createRecording(
        timeOfRecording: String,
        fileName: String,
        fileExtension: String,
        fileAbsolutePath: String,
        amplitudesJson: String,
        audioFormat: String,
        audioTrackCount: Int,
        bitrate: Int,
        samplingRate: Int
    ): String? {
        try {
            // timeOfRecording must hold digits, since it is also parsed as a Long for the date
            // field; anything else throws and the text is returned.
            val recording = MyRecording(
                timeOfRecording,
                fileName,
                fileExtension,
                fileAbsolutePath,
                amplitudesJson,
                fileHelper.getDurationMillis(fileAbsolutePath).trim().toLong(),
                fileHelper.getFileSizeKb(fileAbsolutePath),
                audioFormat,
                timeOfRecording.trim().toLong(),
                audioTrackCount,
                bitrate,
                samplingRate,
                false,
                2312
            )
            recordingDao.insertRecording(recording)
            recordingDao.markRecordingDone(timeOfRecording)
        } catch (e: Exception) {
            e.printStackTrace()
            return e.toString()
        }
        return null
    }

    // with timestamp copies the values of another
    suspend fun duplicateRecording(recording: MyRecording, path: String, fileName: String, fileExtension: String): String? {
        // Copies the source's amplitude samples with unchanged times under a new timestamp id,
        // inserts a new row for the file at path, and marks the source id done.
        try {
            val currentTimeStamp = System.currentTimeMillis()
            val copyAmplitudes = ArrayList<AmplitudeSample>()
            copyAmplitudes.addAll(recordingDao.getAmplitudes(recording.id))
            val toInsertAmplitude = ArrayList<AmplitudeSample>()
            copyAmplitudes.forEach {
                toInsertAmplitude.add(
                    AmplitudeSample(
                        it.time,
                        it.amplitude,
                        it.isMarked,
                        it.label,
                        currentTimeStamp.toString()
                    )
                )
            }
            // This rewrites the source row with its own duration value; the new row's duration is
            // measured from the file at path below.
            setDuration(recording.id, recording.duration)
            recordingDao.insertAmplitudes(toInsertAmplitude)
            val newRecording = MyRecording(
                currentTimeStamp.toString(),
                fileName,
                fileExtension,
                path,
                "",
                fileHelper.getDurationMillis(path).trim().toLong(),
                fileHelper.getFileSizeKb(path),
                recording.mimeType,
                currentTimeStamp,
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate
            )
            recordingDao.insertRecording(newRecording)
            recordingDao.markRecordingDone(recording.id)
        } catch (e: Exception) {
            e.printStackTrace()
            return e.toString()
        }
        return null
    }

    /**
     * Trims the recording to the given range and replaces it under the same id. The trimmed file
     * is renamed to the recording's name after the original file is deleted.
     */
    suspend fun trimAudioAndSaveChanges(
        previousRangeStart: Long,
        previousRangeEnd: Long,
        recording: MyRecording,
    ): String? {
        return try {
            val outputFileName = System.currentTimeMillis().toString()
            val outputPath = fileHelper.trimAudioFile(
                recording.path,
                outputFileName,
                previousRangeStart,
                previousRangeEnd,
                recording.mimeType,
                recording.bitrate.toLong(),
                recording.samplingRate,
                recording.audioTrackCount
            )

            fileHelper.deleteFile(recording.path)

            val newUri = fileHelper.renameRecording(outputPath, recording.name)
            // Samples from previousRangeStart to previousRangeEnd, both included, are kept. They
            // are renumbered from 0 in 100 ms steps, unlike the cut methods, which start at 100.
            val toInsertAmplitudes = recordingDao.getAmplitudesBetween(recording.id,previousRangeStart,previousRangeEnd)
            val amplitudes = toInsertAmplitudes.mapIndexed { index, amp ->
                AmplitudeSample(
                    index * 100L,
                    amp.amplitude,
                    amp.isMarked,
                    amp.label,
                    amp.recordingId
                )
            }

            // Delete, then insert: the old sample set of the id is replaced by the renumbered one.
            recordingDao.deleteAmplitudes(recording.id)
            recordingDao.insertAmplitudes(amplitudes)

            // A null from writeDefaultState aborts the save with an exception, after the file and
            // samples have already changed.
            val amplitudesJson = fileHelper.writeDefaultState() ?: throw Exception("TrimAudioAndSaveChanges : Amplitudes null!")
            val newRecording = MyRecording(
                recording.id,
                recording.name,
                recording.extension,
                newUri,
                amplitudesJson,
                fileHelper.getDurationMillis(newUri).trim().toLong(),
                fileHelper.getFileSizeKb(newUri),
                recording.mimeType,
                System.currentTimeMillis(),
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate
            )
            recordingDao.updateRecording(newRecording)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
    }

    /**
     * Saves the trimmed range as a new recording with a timestamp id and leaves the original file
     * and samples as they are.
     */
    suspend fun trimAndSaveChanges(
        previousRangeStart: Long,
        previousRangeEnd: Long,
        recording: MyRecording,
    ): String? {
        return try {
            val currentTimeStamp = System.currentTimeMillis()
            val outputFileName = currentTimeStamp.toString()
            val outputPath = fileHelper.trimAudioFile(
                recording.path,
                recording.name,
                previousRangeStart,
                previousRangeEnd,
                recording.mimeType,
                recording.bitrate.toLong(),
                recording.samplingRate,
                recording.audioTrackCount
            )

            val fromSamples = ArrayList<AmplitudeSample>()
            fromSamples.addAll(recordingDao.getAmplitudesBetween(recording.id, previousRangeStart, previousRangeEnd))
            val toSamples = ArrayList<AmplitudeSample>()
            // Times shift so the first kept sample starts at zero: samples at 3000, 3100 and 3200
            // ms become 0, 100 and 200. An empty range throws here, and the exception text is
            // returned.
            var timeDifference = fromSamples[0].time
            fromSamples.forEach { sample ->
                toSamples.add(
                    AmplitudeSample(
                        sample.time - timeDifference,
                        sample.amplitude,
                        sample.isMarked,
                        sample.label,
                        outputFileName
                    )
                )
            }
            Log.d("TRIM_AND_SAC", "FIRST: ${fromSamples[0]} , LAST: ${fromSamples[fromSamples.size-1]} SIZE: ${fromSamples.size} NEW_SIZE : ${toSamples.size}")
            recordingDao.insertAmplitudes(toSamples)

            // The new row stores the JSON that writeDefaultState returns, not the samples just
            // inserted.
            val amplitudesJson = fileHelper.writeDefaultState() ?: throw Exception("Amplitudes write Error while Trimming audio to save it as Copy!")
            val newRecording = MyRecording(
                outputFileName,
                recording.name,
                recording.extension,
                outputPath,
                amplitudesJson,
                fileHelper.getDurationMillis(outputPath).trim().toLong(),
                fileHelper.getFileSizeKb(outputPath),
                recording.mimeType,
                System.currentTimeMillis(),
                recording.audioTrackCount,
                recording.bitrate,
                recording.samplingRate
            )
            recordingDao.insertRecording(newRecording)
            null
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
    }

    /** Stores [duration] as the length of the recording with id [recordingId], if it exists. */
    private suspend fun setDuration(recordingId: String, duration: Long) {
        // The whole row is read, its duration changed and the row written back, so the other
        // fields keep their stored values.
        recordingDao.getRecordingById(recordingId)?.let {
            it.duration = duration
            recordingDao.updateRecording(it)
        }
    }

    suspend fun updateUploadState(id: String, uploadState: Int) {
        recordingDao.updateRecordingState(id,uploadState)
    }

    /**
     * Loads every recording only to count them, so the cost grows with the size of the table.
     */
    suspend fun countRecordings(): Int {
        return recordingDao.getAllRecordings().size
    }

    companion object {

        /**
         * Sorts in place by sortBy 0, 1, 3 or 4 with the matching comparator; any other value
         * leaves the list unchanged. orderBy 5 keeps the comparator's order, except for sortBy 0,
         * where 5 reverses it; other orderBy values do the opposite.
         */
        fun sortRecordings(list: ArrayList<MyRecording>, sortBy: Int, orderBy: Int) {
            when (sortBy) {
                // Lists with one element or none skip the sort, and reversing them changes
                // nothing, so they come back as they were.
                0 -> if (orderBy == 5) {
                    if (list.size > 1)
                        Collections.sort(list, OldestFirstComparator())
                    Collections.reverse(list)
                } else {
                    if (list.size > 1)
                        Collections.sort(list, OldestFirstComparator())
                }
                1 -> if (orderBy == 5) {
                    if (list.size > 1)
                        Collections.sort(list, NameZToAComparator())
                } else {
                    if (list.size > 1)
                        Collections.sort(list, NameZToAComparator())
                    Collections.reverse(list)
                }
                3 -> if (orderBy == 5) {
                    if (list.size > 1)
                        Collections.sort(list, LongestFirstComparator())
                } else {
                    if (list.size > 1)
                        Collections.sort(list, LongestFirstComparator())
                    Collections.reverse(list)
                }
                4 -> if (orderBy == 5) {
                    if (list.size > 1)
                        Collections.sort(list, LargestFirstComparator())
                } else {
                    if (list.size > 1)
                        Collections.sort(list, LargestFirstComparator())
                    Collections.reverse(list)
                }
            }
        }

    }
}

/**
 * The samples a trim keeps, from [start] to [end] ms with both ends included, under the name the
 * trims use.
 */
suspend fun RecordingDao.getAmplitudesBetween(recordingId: String, start: Long, end: Long) =
    getAmplitudesInRange(recordingId, start, end)
