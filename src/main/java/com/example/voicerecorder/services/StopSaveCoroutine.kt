/*
 * Finishes a recording session inside a coroutine: it stops the recorder, combines the new take
 * with any earlier backup, copies the result to its final path and records it in the repository
 * according to the bundle's SAVE_MODE. Data flows from tempRecPath and backUpFile into one file,
 * and whichever merge runs leaves its output in backUpFile, so the copy step reads from a single
 * place. After a successful repository write it clears the stored service preferences and
 * broadcasts "when_saved" on the main thread. Any exception skips the remaining steps and sends
 * the failure broadcast instead, which also stops the service.
 */
package com.example.voicerecorder.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.analytics.logEvent
import app.recorder.Recorder
import androidx.core.content.edit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.analytics.defaultRecordingName

internal suspend fun AudioRecorderService.stopSaveCoroutine(
    parentBundle: Bundle,
    localBroadcast: Intent
) {
    try {
        // The lateinit properties have to be set before anything can be saved
        try { recorder } catch (e: UninitializedPropertyAccessException) { throw Exception("tempRecPath not initialized!") }
        try { tempRecPath } catch (e: UninitializedPropertyAccessException) { throw Exception("tempRecPath not initialized!") }
        try { rid } catch (e: UninitializedPropertyAccessException) { throw Exception("rid is null") }
        // SAVE_MODE is required; a bundle without it fails the whole save before the recorder is
        // touched.
        val userAction = parentBundle.getString("SAVE_MODE", null) ?: throw Exception("Save mode null!")

        val recorderState = recorder.currentState
        // Stop the recorder if it is still running
        if (recorderState == Recorder.STATE_PAUSED || recorderState == Recorder.STATE_RECORDING) {
            // The recorder is stopped here, before its output file is read by the merge or copy
            // below.
            recorder.stop()
            releaseRecorderState()
        }

        var tempFilePath: String? = null
        // Merge data if needed
        if (AudioRecorderService.recordingState == "over_recording" && lastPosition != -1L) {
            if (File(tempRecPath).exists() && backUpFile != null && File(backUpFile!!).exists()) {
                tempFilePath = handler.getTempFilePath(recordingTitle)

                mergeOverRecordedData(
                    recordedData = tempRecPath,
                    backUp = backUpFile!!,
                    destFile = tempFilePath, startPosition = lastPosition, mimeType = recordingTitle, maxDurationMillis = durationMillis.toLong(), bitRate = bitRate
                )

                // Reset state
                AudioRecorderService.resetRecordingState()
                // Clearing the state and the position means a later save won't over-record this
                // data again.
                lastPosition = -1L
                // Pointing backUpFile at the merged output makes the copy step below take it
                // instead of tempRecPath.
                backUpFile = tempFilePath
            }
        }

        else if (backUpFile != null && File(
                backUpFile!!)
                .exists() && File(
                tempRecPath).exists()) {
            val backUpSize = File(backUpFile!!).length()
            val tempSize = File(tempRecPath).length()
            // If either file is empty, the merge is skipped and only logged. backUpFile still
            // exists, so the copy below uses it unchanged.
            if (backUpSize <= 0 || tempSize <= 0) {
                val errorMsg = "fileSize Zero: backUpSize: $backUpSize , tempSize: $tempSize"
                Log.d("AUDIO_RECORDING_SERVICE", errorMsg)
            } else {
                tempFilePath = handler.getTempFilePath(recordingTitle)
                handler.mergeAudioFiles(
                    backUpFile!!,
                    tempRecPath,
                    tempFilePath,
                    recordingTitle,
                    bitRate,
                    durationMillis
                )


                // Both inputs are deleted once merged into tempFilePath, which becomes the new
                // backUpFile.
                File(backUpFile!!).delete()
                File(tempRecPath).delete()
                backUpFile = tempFilePath
            }
        }

        // A missing REC_NAME falls back to the generated default name.
        val recName = parentBundle.getString("REC_NAME", null) ?:
        defaultRecordingName(applicationContext)
        // "None" marks an untagged recording; each save branch compares against it before logging
        // the tag event.
        val tagName = parentBundle.getString("TAG_NAME", "None")
        // Create new filePath
        var filePath: String = AudioRecorderService.buildRecordingPath(recName, recorder)
        // Overwrite existing file while saving
        if (userAction == "SAVE_CHANGES1" && currentRecording != null) {
            // The existing recording keeps its path. The copy below writes it afresh, so the old
            // file stays until then and a save that fails before the copy leaves it in place.
            filePath = currentRecording!!.filePath
        }
        // Copy recording to the final path
        val copyError: String?
        if (backUpFile != null && File(
                    backUpFile!!).exists()) {
            // A non-null copyError is a failure message. The source is deleted only after the copy
            // succeeds, and the failure is otherwise rethrown so the catch reports it.
            copyError = app.analytics.copyFile(backUpFile!!, filePath)
            if (copyError != null) { throw Exception(copyError) }
            File(backUpFile!!).delete()
        } else {
            // With no backup to copy, the temp recording must exist or the save fails.
            if (!File(tempRecPath).exists()) { throw Exception("STOP_SAVE: tempRecFile not exist!") }
            copyError = app.analytics.copyFile(tempRecPath, filePath)
            if (copyError != null) { throw Exception(copyError) }
            File(tempRecPath).delete()
        }
        // The copied file is checked before its duration is read or the repository is updated.
        if (!File(filePath).exists()) { throw Exception("STOP_SAVE: final out does not exist!") }

        // Recording Duration
        var totalDuration = handler.getDurationMillis(filePath).trim().toLong()
        // When editing an existing recording, its stored duration is added, e.g. 5000 ms newly
        // recorded plus 12000 ms existing gives 17000. A duration of zero or less is left as it
        // is.
        if (currentRecording != null && totalDuration > 0) totalDuration += currentRecording!!.duration
        saveRecordingChunk(rid, totalDuration)

        // Save final output to database
        when (userAction) {
            "SAVE_AS_COPY1" -> {
                // With no current recording, this branch writes nothing to the repository yet
                // still reaches the success broadcast.
                currentRecording?.let {
                    Log.d("AUDIO_RECORDING_SERVICE", "SAVE_MODE_SAC")
                    val message = repository.duplicateRecording(it, filePath, recName, tagName!!)
                    if (message != null) throw Exception("STOP_SAVE: SAVE_MODE_SAC:- " + message)
                    if (tagName != "None") logEvent("recording_tagged")
                }
            }
            "SAVE_CHANGES1" -> {
                currentRecording?.let {
                    Log.d("AUDIO_RECORDING_SERVICE", "SAVE_MODE_SC")
                    // The existing row is updated against the same file path chosen above.
                    val message = repository.setRecordingDuration(it, filePath)
                    if (message != null) throw Exception("STOP_SAVE: SAVE_MODE_SC:- " + message)
                    if (tagName != "None") logEvent("recording_tagged")
                }
            }
            "SAVE_NORMALLY" -> {
                Log.d("AUDIO_RECORDING_SERVICE", "SAVE_MODE_NORMAL")
                // Only this mode creates a new row keyed by rid. A SAVE_MODE matching none of the
                // three branches skips the repository step.
                val message = repository.createRecording(
                    rid, recName, tagName!!, filePath,
                    ampsPath, recordingTitle, bitRate, channelCount, durationMillis
                )
                if (message != null) throw Exception("STOP_SAVE: SAVE_MODE_NORMAL:- " + message)
                if (tagName != "None") logEvent("recording_tagged")
            }
        }

        // Reset Shared Preferences data
        applicationContext.getSharedPreferences("service_preferences", Context.MODE_PRIVATE)
            .edit {
                // This runs only after a successful save. It clears the stored recording id,
                // format settings and backup path, so no later read finds this session's data.
                putBoolean("emergency_boolean", false)
                putString("rec_id", null)
                putString("ep_file_path", null)
                putString("ep_format", null)
                putString("ep_at", null)
                putString("ep_br", null)
                putString("ep_sr", null)
                putString("backUp_file_path", null)
            }
        // Reset Preferences
        applicationContext.getSharedPreferences(
            "MY_SHARED_PREFS", Context.MODE_PRIVATE
        ).edit {
            putString("CONTINUE_REC_SP", null)
        }
        // Notify UI: When Saved
        localBroadcast.putExtra("update_ui", "when_saved")
        // The broadcast and service stop run on the main thread, leaving the coroutine's current
        // dispatcher.
        withContext(Dispatchers.Main) {
            notifyRecordingSaved(localBroadcast, context = this@stopSaveCoroutine)
        }
    } catch (e: Exception) {
        // This catches every failure above, including the uninitialised-property checks, copy
        // errors and a duration string that is not a number. The preferences are then left as they
        // were.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            notifyRecordingFailed(localBroadcast, context = this@stopSaveCoroutine)
        }
    }
}

/** Tells the screen the save finished (the caller set update_ui), then stops the service. */
internal fun notifyRecordingSaved(intent: Intent, context: AudioRecorderService) =
    broadcastThenStop(context, intent)

/** Tells the screen the save failed ("when_error"), then stops the service. */
internal fun notifyRecordingFailed(intent: Intent, context: AudioRecorderService) =
    ErrorBroadcastWithIntent(intent, context).execute()
