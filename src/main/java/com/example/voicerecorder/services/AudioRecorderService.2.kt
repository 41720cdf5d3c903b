package com.example.voicerecorder.services

import E.q_2
import entities.AmplitudeSample
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.RemoteViews
import app.analytics.copyFile
import app.analytics.defaultRecordingName
import app.recorder.Recorder
import app.recording.AudioFileManager
import com.example.voicerecorder.models.MyRecording
import data.RecordingRepository
import java.io.File
import java.util.LinkedList
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioRecorderService : Service() {

    companion object {
        /**
         * Companion state is shared by every instance of the service.
         */
        var recordingState: String = "not_recording"
        var idleState = "IDLE"
        var recordingOffset = 0L
    }

    var timerTicks = 0
    var startTime = 0L
    var isStopping = false
    var pauseTime = 0L
    lateinit var recorder: Recorder
    lateinit var repository: RecordingRepository
    lateinit var handler: AudioFileManager
    var telephonyManager: TelephonyManager? = null
    var notificationBuilder: q_2? = null
    var timer: Timer? = null
    var currentRecording: MyRecording? = null
    val amplitudeSamples = LinkedList<AmplitudeSample>()
    var isRecording = false
    var isPaused = false
    var recordingName: String? = null
    lateinit var tempRecPath: String
    var backUpFile: String? = null
    /**
     * -1 means no over-record position is set.
     */
    var lastPosition = -1L
    var notificationLayout: RemoteViews? = null
    var pausePendingIntent: PendingIntent? = null
    var resumePendingIntent: PendingIntent? = null
    var stopPendingIntent: PendingIntent? = null
    var contentPendingIntent: PendingIntent? = null
    lateinit var rid: String
    var isForegroundStarted = false
    var recordingTitle = ""
    /**
     * -1 marks a value that has not been read yet.
     */
    var channelCount = -1
    var bitRate = -1
    var durationMillis = -1
    var sampleRate = -1

    // Stops an active recording when the device shuts down
    val shutdownReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action.equals("android.intent.action.ACTION_SHUTDOWN", ignoreCase = false)) {
                Log.d("Audio_Recording_Service", "Device is Shutting Down!")
                // Both lateinit properties are checked first, because reading either one before
                // assignment throws.
                if (this@AudioRecorderService::recorder.isInitialized && this@AudioRecorderService::tempRecPath.isInitialized) {
                    val currentState = recorder.currentState
                    if (currentState == 9872 || currentState == 9873) {
                        stopRecording()
                    }
                }
            }
        }
    }

    val notificationActionReceiver = NotificationActionReceiver()

    val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            handleCallState(state)
            super.onCallStateChanged(state, phoneNumber)
        }
    }

    /**
     * TelephonyCallback exists only from API 31. Older devices use phoneStateListener instead.
     */
    private val telephonyCallback = if (Build.VERSION.SDK_INT >= 31) {
        object : TelephonyCallback(), CallStateListener {
            override fun onCallStateChanged(state: Int) {
                handleCallState(state)
            }
        }
    } else {
        null
    }

    private suspend fun saveAutoRecording(error: Int) {
        val intent = Intent("MY_SERVICE_FILTER")
        try {
            when (error) {
                47563 -> {
                    // State 9871 is paused, any other state is stopped
                    val pause = recorder.currentState == 9871
                    // A failed pause or stop is only printed. The UI is still told about the
                    // error.
                    try {
                        if (pause) {
                            pauseRecording()
                        } else {
                            stopRecording()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    intent.putExtra("update_ui", "recorder_error").also {
                        intent.putExtra("recorder_error", error)
                    }
                    // The broadcast is sent from the main thread even though this suspend function
                    // may run elsewhere.
                    withContext(Dispatchers.Main) {
                        sendBroadcast(intent)
                    }
                }
                47565 -> {
                    // Set before stopping so other code reading isStopping sees the shutdown in
                    // progress while the stop, merge and save run.
                    isStopping = true
                    // These lateinit checks run before any access so that a missing value becomes
                    // a reported error instead of UninitializedPropertyAccessException.
                    if (!::recorder.isInitialized) throw Exception("tempRecPath not initialized!")
                    if (!::tempRecPath.isInitialized) throw Exception("tempRecPath not initialized!")
                    if (!::rid.isInitialized) throw Exception("rid is null!")

                    val currentState = recorder.currentState
                    Log.d("AUDIO_RECORDING_SERVICE", "CURRENT_RECORDER_STATE: $currentState")

                    if (currentState == 9871) {
                        pauseRecording()
                    } else {
                        try {
                            stopRecording()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    val audioFileName = defaultRecordingName(applicationContext)

                    val outputFilePath = buildRecordingPath(audioFileName, recorder)

                    // A recording that is being continued must still have its backup file. Without
                    // it the earlier audio would be lost, so this fails before anything is merged
                    // or copied.
                    if (currentRecording != null) {
                        val savedStateFile = backUpFile ?: throw Exception("SAVE_AUTO: backUpFile is null!")
                        if (!File(savedStateFile).exists()) throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    }

                    if (!File(tempRecPath).exists()) throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    val file = backUpFile
                    // If a backup exists, the new audio is joined onto it. Otherwise the temp
                    // recording alone becomes the output.
                    if (file != null && File(file).exists()) {

                        // Over-record merging needs a recorded position. Resetting recordingState
                        // and lastPosition afterwards keeps a later save from repeating the
                        // over-record merge.
                        if (
                            recordingState == "over_recording"
                            && lastPosition > -1L
                        ) {
                            mergeOverRecordedData(tempRecPath, file, outputFilePath, lastPosition, recordingTitle, durationMillis.toLong(), bitRate)
                            recordingState = "not_recording"
                            lastPosition = -1L

                        } else {
                            val mergeError = handler.mergeAudioFiles(
                                file,
                                tempRecPath,
                                outputFilePath,
                                recordingTitle,
                                bitRate,
                                durationMillis
                            )
                            // Both source files are deleted only when the merge reports no error.
                            // On failure they stay on disk and the throw reaches the outer catch.
                            if (mergeError == null) {
                                File(tempRecPath).delete()
                                File(file).delete()
                            } else {
                                throw Exception("SAVE_AUTO: something")
                            }
                        }
                    } else {
                        // copyFile returns null on success and an error message otherwise.
                        val copyError = copyFile(tempRecPath, outputFilePath)
                        if (copyError == null) {
                            File(tempRecPath).delete()
                        } else {
                            throw Exception(copyError)
                        }
                    }

                    if (File(outputFilePath).exists()) {
                        val dur = handler.getDurationMillis(outputFilePath)
                        // The duration arrives as text. Trimming allows surrounding whitespace,
                        // and a non-numeric value throws into the outer catch before anything is
                        // saved.
                        val durationMs = dur.trim().toLong()

                        //save chunk
                        saveRecordingChunk(rid, durationMs)

                        val theFile = currentRecording
                        if (theFile != null) {
                            // The old file is removed before the merged output takes its name, so
                            // the rename does not collide with it.
                            val recordingFile = File(theFile.filePath)
                            recordingFile.delete()
                            val path = handler.renameRecording(outputFilePath, theFile.name)
                            val result = repository.setRecordingDuration(theFile, path)
                            if (result != null) {
                                throw Exception("SAVE_AUTO : saveChangesToRecording failed $result")
                            }
                        } else {
                            val result = repository.createRecording(
                                rid,
                                audioFileName,
                                "None",
                                outputFilePath,
                                "",
                                recordingTitle,
                                bitRate,
                                sampleRate,
                                durationMillis
                            )
                            if (result != null) {
                                throw Exception("SAVE_AUTO : saveRecording failed $result")
                            }
                        }
                        // The saved recovery state is cleared only after the recording row was
                        // written. If any step above throws, these keys remain. apply() writes
                        // asynchronously.
                        with(applicationContext.getSharedPreferences("service_preferences", MODE_PRIVATE).edit()) {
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

                        with(applicationContext.getSharedPreferences("MY_SHARED_PREFS", MODE_PRIVATE).edit()) {
                            putString("CONTINUE_REC_SP", null)
                            apply()
                        }

                        intent.putExtra("update_ui", "recorder_error").also {
                            intent.putExtra("recorder_error", error)
                        }
                        withContext(Dispatchers.Main) {
                            sendBroadcast(intent)
                        }
                    } else {
                        throw Exception("SAVE_AUTO : final out does not exist!")
                    }
                }
                // The recording is discarded: the temp file is deleted and nothing is saved.
                34785 -> {
                    if (::recorder.isInitialized) {
                        stopRecording()
                    }
                    if (::tempRecPath.isInitialized && File(tempRecPath).exists()) {
                        File(tempRecPath).delete()
                    }

                    intent.putExtra("update_ui", "recorder_error").also {
                        intent.putExtra("recorder_error", error)
                    }
                    withContext(Dispatchers.Main) {
                        sendBroadcast(intent)
                    }
                }
            }
        } catch (e: Exception) {
            intent.putExtra("update_ui", "recorder_error").also {
                intent.putExtra("recorder_error", e.message.toString())
            }
            withContext(Dispatchers.Main) {
                sendBroadcast(intent)
            }
        }
    }

}
