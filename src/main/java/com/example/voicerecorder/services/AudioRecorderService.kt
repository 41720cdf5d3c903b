package com.example.voicerecorder.services

import android.app.Service
import android.content.Intent
import com.example.voicerecorder.models.MyRecording
import data.RecordingRepository
import handlers.FileHandlerUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.recorder.Recorder
import utils.copyFile
import utils.defaultRecordingName
import java.io.File

class AudioRecorderService : Service() {

    companion object {
        const val RECORDING_STATE_NOT_RECORDING = "not_recording"
        const val RECORDING_STATE_OVER_RECORDING = "over_recording"

        /**
         * The runnables set this to "IDLE" or "RECORDING".
         */
        var idleState: String = "IDLE"

        var recordingState: String = RECORDING_STATE_NOT_RECORDING
    }

    lateinit var handler: FileHandlerUtil
    lateinit var repository: RecordingRepository

    var bitRate: Int = 0
    var channelCount: Int = 0
    var sampleRate: Int = 0

    var backUpFile: String? = null
    var curRecording: MyRecording? = null

    var isStopping: Boolean = false

    /**
     * -1 means no over-recording position is stored.
     */
    var lastPosition: Long = -1L

    lateinit var recorder: Recorder
    lateinit var rid: String
    lateinit var tempRecPath: String
    var recordingTitle: String = "Unknown"

    private inner class ServiceStartedBroadcast(
        private val service: AudioRecorderService,
        private val intent: Intent
    ) : Runnable {
        override fun run() {
            service.sendBroadcast(intent)
            setupNotificationActions(service, service.applicationContext)
            idleState = "RECORDING"
            // Cleared on start, so a previous stop does not carry over.
            service.isStopping = false
        }
    }

    private inner class StoppedBroadcast(
        private val service: AudioRecorderService,
        private val intent: Intent
    ) : Runnable {
        override fun run() {
            service.sendBroadcast(intent)
            idleState = "IDLE"
            service.stopSelf()
        }
    }

    private class StartErrorBroadcast(
        private val e1: Exception,
        private val service: AudioRecorderService
    ) : Runnable {
        override fun run() {
            val intent = Intent("MY_SERVICE_FILTER").apply {
                putExtra("update_ui", "when_error")
                putExtra("when_error", e1.toString())
            }
            service.sendBroadcast(intent)
            idleState = "IDLE"
            // Cleared before stopping, so a later start doesn't see a stale stop flag.
            service.isStopping = false
            e1.printStackTrace()
            service.stopSelf()
        }
    }

    private inner class SavedBroadcast(
        private val service: AudioRecorderService,
        private val intent: Intent
    ) : Runnable {
        override fun run() {
            service.sendBroadcast(intent)
            idleState = "IDLE"
            service.stopSelf()
        }
    }

    private inner class AutoSaveErrorBroadcast(
        private val e1: Exception,
        private val intent: Intent,
        private val service: AudioRecorderService
    ) : Runnable {
        override fun run() {
            e1.printStackTrace()
            intent.putExtra("update_ui", "when_error")
            service.sendBroadcast(intent)
            idleState = "IDLE"
            service.stopSelf()
        }
    }

    /**
     * Stops the current recording, writes the final output file, stores it in the repository
     * and clears the saved recovery state.
     */
    private suspend fun finishAutoSave(intent: Intent) {
        try {
            // Reading an uninitialized lateinit property would throw. These checks turn that case
            // into an error broadcast.
            if (!::recorder.isInitialized) throw Exception("tempRecPath not initialized!")
            if (!::tempRecPath.isInitialized) throw Exception("tempRecPath not initialized!")
            if (!::rid.isInitialized) throw Exception("rid is null!")

            val recorderState = recorder.getCurrentState()
            val rawName = applicationContext.defaultRecordingName()
            val rawPath = buildRecordingPath(rawName, recorder)

            // When editing an existing recording, its backup file must exist. This is checked
            // before the recorder is stopped, so a missing backup ends the save without touching
            // any file.
            if (curRecording != null) {
                if (backUpFile == null) {
                    throw Exception("SAVE_AUTO: backUpFile is null!")
                }
                if (!File(backUpFile!!).exists()) {
                    throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                }
            }

            when (recorderState) {
                // recorder still active: stop it, then combine its file with the backup if there is one
                9872, 9873 -> {
                    recorder.stopRecording()
                    stopCapture()

                    if (!File(tempRecPath).exists()) {
                        throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    }

                    val inFilePath = backUpFile
                    if (inFilePath != null && File(inFilePath).exists()) {
                        // Overwriting needs over-recording mode and a stored position. A
                        // lastPosition of -1 means no position, so the backup and capture are
                        // merged instead.
                        val shouldOverwrite = recordingState == RECORDING_STATE_OVER_RECORDING && lastPosition > -1
                        if (shouldOverwrite) {
                            overWriteAudioFiles(
                                tempRecPath,
                                inFilePath,
                                rawPath,
                                lastPosition,
                                recordingTitle,
                                sampleRate.toLong(),
                                bitRate
                            )
                            // Reset so the next save appends unless a new position is stored.
                            recordingState = RECORDING_STATE_NOT_RECORDING
                            lastPosition = -1
                        } else {
                            // The backup goes first and the new capture after it. Both inputs are
                            // deleted only when the merge reports no error, so a failed merge
                            // leaves them in place.
                            val error = handler.mergeAudioFiles(
                                inFilePath,
                                tempRecPath,
                                rawPath,
                                recordingTitle,
                                bitRate,
                                sampleRate
                            )
                            if (error == null) {
                                File(tempRecPath).delete()
                                File(inFilePath).delete()
                            } else {
                                throw Exception("SAVE_AUTO: something")
                            }
                        }
                    } else {
                        // With no backup, the capture alone becomes the output.
                        val error = tempRecPath.copyFile(rawPath)
                        if (error != null) {
                            throw Exception(error.toString())
                        }
                        File(tempRecPath).delete()
                    }
                }
                // idle: the backup file holds the whole recording
                9871 -> {
                    // In this state the backup holds the whole recording, so a null or missing
                    // backup ends the save with an error.
                    backUpFile?.let { inFilePath ->
                        if (!File(inFilePath).exists()) {
                            throw Exception("SAVE_AUTO : STATE_IDLE: backup file not exist")
                        }

                        val error = inFilePath.copyFile(rawPath)
                        if (error == null) {
                            File(inFilePath).delete()
                        } else {
                            throw Exception(error.toString())
                        }
                    } ?: throw Exception("SAVE_AUTO : STATE_IDLE: backup file null")
                }
            }

            // A state matched by neither branch writes nothing, so it reaches the error below
            // unless rawPath already exists.
            if (File(rawPath).exists()) {
                // The duration comes back as text. Text that isn't a number throws here and is
                // reported through the error broadcast.
                val duration = handler.getDurationMillis(rawPath).trim().toLong()

                saveRecordingChunk(rid, duration)

                if (curRecording == null) {
                    repository.createRecording(
                        rid,
                        rawName,
                        "None",
                        rawPath,
                        "",
                        recordingTitle,
                        bitRate,
                        channelCount,
                        sampleRate
                    )?.let { error ->
                        throw Exception("SAVE_AUTO : saveRecording failed $error")
                    }
                } else {
                    // The old file is deleted before the new output is renamed to the recording's
                    // name, so the renamed file takes its place.
                    curRecording?.let { recording ->
                        File(recording.filePath).delete()

                        val newName = handler.renameRecording(rawPath, recording.name)

                        repository.setRecordingDuration(recording, newName)?.let { error ->
                            throw Exception("SAVE_AUTO : saveChangesToRecording failed $error")
                        }
                    }
                }

                // Recovery state is cleared only after the output exists and the repository write
                // succeeded. If any earlier step throws, these preferences stay set.
                applicationContext.getSharedPreferences("service_preferences", MODE_PRIVATE).edit().apply {
                    putBoolean("emergency_boolean", false)
                    putString("rec_id", null)
                    putString("ep_file_path", null)
                    putString("ep_format", null)
                    putString("ep_at", null)
                    putString("ep_br", null)
                    putString("ep_sr", null)
                    putString("backUp_file_path", null)
                    apply()
                }

                applicationContext.getSharedPreferences("MY_SHARED_PREFS", MODE_PRIVATE).edit()
                    .putString("CONTINUE_REC_SP", null).apply()

                intent.putExtra("update_ui", "when_saved_auto")

                // Each Runnable is run directly, not posted, inside a switch to the main thread.
                // The broadcast and stopSelf therefore happen there.
                withContext(Dispatchers.Main) {
                    SavedBroadcast(this@AudioRecorderService, intent).run()
                }

            } else {
                throw Exception("SAVE_AUTO : final out does not exist!")
            }
        } catch (e1: Exception) {
            // Any failure sends "when_error" on the caller's intent and stops the service.
            withContext(Dispatchers.Main) {
                AutoSaveErrorBroadcast(e1, intent, this@AudioRecorderService).run()
            }
        }
    }

}
