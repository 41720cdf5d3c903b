/*
 * Runs voice recording as a foreground service driven by started commands. onStartCommand reads
 * the COMMAND_HEADER extra, which both the screen and the notification's buttons set; each command
 * does its work in an IO coroutine and answers with a MY_SERVICE_FILTER broadcast whose update_ui
 * value tells the screen what happened. A recording is built from takes. Each take is recorded
 * into tempRecPath, and on over-record, play or save the take is copied into backUpFile or folded
 * onto it, so the backup then holds everything so far. Over-recording starts a new take, and
 * mergeOverRecordedData splices it into the backup at lastPosition. Paths and format values are
 * written to shared preferences so resume_emergency_recording can rebuild the backup after a
 * crash; a save turns the backup into a named file and a repository row.
 */
package com.example.voicerecorder.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import app.analytics.AppPaths
import app.analytics.EventLogger
import app.analytics.appendFile
import app.analytics.copyFile
import app.analytics.defaultRecordingName
import app.analytics.getFreeStorageMb
import app.recorder.AacRecorder
import app.recorder.Mp3Recorder
import app.recorder.Recorder
import app.recorder.WavRecorder
import app.recording.AudioFileManager
import app.util.AudioUtils
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.recorder.RecorderActivity
import data.RecordingRepository
import entities.AmplitudeSample
import foreground.ForegroundStarter
import java.io.File
import java.util.LinkedList
import java.util.Timer
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import preferences.AppPreferences
import prefs.RecordingPrefs
import receivers.ReceiverRegistrar
import utils.toJson

/**
 * Holds one recording session in plain fields. The command coroutines read and write them on IO
 * threads, while the notification helpers and broadcast runnables run on the main thread. The
 * companion's recordingState, idleState and recordingOffset are shared by every instance and keep
 * their values after a service stops, for as long as the process lives.
 */
class AudioRecorderService : Service() {

    /**
     * Time in milliseconds of the last accepted command, or of the last one dropped while
     * isStopping was set. onStartCommand drops any command that arrives within 300 ms of it.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Set when a command begins long work, so that onStartCommand refuses new commands until it is
     * cleared. ServiceStartedBroadcast, StartErrorBroadcast and the error paths of over_record and
     * pr_notification clear it. A new service instance starts with it false.
     */
    var isStopping = false
    /**
     * Mark-request flag. command_mark_only and the recording branch of md_notification set it,
     * each at most once a second as gated by lastMarkTime.
     */
    var isSaving = false
    /**
     * Time of the last accepted mark.
     */
    private var lastMarkTime: Long = 0


    /**
     * Assigned from recordingTitle by START_RECORDING_NORMALLY or resume_emergency_recording.
     * START refuses to run once it is set. Many commands test ::recorder.isInitialized first,
     * because reading this lateinit property while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recorder: Recorder
    /**
     * Created in onCreate, which runs before any command. It stores durations, amplitude samples
     * and recording rows keyed by rid.
     */
    lateinit var repository: RecordingRepository
    /**
     * File helper created in onCreate. It supplies temp and final paths, merges, and durations as
     * text, which every caller trims and parses with toLong.
     */
    lateinit var handler: AudioFileManager
    private lateinit var telephonyManager: TelephonyManager
    /**
     * Built once in onCreate around remoteView. Every notification refresh calls build on it
     * again, so changes made to remoteView appear in the next posted notification.
     */
    lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * The duration ticker. startDurationTimer creates it and cancelTimer cancels it and sets it to
     * null, so null means nothing is ticking.
     */
    private var timer: Timer? = null
    /**
     * The saved recording being continued. It comes from the CONTINUE_RECORDING extra, or is
     * reloaded on emergency resume; null means a new recording. It decides whether a save creates
     * a row or updates this one, and whether a discard resets its duration or deletes amplitude
     * samples.
     */
    var currentRecording: MyRecording? = null
    private val pendingChunks = LinkedList<AmplitudeSample>()

    /** The timer task keeps the latest samples here; SHOW_AMPS sends them as pendingChunks. */
    val recentSamples: LinkedList<AmplitudeSample> get() = pendingChunks

    /** The last max amplitude the timer task read; its next tick stores it with the sample. */
    var lastMaxAmplitude: Int = 0

    /**
     * True while a call listener is registered. onCreate sets it from the pause_for_calls
     * preference, and CHANGE_PAUSE_FOR_CALLS keeps it in step with each register and unregister
     * call.
     */
    private var isCallListenerRegistered: Boolean = false
    private var isStarted: Boolean = false

    /** The amplitudes file onCreate names outputPath; the discard path deletes it under this name. */
    val ampsPath: String get() = outputPath ?: ""
    /**
     * Path of the take the recorder writes now. Each new take (over-record, start from idle,
     * emergency resume) gets a fresh temp path, and each fold deletes the old take file.
     */
    lateinit var tempRecPath: String
    /**
     * The recording gathered before the current take. It is null until the first take is copied
     * into it, or until a saved file being continued is copied into it. Folds replace it with the
     * merged file, and its path is mirrored to backUp_file_path for crash recovery.
     */
    var backUpFile: String? = null

    /**
     * Recording id that keys duration updates and amplitude deletes. For a new recording it is the
     * start time in milliseconds as text; for a continued one, that recording's id; on emergency
     * resume, the stored rec_id.
     */
    lateinit var rid: String

    /**
     * Holds the MIME type: audio/m4a, audio/mpeg or audio/x-wav. It picks the recorder class and
     * the way takes are folded. It stays empty until a start, and the start-from-idle paths refuse
     * to set up while it is empty or any of the four numbers below is still -1.
     */
    var recordingTitle : String = ""
    /**
     * Holds the microphone value from AppPreferences, passed to setup as audioSource.
     */
    private var sampleRate: Int = -1
    /**
     * Holds the settings' audioTrack value, or the stored ep_at after an emergency resume. It is
     * passed to setup as channels and to writeWavHeader as its second argument.
     */
    var bitRate: Int = -1
    /**
     * Holds the sampling rate: the continued recording's, else the settings'. It is passed to
     * setup as sampleRate and to writeWavHeader as the rate.
     */
    var durationMillis: Int = -1
    /**
     * Holds the encoder bitrate: the continued recording's bitrate, else the settings'. It is
     * passed to setup as bitRate.
     */
    var channelCount: Int = -1

    /**
     * Position in milliseconds in the backup where the current over-record take begins; -1 means
     * no over-record is pending. over_record sets it only after checking it lies within 0..backup
     * duration, and each splice puts it back to -1.
     */
    var lastPosition: Long = -1L

    /**
     * Passed to every recorder this service builds, so errors from any format's recorder reach the
     * same listener object.
     */
    val recordingReceiver = RecorderErrorListener(this)

    var timerTicks = 0
    var startTime = 0L
    var pauseTime = 0L
    var isRecording = false
    var recordingName: String? = null
    var isForegroundStarted = false
    /**
     * Recomputed in onCreate and onConfigurationChanged from the night-mode bits of uiMode. An
     * undefined night mode counts as light. It picks the notification's text colors.
     */
    var isDarkMode: Boolean = false
    /**
     * Set once in onCreate to a file named by the current time in milliseconds inside
     * handler.externalDocsDir. ampsPath exposes it, and stop_service deletes that file.
     */
    var outputPath: String? = null
    var backupFilePath: String? = null
    /**
     * The single RemoteViews the notification shows. The notify helpers change its icons and text
     * and then rebuild, so every change carries into later builds even when a post is skipped.
     */
    lateinit var remoteView: RemoteViews
    /**
     * Built in onCreate. The main intent opens RecorderActivity. The other three start this
     * service with a COMMAND_HEADER value, so a notification tap goes through onStartCommand like
     * any screen command.
     */
    lateinit var pIntentMain: PendingIntent
    lateinit var pIntentPauseResume: PendingIntent
    lateinit var pIntentMarkDiscard: PendingIntent
    lateinit var pIntentSave: PendingIntent


    /**
     * Runs on the main thread for each started intent. It either returns at once or launches a
     * coroutine and then returns, so results reach the screen only as broadcasts. START_NOT_STICKY
     * means the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // with delay
        if(isStopping){
            // A command that arrives while another is still working is dropped. lastUpdateTime
            // still moves forward, so the 300 ms window also counts from the dropped command.
            lastUpdateTime = System.currentTimeMillis()
            return START_NOT_STICKY
        }
        // Debounce. With the last accepted command at 10 000 ms, one at 10 200 ms (200 ≤ 300) is
        // dropped without moving lastUpdateTime, and one at 10 400 ms (400 > 300) is accepted. So
        // two taps 300 ms apart or closer act only once.
        if(System.currentTimeMillis() - lastUpdateTime <= 300){
            return START_NOT_STICKY
        } else {
            lastUpdateTime = System.currentTimeMillis()
        }

        // A null intent, an intent without extras, or an unknown COMMAND_HEADER value does nothing
        // and falls through to START_NOT_STICKY.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
            when (extras.getString("COMMAND_HEADER", null)) {

                "START_RECORDING_NORMALLY" -> {
                    // Null starts a new recording. A MyRecording means the new takes are joined
                    // onto that saved file.
                    currentRecording =
                        IntentCompat.getParcelableExtra(
                            intent,
                            "CONTINUE_RECORDING", MyRecording::class.java
                        ) as MyRecording?

                    // in order to prevent unwanted commands
                    isStopping = true

                    // The whole start runs on IO. Any exception, including the one thrown by the
                    // lateinit recorder when recordingTitle matches no format, reaches
                    // StartErrorBroadcast. That reports when_error and stops the service.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // One service instance records at most one session. recorder is never
                            // reset, so a second start is refused until the service is stopped and
                            // created again.
                            if (::recorder.isInitialized) {
                                throw Exception("Can't start a new one! a recording is already running...")
                            }

                            // checking all important aspects
                            val availableSpace = getFreeStorageMb()
                            Log.d("AUDIO_RECORDING_SERVICE", "Available Space :" + availableSpace)
                            // Continue checks: the saved file must exist, there must be room for
                            // it, and it must be shorter than the limit. It is then copied to a
                            // new backup, so the original file stays untouched until a save
                            // replaces it or a discard leaves it.
                            currentRecording?.let {

                                // checking if the it actually exist
                                if (File(it.filePath).exists().not()) {
                                    throw Exception("cr file path does not exist")
                                }

                                // checking if there is available space left on the system
                                if (availableSpace <= (it.size / 1024)) {
                                    throw Exception("AUDIO RECORDING SERVICE: Not Enough Space!")
                                }

                                // checking duration, in case the selected file to continue is longer
                                // than 10 hr duration
                                val duration =
                                    repository.fileHelper.getDurationMillis(it.filePath).trim().toLong()
                                if(duration >= 36000000L){
                                    throw Exception(getString(R.string.enough_recording_reached))
                                }
                                // The backup takes the saved file's own format, which
                                // recordingTitle also takes below, so later folds join files of
                                // one format.
                                backUpFile = handler.getTempFilePath(it.format)

                                // copying raw audio file into this extra temp backup for future merging purposes
                                val copyingError = it.filePath.copyFile(
                                    newFilePath = backUpFile!!
                                )

                                // perform errHandling logic
                                if (copyingError != null) {
                                    throw Exception("AUDIO_RECORDING_SERVICE: START_NORMAL:- $copyingError")
                                }
                                // For WAV, the copy's header is written again from the saved
                                // recording's audioTrack and samplingRate. That is the same pair
                                // the folds later pass as bitRate and durationMillis.
                                if(it.format == "audio/x-wav"){
                                    AudioUtils.writeWavHeader(File(backUpFile!!), it.audioTrack, it.samplingRate.toLong())
                                }
                            }

                            // checking space for recording
                            if(availableSpace < 200L){
                                // Every start needs at least 200 as reported by getFreeStorageMb,
                                // whether new or continued; resume_emergency_recording uses the
                                // same floor.
                                throw Exception("AUDIO RECORDING SERVICE: Not Enough Space1!")
                            }

                            // getting preferences
                            val defaultModal = AppPreferences(applicationContext).getSettings()

                            // A continued recording keeps its own bitrate, sampling rate and
                            // format so that its takes match the saved file. The microphone and
                            // audioTrack values come from the current settings in both cases.
                            sampleRate = defaultModal.microphone
                            bitRate = defaultModal.audioTrack
                            channelCount = currentRecording?.bitrate ?: defaultModal.encoderBitrate
                            durationMillis = currentRecording?.samplingRate ?: defaultModal.samplingRate
                            recordingTitle = currentRecording?.format ?: defaultModal.mimeType

                            // Take path for the chosen format. For a continued recording, the
                            // backup copied above already exists at a different temp path.
                            tempRecPath = handler.getTempFilePath(recordingTitle)

                            // Only these three MIME types build a recorder. Any other value leaves
                            // recorder unset, so the setup call below throws and the start fails
                            // through the catch.
                            when (recordingTitle) {
                                "audio/m4a" -> {
                                    recorder = AacRecorder(recordingReceiver)
                                }
                                "audio/mpeg" -> {
                                    recorder = Mp3Recorder(recordingReceiver)
                                }
                                "audio/x-wav" -> {
                                    recorder = WavRecorder(recordingReceiver)
                                }
                            }

                            // checking the permission
                            if (ContextCompat.checkSelfPermission(
                                    applicationContext, Manifest.permission.RECORD_AUDIO
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                throw Exception("Record Permission not granted in service!")
                            }

                            // initial setup
                            recorder.setup(
                                applicationContext,
                                audioSource = sampleRate,
                                sampleRate = durationMillis,
                                bitRate = channelCount,
                                channels = bitRate,
                                output = tempRecPath
                            )

                            val recordingStartedIntent = Intent("MY_SERVICE_FILTER")
                            // checking if recordings item is initialized
                            if(currentRecording == null) {
                                // A new recording's id is the start time in milliseconds as text.
                                rid = System.currentTimeMillis().toString()
                                // simple_recording marks a plain take. Only over_record sets
                                // over_recording, which the pause and save paths test before
                                // splicing.
                                recordingState = "simple_recording"
                                // The ticker starts right after the recorder. For a new recording
                                // backUpFile is null, so startDurationTimer counts from 0.
                                recorder.start()
                                startDurationTimer()
                                recorder.getAmplitude()
                                recordingStartedIntent.putExtra(
                                    "update_ui", "when_started"
                                )

                                // The broadcast and the notification wiring run on Main.
                                // ServiceStartedBroadcast also sets idleState to RECORDING, which
                                // lets an answered call pause the recording, and it clears
                                // isStopping.
                                withContext(Dispatchers.Main) {
                                    ServiceStartedBroadcast(this@AudioRecorderService, recordingStartedIntent).run()
                                }

                            } else {
                                // For a continued recording the recorder is set up but not started
                                // here. The idle-state paths of pr_notification and
                                // pause_resume_notification111 call start when recordingMode is
                                // CONTINUE_RECORDING.
                                rid = currentRecording!!.id

                                // CONTINUE_REC_SP records which saved recording this session
                                // continues. resume_emergency_recording compares it with the
                                // stored rec_id to reload currentRecording, and saves and discards
                                // set it back to null.
                                val sharedPreferences = applicationContext.getSharedPreferences(
                                    "MY_SHARED_PREFS", MODE_PRIVATE
                                )
                                val editor = sharedPreferences.edit()
                                editor.putString("CONTINUE_REC_SP", currentRecording!!.id)
                                editor.apply()

                                val recId = currentRecording!!.id
                                // getLastAmplitude finds the newest stored sample, and its time
                                // becomes the position the new takes continue from. A recording
                                // without samples cannot be continued, and the start fails.
                                val lastAmpRecord = repository.getLastAmplitude(recId)
                                if (lastAmpRecord == null) {
                                    throw Exception("lastAmpRecord is null!")
                                } else {
                                    // recordingOffset takes the last sample's time. So any
                                    // continued recording whose last sample is at 2500 or later
                                    // already passes the save floor.
                                    recordingOffset = lastAmpRecord.time

                                    recordingStartedIntent.putExtra(
                                        "update_ui", "when_started_cr"
                                    )

                                    withContext(Dispatchers.Main) {
                                        ContinueRecordingNotification(this@AudioRecorderService, recordingStartedIntent).run()
                                    }
                                }
                            }

                            // storing the recording details so that it can be resumed after a crash
                            RecordingPrefs.saveEmergencyRecording(
                                applicationContext, rid, tempRecPath, recordingTitle,
                                bitRate.toString(), channelCount.toString(),
                                durationMillis.toString(), backUpFile
                            )
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main){
                                StartErrorBroadcast(e, this@AudioRecorderService).run()
                            }

                        }
                    }

                }

                "stop_this_serviceX" -> {
                    // Stops the service without touching the recorder, files or preferences.
                    // onDestroy then unregisters the call listener and the shutdown receiver.
                    try {
                        stopSelf()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "auto_save" -> {
                    // The same floor as STOP_RECORDING_AND_SAVE, checked before the loading dialog
                    // is shown, so a too-short recording gets no broadcast at all. For example,
                    // 2400 is refused and 2500 goes ahead.
                    if(recordingOffset < 2500){
                        return START_NOT_STICKY
                    }
                    // This intent object is reused. It carries show_loading_dialog now; later it
                    // is handed to finishAutoSave or refilled with the final update_ui value and
                    // extras.
                    val savingStartedIntent = Intent("MY_SERVICE_FILTER")
                    savingStartedIntent.putExtra(
                        "update_ui", "show_loading_dialog"
                    )
                    sendBroadcast(savingStartedIntent)
                    isStopping = true
                    CoroutineScope(Dispatchers.IO).launch {

                        // checking if the recorder is running
                        val mergeError = try {

                            // is the recorder running
                            if (recorder.currentState == Recorder.STATE_RECORDING) {

                                // stopping the recorder
                                stopRecorder()

                                // if backup file is there perform third case
                                if (backUpFile == null) {

                                    // copying paused data into the new file
                                    backUpFile = handler.getTempFilePath(recordingTitle)
                                    // First fold: with no backup yet, the take is copied to a new
                                    // temp backup and then deleted. For WAV, the copy's header is
                                    // rewritten before the copy result is checked.
                                    val newRecording = tempRecPath.copyFile(
                                        newFilePath = backUpFile!!
                                    )
                                    if(recordingTitle == "audio/x-wav"){
                                        AudioUtils.writeWavHeader(File(backUpFile!!), bitRate, durationMillis.toLong())
                                    }

                                    // if error found
                                    if (newRecording != null) {
                                        throw Exception(newRecording)
                                    }

                                    // deleting the previous file
                                    File(tempRecPath).delete()


                                } else {

                                    // checking the backUpFile is Created
                                    if(File(backUpFile!!).exists().not()){
                                        // Later folds need the backup on disk. MP3 data is
                                        // appended onto the backup. WAV data is appended and the
                                        // header rewritten. M4A is merged into a new file, which
                                        // replaces the backup.
                                        throw Exception("backup file missing!")
                                    }
                                    when(recordingTitle){
                                        "audio/mpeg" -> {
                                            // appending the recording
                                            val appendError: String? =
                                                tempRecPath.appendFile(appendingPath = backUpFile!!)
                                            // The take file is deleted only after a successful
                                            // append. On an error it stays where it is.
                                            if (appendError == null) {

                                                // deleting the appendedPath
                                                File(tempRecPath).delete()

                                            } else {
                                                throw Exception("something went wrong : " + appendError.toString())
                                            }
                                        }
                                        "audio/x-wav" -> {
                                            // appending the recording
                                            val appendError: String? =
                                                tempRecPath.appendFile(appendingPath = backUpFile!!)
                                            AudioUtils.writeWavHeader(File(backUpFile!!), bitRate, durationMillis.toLong())
                                            if (appendError == null) {
                                                // deleting the appendedPath
                                                File(tempRecPath).delete()
                                            } else {
                                                throw Exception(appendError.toString())
                                            }

                                        }
                                        "audio/m4a" -> {
                                            // M4A takes go through AudioMerger into a new
                                            // recording path rather than appendFile. Both inputs
                                            // are deleted, and backUpFile points at the merged
                                            // file.
                                            val mergedPath =
                                                handler.newRecordingPath(applicationContext, recordingTitle)
                                            AacRecorder.AudioMerger.mergeAudioFiles(backUpFile!!, tempRecPath, mergedPath)
                                            File(tempRecPath).delete()
                                            File(backUpFile!!).delete()
                                            backUpFile = mergedPath
                                        }
                                    }

                                }

                                // Recovery keys after a fold. backUp_file_path points at the grown
                                // backup, and ep_file_path is cleared because the take file is
                                // gone, so recovery from here uses the backup alone.
                                val backupPathEditor = applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                ).edit()
                                backupPathEditor.putString("backUp_file_path", backUpFile)
                                backupPathEditor.apply()

                                val editor = applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                ).edit()
                                editor.putString("ep_file_path", null)
                                editor.apply()

                            }

                            // null means the fold succeeded or there was nothing to fold because
                            // the recorder was not recording. Both cases go on to finishAutoSave.
                            null
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failure becomes its message text instead of propagating, so the
                            // code below can still report it.
                            e.toString()
                        }

                        // The fold leaves the whole recording in the backup; the full auto-save names it, stores its
                        // row and answers when_saved_auto.
                        if (mergeError == null) return@launch finishAutoSave(savingStartedIntent)

                        // Reached only when the fold failed. The backup's duration is read and
                        // stored for rid, and the screen gets when_saved_and_stopped with the id,
                        // that duration and the error text.
                        val updatedDuration =
                            handler.getDurationMillis(backUpFile!!).trim().toLong()

                        repository.updateDuration(
                            rid, updatedDuration
                        )
                        delay(500)

                        withContext(Dispatchers.Main) {

                            savingStartedIntent.putExtra("update_ui", "when_saved_and_stopped")

                            // sending unique saving intent
                            savingStartedIntent.putExtra(
                                "saved_recording", rid
                            )
                            savingStartedIntent.putExtra(
                                "saved_duration", updatedDuration
                            )

                            // sending merge failed information in order to handle errors
                            if (mergeError != null) {
                                savingStartedIntent.putExtra(
                                    "merge_error", mergeError
                                )
                            }
                            sendBroadcast(savingStartedIntent)
                        }
                    }

                }

                // when the pause start button is clicked
                "pause_only" -> {

                    // Pause from the screen. During an over-record take this is not a plain pause:
                    // the take is stopped and spliced into the backup, so the session continues
                    // from a new backup with no take open.
                    CoroutineScope(Dispatchers.IO).launch {

                        val recordingPauseStartedIntent =
                            Intent("MY_SERVICE_FILTER")
                        try {
                            if(!::recorder.isInitialized) {
                                throw Exception("PAUSE_ONLY: recorder not initialized")
                            } else {
                                // An over-record is pending only when both hold: recordingState is
                                // over_recording and lastPosition is not -1. Either alone leads to
                                // the plain pause below.
                                if ((recordingState == "over_recording" && lastPosition != -1L)) {
                                    isStopping = true

                                    // The recorder is stopped, whether paused or recording, and
                                    // the ticker is cancelled before any take file is read.
                                    val currentState = recorder.currentState
                                    if(currentState == Recorder.STATE_PAUSED || currentState == Recorder.STATE_RECORDING) {
                                        recorder.stop()
                                        cancelTimer()
                                    }
                                    delay(1000)

                                    // merging the over-recorded data into the backup file
                                    if (backUpFile == null) {
                                        throw Exception("COMMAND_PAUSE_ONLY: backUpRecFile is null!")
                                    }
                                    if (File(backUpFile!!).exists().not()) {
                                        throw Exception("COMMAND_PAUSE_ONLY: backUpRecFile does not exist!")
                                    }
                                    val mergedFilePath = handler.getTempFilePath(recordingTitle)
                                    val totalDuration =
                                        handler.getDurationMillis(backUpFile!!).trim().toLong()
                                    // Checks before the splice: the backup must exist,
                                    // lastPosition must lie within 0..backup duration, and the
                                    // take must exist. For example, a 60 000 ms backup accepts a
                                    // start at 60 000 but not at 60 001.
                                    if (lastPosition <= -1L || lastPosition > totalDuration) {
                                        throw Exception("mergeOverRecordedDataToBackupFile : start position exceeds total duration!")
                                    }
                                    if (File(tempRecPath).exists().not()) {
                                        throw Exception("tempREcPath does not exist!")
                                    }
                                    val recordedDuration =
                                        handler.getDurationMillis(tempRecPath).trim().toLong()

                                    // The splice runs on Default. Its exception is turned into
                                    // text, then thrown again with context, so the catch below
                                    // handles it like the other failures.
                                    val mergeError: String? = withContext(Dispatchers.Default) {
                                        try {
                                            mergeOverRecordedData(
                                                recordedData = tempRecPath,
                                                backUp = backUpFile!!,
                                                destFile = mergedFilePath,
                                                startPosition = lastPosition,
                                                mimeType = recordingTitle,
                                                maxDurationMillis = durationMillis.toLong(),
                                                bitRate = bitRate
                                            )
                                            null
                                        } catch (e: Exception) {
                                            e.toString()
                                        }
                                    }
                                    if (mergeError != null) {
                                        throw Exception("AUDIO_RECORDING_SERVICE: mergeOverRecordedData :- $mergeError")
                                    }

                                    // The new length is read from the merged file and stored for
                                    // rid before the old paths are dropped.
                                    val updatedDuration =
                                        handler.getDurationMillis(mergedFilePath).trim().toLong()
                                    updateRecordingDuration(rid, updatedDuration)

                                    File(backUpFile!!).delete()
                                    File(tempRecPath).delete()
                                    // The merged file becomes the backup. Setting lastPosition to
                                    // -1 and recordingState to hovering ends the over-record, so
                                    // the next pause is a plain one.
                                    backUpFile = mergedFilePath
                                    lastPosition = -1L
                                    // Multiplying by 100 and then dividing by 100 gives back the
                                    // same value; for example, 61 234 stays 61 234. The
                                    // pr_notification path rounds down to 61 200 instead.
                                    recordingOffset = updatedDuration * 100 / 100
                                    recordingState = "hovering"
                                    recordingPauseStartedIntent.putExtra("update_ui", "when_paused")
                                    recordingPauseStartedIntent.putExtra("OUT_DURATION", updatedDuration)

                                    // Same recovery-key update as after a fold: the take path is
                                    // cleared and the backup path points at the merged file.
                                    applicationContext.getSharedPreferences(
                                        "service_preferences", MODE_PRIVATE
                                    ).edit().putString("ep_file_path", null).apply()
                                    applicationContext.getSharedPreferences(
                                        "service_preferences", MODE_PRIVATE
                                    ).edit().putString("backUp_file_path", backUpFile).apply()

                                    withContext(Dispatchers.Main) {
                                        PauseWithIntent(this@AudioRecorderService, recordingPauseStartedIntent).execute()
                                    }
                                } else {
                                    // pausing only if the recorder is currently recording
                                    if (recorder.currentState == Recorder.STATE_RECORDING) {
                                        // Plain pause: only a recorder that is recording is
                                        // paused. In any other state nothing happens and nothing
                                        // is broadcast.
                                        recorder.pause()
                                        cancelTimer()
                                        recordingState = "hovering"
                                        recordingPauseStartedIntent.putExtra(
                                            "update_ui", "when_paused"
                                        )
                                        withContext(Dispatchers.Main) {
                                            PauseWithIntent(this@AudioRecorderService, recordingPauseStartedIntent).execute()
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // On any failure the recorder is stopped and the ticker cancelled. The
                            // intent built so far is then broadcast on Main.
                            e.printStackTrace()
                            try {
                                recorder.stop()
                                cancelTimer()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            withContext(Dispatchers.Main) {
                                sendBroadcast(recordingPauseStartedIntent)
                            }
                        }

                    }
                }


                "get_rec_file_to_play" -> {
                    // Makes the backup hold the whole recording so the screen can play it. An open
                    // take is stopped and folded in the same way as in auto_save; otherwise the
                    // backup must already exist. The duration is then stored and
                    // when_rec_file_ready is sent.
                    CoroutineScope(Dispatchers.IO).launch {

                        val recordingFilePathIntent = Intent("MY_SERVICE_FILTER")
                        isStopping = true

                        try {
                            // With no recorder or no take path there is nothing to fold, and the
                            // coroutine ends without a broadcast.
                            if (!::recorder.isInitialized || !::tempRecPath.isInitialized) {
                                return@launch
                            }
                            val currentState = recorder.currentState
                            if (currentState == Recorder.STATE_RECORDING || currentState == Recorder.STATE_PAUSED) {

                                // stopping the recorder
                                stopRecorder()

                                // checking if TEMP_FILE EXIST
                                if(File(tempRecPath).exists().not()){
                                    throw Exception("temp file unavailable!")
                                }
                                // Same fold as auto_save. The first take is copied into a new
                                // backup; later takes are appended or merged according to their
                                // format.
                                if(backUpFile == null) {
                                    backUpFile = handler.getTempFilePath(recordingTitle)


                                    val newRecording = tempRecPath.copyFile(
                                        newFilePath = backUpFile!!
                                    )
                                    if(recordingTitle == "audio/x-wav"){
                                        AudioUtils.writeWavHeader(File(backUpFile!!), bitRate, durationMillis.toLong())
                                    }


                                    if (newRecording != null) {
                                        throw Exception(newRecording)
                                    }
                                    File(tempRecPath).delete()
                                } else {
                                    // checking that backup File Exist
                                    if(File(backUpFile!!).exists().not()){
                                        throw Exception("backup file missing!")
                                    }
                                    when(recordingTitle){
                                        "audio/m4a" -> {
                                            val filePath = handler.newRecordingPath(
                                                applicationContext, "audio/m4a"
                                            )

                                            AacRecorder.AudioMerger.mergeAudioFiles(
                                                backUpFile!!, tempRecPath, filePath
                                            )

                                            File(tempRecPath).delete()
                                            File(backUpFile!!).delete()
                                            backUpFile = filePath
                                        }
                                        "audio/mpeg" -> {
                                            val error =
                                                tempRecPath.appendFile(backUpFile!!)

                                            if (error == null) {
                                                File(tempRecPath).delete()
                                            } else {
                                                throw Exception(error.toString())
                                            }
                                        }
                                        "audio/x-wav" -> {
                                            val error =
                                                tempRecPath.appendFile(backUpFile!!)
                                            AudioUtils.writeWavHeader(File(backUpFile!!), bitRate, durationMillis.toLong())
                                            if (error == null) {
                                                File(tempRecPath).delete()
                                            } else {
                                                throw Exception(error.toString())
                                            }
                                        }
                                    }
                                }

                                // saving file path to the save preferences, and performing first case
                                applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                )
                                    .edit()
                                    .putString("backUp_file_path", backUpFile).apply()

                                // The take file was deleted by the fold, so the crash-recovery key
                                // for it is cleared, while backUp_file_path names the backup.
                                applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                )
                                    .edit()
                                    .putString("ep_file_path", null).apply()

                            } else {
                                // Idle or any other state: there is nothing to fold, so the
                                // existing backup is what gets played. It must be set and on disk.
                                if (backUpFile == null) {
                                    throw Exception("backup file null")
                                }
                                if (File(backUpFile!!).exists().not()) {
                                    throw Exception("backup file does not exist")
                                }
                            }

                            val updatedDuration =
                                handler.getDurationMillis(backUpFile!!).trim().toLong()

                            repository.updateDuration(
                                rid, updatedDuration
                            )

                            // The long extra stored under the command's own key is sent back as
                            // rec_file_path, or 0 when it is missing. The reply does not carry the
                            // backup's path.
                            val filePath = extras.getLong("get_rec_file_to_play", 0L)

                            withContext(Dispatchers.Main) {

                                recordingFilePathIntent.putExtra(
                                    "update_ui", "when_rec_file_ready"
                                )
                                recordingFilePathIntent.putExtra(
                                    "rec_file_path", filePath
                                )
                                sendBroadcast(recordingFilePathIntent)
                            }
                        } catch (e: Exception) {
                            // On failure the intent goes out without update_ui or other extras.
                            e.printStackTrace()

                            withContext(Dispatchers.Main) {
                                sendBroadcast(recordingFilePathIntent)
                            }
                        }

                    }
                }

                "command_mark_only" -> {

                    // marking only while the recorder is recording
                    if (recorder.currentState == Recorder.STATE_RECORDING && System.currentTimeMillis() - lastMarkTime > 1000) {
                        // Marks are taken only while recording and at most once per second.
                        // lastMarkTime holds the time of the last accepted mark.
                        lastMarkTime = System.currentTimeMillis()
                        isSaving = true
                    }
                }

                "md_notification" -> {
                    // The notification's mark/discard button. It runs one IO coroutine whose
                    // action depends on the recorder state. Any exception sends error_discarding
                    // instead of update_ui.
                    Log.d("Audio_recording_service", "Command_mark_Discard")
                    CoroutineScope(Dispatchers.IO).launch {

                        try {
                            if (!::recorder.isInitialized) {
                                throw Exception("Nothing is being recorded currently!")
                            }
                            when (recorder.currentState) {
                                // idle: only the files and the stored details are discarded
                                Recorder.STATE_NOT_RECORDING -> {
                                    // Idle discard. It deletes the take, the backup and any files
                                    // the stored recovery map still names, clears that map and
                                    // hands off to broadcastAndStopIdle. Unlike the paused branch
                                    // it changes no repository data and leaves CONTINUE_REC_SP as
                                    // it is.
                                    if (File(tempRecPath).exists()) {
                                        File(tempRecPath).delete()
                                    }

                                    backUpFile?.let {
                                        if(File(it).exists()){
                                            File(it).delete()
                                        }
                                    }

                                    RecordingPrefs.getEmergencyRecording(applicationContext)?.let {
                                        val epPath = it["ep_file_path"] as String?
                                        val backUpPath = it["backUp_file_path"] as String?

                                        if(epPath != null && File(epPath).exists()){
                                            File(epPath).delete()
                                        }

                                        if(backUpPath != null && File(backUpPath).exists()){
                                            File(backUpPath).delete()
                                        }
                                    }
                                    RecordingPrefs.clearEmergencyRecording(applicationContext)

                                    val discardingIntent = Intent("MY_SERVICE_FILTER")
                                    discardingIntent.putExtra("update_ui", "when_discarded")
                                    withContext(Dispatchers.Main) {
                                        broadcastAndStopIdle(this@AudioRecorderService, discardingIntent)
                                    }
                                    return@launch
                                }
                                // paused: the recording is stopped and discarded
                                Recorder.STATE_PAUSED -> {
                                    isStopping = true

                                    // The stop must succeed before any file is deleted. A failure
                                    // throws and keeps every file.
                                    if (stopRecorder() != null) {
                                        throw Exception("Error while stopping!")
                                    }
                                    File(tempRecPath).delete()

                                    backUpFile?.let {
                                        if(File(it).exists()){
                                            File(it).delete()
                                        }
                                    }

                                    // A continued recording gets its stored duration set back to
                                    // the saved value, dropping what the discarded takes added.
                                    // For a new recording, its amplitude samples are deleted
                                    // instead.
                                    if (::rid.isInitialized) {
                                        if(currentRecording != null && currentRecording!!.id == rid){
                                            repository.updateDuration(rid, currentRecording!!.duration)
                                        } else {
                                            repository.deleteAmplitudes(rid)
                                        }
                                    }
                                }
                                // recording: only a mark is requested
                                Recorder.STATE_RECORDING -> {
                                    if ((System.currentTimeMillis() - lastMarkTime) > 1000) {
                                        lastMarkTime = System.currentTimeMillis()
                                        isSaving = true
                                    }
                                    return@launch
                                }
                                else -> {
                                    return@launch
                                }
                            }

                            // Shared tail of the paused branch. It forgets the continued
                            // recording, deletes the recovery files, clears CONTINUE_REC_SP and
                            // the recovery state, and then reports when_discarded.
                            currentRecording = null

                            RecordingPrefs.getEmergencyRecording(applicationContext)?.let {
                                val epPath = it["ep_file_path"] as String?
                                val backUpPath = it["backUp_file_path"] as String?

                                if(epPath != null && File(epPath).exists()){
                                    File(epPath).delete()
                                }

                                if(backUpPath != null && File(backUpPath).exists()){
                                    File(backUpPath).delete()
                                }
                            }

                            applicationContext.getSharedPreferences(
                                "MY_SHARED_PREFS", MODE_PRIVATE
                            ).edit().putString("CONTINUE_REC_SP", null).apply()

                            RecordingPrefs.clearEmergencyRecording(applicationContext)

                            val discardingIntent = Intent("MY_SERVICE_FILTER")
                            discardingIntent.putExtra("update_ui", "when_discarded")
                            withContext(Dispatchers.Main) {
                                broadcastThenStopAgain(this@AudioRecorderService, discardingIntent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            withContext(Dispatchers.Main) {
                                val errorIntent = Intent("MY_SERVICE_FILTER")
                                errorIntent.putExtra("error_discarding", "error_discarding")
                                sendBroadcast(errorIntent)
                            }
                        }

                    }
                }

                "stop_service" -> {

                    // Discard from the screen, in any state. With no recorder the service just
                    // stops. Otherwise the recorder is stopped and everything is discarded as in
                    // md_notification's paused branch, plus the ampsPath file.
                    Log.d("Audio_recording_service", "Command_Discard")
                    // discard the pre ongoing recordings
                    if (!::recorder.isInitialized) {
                        stopSelf()
                        return START_NOT_STICKY
                    }
                    Log.d("Audio_recording_service", "Command_Discard : recorder initialized")
                    CoroutineScope(Dispatchers.IO).launch {
                        val discardingIntent = Intent("MY_SERVICE_FILTER")
                        try {
                            isStopping = true
                            // stopRecorder reports errors as text. Any error aborts before files
                            // are deleted.
                            val errorMsgs = stopRecorder()

                            if (errorMsgs != null) {
                                throw Exception("Error while stopping!")
                            }
                            File(tempRecPath).delete()
                            // Removes the timestamp-named file that onCreate chose as outputPath.
                            File(ampsPath).delete()

                            backUpFile?.let {
                                if(File(it).exists()){
                                    File(it).delete()
                                }
                            }
                            Log.d("Audio_recording_service", "Command_Discard111111111111111111111")


                            if (::rid.isInitialized) {
                                if(currentRecording != null && currentRecording!!.id == rid){
                                    repository.updateDuration(rid, currentRecording!!.duration)
                                } else {
                                    repository.deleteAmplitudes(rid)
                                }
                            }

                            currentRecording = null

                            RecordingPrefs.getEmergencyRecording(applicationContext)?.let {
                                val epPath = it["ep_file_path"] as String?
                                val backUpPath = it["backUp_file_path"] as String?

                                if(epPath != null && File(epPath).exists()){
                                    File(epPath).delete()
                                }

                                if(backUpPath != null && File(backUpPath).exists()){
                                    File(backUpPath).delete()
                                }
                            }

                            applicationContext.getSharedPreferences(
                                "MY_SHARED_PREFS", MODE_PRIVATE
                            ).edit().putString("CONTINUE_REC_SP", null).apply()


                            RecordingPrefs.clearEmergencyRecording(applicationContext)

                            // broadcastThenStop gets when_discarded once every file and stored key
                            // has been cleared.
                            discardingIntent.putExtra("update_ui", "when_discarded")
                            withContext(Dispatchers.Main) {
                                broadcastThenStop(this@AudioRecorderService, discardingIntent)
                            }
                        } catch (e: Exception) {
                            // On failure error_discarding is added to the same intent, so the
                            // screen receives it without update_ui.
                            e.printStackTrace()
                            withContext(Dispatchers.Main) {
                                discardingIntent.putExtra("error_discarding", "error_discarding")
                                sendBroadcast(discardingIntent)
                            }
                        }
                    }
                }

                "STOP_RECORDING_AND_SAVE" -> {
                    // ignoring saves of recordings shorter than 2.5 seconds
                    if(recordingOffset < 2500){
                        return START_NOT_STICKY
                    }
                    Log.d("AUDIO_RECORDING_SERVICE", "STOP_SAVE_EXE")
                    val stopRecordingIntent = Intent("MY_SERVICE_FILTER")
                    CoroutineScope(Dispatchers.IO).launch {
                        isStopping = true
                        // The full save: merges any backup with the new take, stores the name, tag and row
                        // under the SAVE_MODE the screen chose, and answers when_saved.
                        stopSaveCoroutine(extras, stopRecordingIntent)
                    }
                }
                "over_record" -> {
                    // Starts over-recording. An open take is first folded into the backup so it
                    // holds everything. A new take then records from start_dur_for_or, and a later
                    // pause or save splices it in at that position.
                    Log.d("AUDIO_RECORDING_SERVICE", "COMMAND_OVER-RECORD")
                    isStopping = true
                    CoroutineScope(Dispatchers.IO).launch {
                        try {

                            val state = recorder.currentState

                            Log.d("AUDIO_RECORDING_SERVICE", "COMMAND_OVER-RECORD : $state")
                            // Here, unlike auto_save, every later take is folded with
                            // handler.mergeAudioFiles into a new temp file, whatever the format.
                            if(state == Recorder.STATE_RECORDING || state == Recorder.STATE_PAUSED){
                                // means recording is running or is paused
                                stopRecorder()?.let{
                                    throw Exception(it.toString())
                                }

                                if(File(tempRecPath).exists().not()){
                                    throw Exception("tempRecPath not found!")
                                }
                                if(backUpFile == null) {
                                    // copying the file to backupFile, then deleting the
                                    // temp recording

                                    // creating backup File
                                    backUpFile = handler.getTempFilePath(recordingTitle)


                                    tempRecPath.copyFile(
                                        newFilePath = backUpFile!!
                                    )?.let {
                                        throw Exception("something went wrong : " + it)
                                    }

                                    File(tempRecPath).delete()

                                } else {

                                    if(File(backUpFile!!).exists().not()){
                                        throw Exception("backUpFile does not Exist!")
                                    }
                                    // creating temp file for merging
                                    val tempFile = handler.getTempFilePath(recordingTitle)

                                    // merging backup file with the temp recording
                                    handler.mergeAudioFiles(
                                        backUpFile!!,
                                        tempRecPath, tempFile,
                                        recordingTitle, bitRate,
                                        durationMillis
                                    )?.let {
                                        throw Exception("something went wrong : " + it)
                                    }

                                    // deleting both of the files
                                    File(backUpFile!!).delete()
                                    File(tempRecPath).delete()
                                    backUpFile = tempFile
                                }

                            }
                            else {
                                if(backUpFile == null){
                                    throw Exception("COMMAND_OVER_RECORD : backREcPath is null!")
                                }
                                if(File(backUpFile!!).exists().not()){
                                    throw Exception("COMMAND_OVER_RECORD : backREcPath does not exist!")
                                }

                            }

                            // start_dur_for_or must lie within 0..backup duration, and the -1
                            // default for a missing extra always fails. For example, with a 45 000
                            // ms backup, 45 000 passes and 45 001 throws.
                            val overRecordingOffset = extras.getLong("start_dur_for_or", -1L)

                            val updatedDuration =
                                handler.getDurationMillis(backUpFile!!).trim().toLong()
                            repository.updateDuration(rid, updatedDuration)

                            // checking that overRecordingOffset is not below 0
                            // and not above the recording duration
                            if((0 <= overRecordingOffset && overRecordingOffset <= updatedDuration).not()){
                                throw Exception("invalid over-record duration : totDur: $updatedDuration overRecord: $overRecordingOffset")
                            }

                            // lastPosition records where the new take will be spliced in.
                            // recordingState and recordingOffset are set to match before the new
                            // take path is chosen.
                            lastPosition = overRecordingOffset

                            recordingState = "over_recording"

                            // getting new file
                            tempRecPath = handler.getTempFilePath(recordingTitle)

                            // The recorder object from the start is reused. setup gives it the new
                            // take path with the same settings, and then it starts.
                            recordingOffset = lastPosition


                            // initial setup
                            recorder.setup(
                                applicationContext,
                                audioSource = sampleRate,
                                sampleRate = durationMillis,
                                bitRate = channelCount,
                                channels = bitRate,
                                output = tempRecPath
                            )

                            // starting the recorder
                            recorder.start()
                            startDurationTimer()

                            // Both keys are stored, so after a crash resume_emergency_recording
                            // finds the backup and the open take and merges them.
                            applicationContext.getSharedPreferences(
                                "service_preferences", MODE_PRIVATE
                            ).edit().putString("ep_file_path", tempRecPath).apply()
                            applicationContext.getSharedPreferences(
                                "service_preferences", MODE_PRIVATE
                            ).edit().putString("backUp_file_path", backUpFile).apply()

                            withContext(Dispatchers.Main) {

                                val overRecordingStartedIntent =
                                    Intent("MY_SERVICE_FILTER")
                                overRecordingStartedIntent.putExtra(
                                    "update_ui", OVER_RECORDING_START_TEXT
                                )
                                // OVER_RECORDING_START_TEXT is when_resumed.
                                // ServiceStartedBroadcast clears isStopping and sets idleState to
                                // RECORDING.
                                ServiceStartedBroadcast(this@AudioRecorderService, overRecordingStartedIntent).run()
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                            withContext(Dispatchers.Main) {
                                val errorIntent = Intent("MY_SERVICE_FILTER")
                                errorIntent.putExtra("error_or_start", "important_error")
                                // The screen reads update_ui; its when_error shows the failure, and
                                // clearing isStopping lets the next command (save, discard) in.
                                errorIntent.putExtra("update_ui", "when_error")
                                isStopping = false
                                sendBroadcast(errorIntent)
                            }
                        }

                    }
                }

                "resume_emergency_recording" -> {

                    // Rebuilds a session from the recovery map after a crash. The leftover backup
                    // and take are merged or copied into one new backup, the stored format values
                    // go back into the fields, and a new take starts recording at once.
                    isStopping = true
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // getting recordingDetail from the stored preferences
                            val recordingDetails = RecordingPrefs.getEmergencyRecording(applicationContext)
                                ?: throw Exception("No Emergency Recording Found!")

                            // Every stored value except the two paths is required. A missing
                            // value, or a number that does not parse (toInt throws
                            // NumberFormatException), ends in the catch, which clears the recovery
                            // keys.
                            val rId =
                                recordingDetails["rec_id"] as String? ?: throw Exception("EmergencyRecording : Map item null!")

                            val epFormat =
                                recordingDetails["ep_format"] as String? ?: throw Exception("EmergencyRecording : Map item null!")

                            val epAt =
                                (recordingDetails["ep_at"] as String?)?.trim()?.toInt()
                                    ?: throw Exception("EmergencyRecording : Map item null!")

                            val epBr =
                                (recordingDetails["ep_br"] as String?)?.trim()?.toInt()
                                    ?: throw Exception("EmergencyRecording : Map item null!")

                            val epSr =
                                (recordingDetails["ep_sr"] as String?)?.trim()?.toInt()
                                    ?: throw Exception("EmergencyRecording : Map item null!")


                            val filePath =
                                recordingDetails["ep_file_path"] as String?

                            val backUpPath =
                                recordingDetails["backUp_file_path"] as String?

                            if (getFreeStorageMb() < 200L) {
                                // The same 200 floor from getFreeStorageMb as a fresh start.
                                throw Exception("EmergencyRecording: Not Enough Space!")
                            }

                            // Three cases by which files survive. If both exist, the backup and
                            // then the take are merged into a new temp file. If only the take
                            // exists, it is copied; if only the backup exists, it is copied. Each
                            // source is deleted only after its step succeeds.
                            val isMainPathAvailable = (filePath != null && File(filePath).exists())
                            val isBackUpPathAvailable = (backUpPath != null && File(backUpPath).exists())

                            // checking if emergency recording is savable
                            if (!isMainPathAvailable && !isBackUpPathAvailable) {
                                throw Exception("EmergencyRecording: Recording Files Not Found!")
                            }

                            val mergedFilePath = handler.getTempFilePath(epFormat)

                            if (isMainPathAvailable && isBackUpPathAvailable) {
                                Log.d("AUDIO_RECORDING_SERVICE", "EMERGENCY CASE: BOTH BACKUP AND TEMP EXIST")
                                if (backUpPath == null) {
                                    throw Exception("backUpPath null!")
                                }
                                if (filePath == null) {
                                    throw Exception("filePath null!")
                                }

                                val err = handler.mergeAudioFiles(
                                    backUpPath,
                                    filePath,
                                    mergedFilePath,
                                    epFormat,
                                    epAt,
                                    epSr
                                )
                                if (err != null) {
                                    throw Exception(err)
                                }

                                File(backUpPath).delete()
                                File(filePath).delete()
                            } else if (isMainPathAvailable) {
                                Log.d("AUDIO_RECORDING_SERVICE", "EMERGENCY CASE: ONLY TEMP EXIST")
                                if (filePath == null) {
                                    throw Exception("filePath null!")
                                }
                                val copyingError = filePath.copyFile(
                                    newFilePath = mergedFilePath
                                )
                                if (copyingError != null) {
                                    throw Exception(copyingError.toString())
                                } else {
                                    File(filePath).delete()
                                }
                            } else {
                                Log.d("AUDIO_RECORDING_SERVICE", "EMERGENCY CASE: ONLY BACKUP EXIST")
                                if (backUpPath == null) {
                                    throw Exception("backUpPath null!")
                                }
                                if(File(backUpPath).exists().not()){
                                    throw Exception("backup file does not exist!")
                                }
                                val copyingError = backUpPath.copyFile(
                                    newFilePath = mergedFilePath
                                )
                                if (copyingError != null) {
                                    throw Exception(copyingError.toString())
                                } else {
                                    File(backUpPath).delete()
                                }
                            }

                            // For WAV, the result gets a new header from the stored epAt and epSr
                            // values.
                            if(File(mergedFilePath).exists()){
                                if(epFormat == "audio/x-wav") {
                                    AudioUtils.writeWavHeader(File(mergedFilePath), epAt, epSr.toLong())
                                }
                            } else {
                                throw Exception("output file is null emergency!")
                            }

                            // the merged file becomes the backup file
                            backUpFile = mergedFilePath

                            val defaultModal = AppPreferences(applicationContext).getSettings()

                            // The fields take the stored format values, in the pairing the folds
                            // use: ep_at goes to bitRate, ep_br to channelCount and ep_sr to
                            // durationMillis. The microphone value comes from the current
                            // settings.
                            rid = rId
                            sampleRate = defaultModal.microphone
                            bitRate = epAt
                            channelCount = epBr
                            durationMillis = epSr
                            recordingTitle = epFormat

                            tempRecPath = handler.getTempFilePath(epFormat)

                            val duration =
                                handler.getDurationMillis(mergedFilePath).trim().toLong()

                            // The recovery keys now name the rebuilt backup and the new take path,
                            // ready for a second crash.
                            applicationContext.getSharedPreferences(
                                "service_preferences", MODE_PRIVATE
                            )
                                .edit()
                                .putString("backUp_file_path", mergedFilePath).apply()
                            applicationContext.getSharedPreferences(
                                "service_preferences", MODE_PRIVATE
                            )
                                .edit()
                                .putString("ep_file_path", tempRecPath).apply()


                            // The same format switch as a fresh start. An unknown stored format
                            // leaves recorder unset, so setup throws.
                            when (recordingTitle) {
                                "audio/x-wav" -> {
                                    recorder = WavRecorder(recordingReceiver)
                                }
                                "audio/m4a" -> {
                                    recorder = AacRecorder(recordingReceiver)
                                }
                                "audio/mpeg" -> {
                                    recorder = Mp3Recorder(recordingReceiver)
                                }
                            }

                            // initial setup
                            recorder.setup(
                                applicationContext,
                                audioSource = sampleRate,
                                sampleRate = durationMillis,
                                bitRate = channelCount,
                                channels = bitRate,
                                output = tempRecPath
                            )

                            delay(500)

                            // The position starts at the backup length rounded down to 100 ms; for
                            // example, 61 234 becomes 61 200.
                            recordingOffset = duration / 100 * 100
                            recorder.start()
                            startDurationTimer()
                            recorder.getAmplitude()

                            // when_started is sent directly with sendBroadcast, not through
                            // ServiceStartedBroadcast as a fresh start does.
                            val startIntent = Intent("MY_SERVICE_FILTER")
                            startIntent.putExtra("update_ui", "when_started")
                            withContext(Dispatchers.Main) {
                                sendBroadcast(startIntent)
                            }

                            val sharedPreferences = applicationContext.getSharedPreferences(
                                "MY_SHARED_PREFS", MODE_PRIVATE
                            )
                            // If CONTINUE_REC_SP names this rec_id, the crashed session was
                            // continuing a saved recording. It is reloaded into currentRecording
                            // so that a later save updates that row instead of creating one.
                            val id =
                                sharedPreferences.getString("CONTINUE_REC_SP", null)

                            // in case the emergency recording was a continue recordings
                            if (id != null && id == rId) {
                                currentRecording = repository.recordingDao.getRecordingById(id)
                                Log.d(
                                    "AUDIO_RECORDING_SERVICE",
                                    "EMERGENCY_REC_CONTINUE_RECORDING : RESUME_EMERGENCY : id: $id, Model: $currentRecording"
                                )
                            }
                            // The resumed take is a plain one. Any over-record pending at the time
                            // of the crash is not restored.
                            recordingState = "simple_recording"
                            lastPosition = -1
                        } catch (e: Exception) {
                            // clearing the emergency recording details so that it is not resumed again
                            val editor = applicationContext.getSharedPreferences(
                                "service_preferences", MODE_PRIVATE
                            ).edit()
                            // Clears the recovery keys in service_preferences, the same set the
                            // saves clear. It then reports important_error with the exception
                            // text.
                            editor.putBoolean("emergency_boolean", false)
                            editor.putString("rec_id", null)
                            editor.putString("ep_file_path", null)
                            editor.putString("ep_format", null)
                            editor.putString("ep_at", null)
                            editor.putString("ep_br", null)
                            editor.putString("ep_sr", null)
                            editor.putString("backUp_file_path", null)
                            editor.apply()
                            withContext(Dispatchers.Main) {

                                val errorIntent = Intent("MY_SERVICE_FILTER")
                                errorIntent.putExtra("error_or_start", "important_error")
                                errorIntent.putExtra("msg_or_error", e.toString())
                                sendBroadcast(errorIntent)
                            }
                        }

                    }
                }
                "pause_resume_notification111" -> {
                    // Sent by the notification's pause/resume button through pIntentPauseResume.
                    // When the recorder is idle or paused and RecorderActivity is running, the
                    // choice is handed to the screen instead. The other cases resume, start or
                    // pause the recorder here.
                    Log.d("AUDIO_RECORDING_SERVICE", "COMMAND_PAUSE_RESUME_NOTIFICATION")
                    if(!::recorder.isInitialized){
                        return START_NOT_STICKY
                    }
                    CoroutineScope(Dispatchers.IO).launch {

                        val currentState = recorder.currentState
                        if (currentState == Recorder.STATE_NOT_RECORDING || currentState == Recorder.STATE_PAUSED){

                            // checking if app is in foreground
                            if (RecorderActivity.isRunning) {
                                // The screen decides whether to over-record. After 500 ms it gets
                                // update_should_overrecord, and the recorder is left alone.
                                delay(500)
                                val overRecordIntent = Intent("MY_SERVICE_FILTER")
                                overRecordIntent.putExtra("update_ui", "update_should_overrecord")
                                withContext(Dispatchers.Main) {
                                    sendBroadcast(overRecordIntent)
                                }
                                return@launch
                            } else {

                                // if the recorder is in pause state the before
                                if (currentState == Recorder.STATE_PAUSED) {
                                    // A paused recorder resumes only with RECORD_AUDIO granted.
                                    // The ticker restarts and counts from the backup's length.
                                    if (ContextCompat.checkSelfPermission(
                                            applicationContext,
                                            Manifest.permission.RECORD_AUDIO
                                        ) != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        throw Exception("record permission not granted in service resume!")
                                    } else {
                                        recorder.resume()
                                        startDurationTimer()

                                        withContext(Dispatchers.Main) {
                                            val resumingStartedIntent =
                                                Intent(
                                                    "MY_SERVICE_FILTER"
                                                )
                                            resumingStartedIntent.putExtra(
                                                "update_ui", WHEN_RESUMED_AGAIN_TEXT
                                            )
                                            ResumeFromPause(this@AudioRecorderService, resumingStartedIntent).run()
                                        }
                                        return@launch

                                    }
                                }
                                // if the recorder is in idle state then
                                else {
                                    // A continued recording was set up at start but never started,
                                    // so it is started now.
                                    if (recordingMode == "CONTINUE_RECORDING") {
                                        recorder.start()
                                        startDurationTimer()

                                        withContext(Dispatchers.Main) {
                                            val resumingUpdatingIntent =
                                                Intent(
                                                    "MY_SERVICE_FILTER"
                                                )
                                            resumingUpdatingIntent.putExtra(
                                                "update_ui", "when_resumed"
                                            )
                                            ResumeFromPause(this@AudioRecorderService, resumingUpdatingIntent).run()
                                        }
                                        return@launch
                                    } else {
                                        // our automatic else case
                                        if (recordingTitle == "" || sampleRate == -1 || bitRate == -1 || durationMillis == -1 || channelCount == -1) {
                                            throw Exception("initialization values are not initialized!")
                                        }
                                        // Any other idle case starts a new take after the backup:
                                        // a fresh temp path, setup with the stored fields, and the
                                        // position from the backup's length rounded down to 100 ms
                                        // (61 234 becomes 61 200).
                                        tempRecPath = handler.getTempFilePath(recordingTitle)

                                        // initial setup
                                        recorder.setup(
                                            applicationContext,
                                            audioSource = sampleRate,
                                            sampleRate = durationMillis,
                                            bitRate = channelCount,
                                            channels = bitRate,
                                            output = tempRecPath
                                        )

                                        // getting the backTrackFile and providing it's duration
                                        backUpFile?.let {
                                            if(File(it).exists()){
                                                recordingOffset = ((
                                                    handler.getDurationMillis(it).trim().toLong() / 100
                                                ).toInt() * 100).toLong()
                                            }
                                        }

                                        recorder.start()
                                        startDurationTimer()

                                        // The new take's path is stored for crash recovery next to
                                        // backUp_file_path.
                                        applicationContext.getSharedPreferences(
                                            "service_preferences",
                                            MODE_PRIVATE
                                        ).edit().putString(
                                            "ep_file_path",
                                            tempRecPath
                                        ).apply()

                                        withContext(Dispatchers.Main) {
                                            val resumingStartedIntent =
                                                Intent(
                                                    "MY_SERVICE_FILTER"
                                                )
                                            resumingStartedIntent.putExtra(
                                                "update_ui", WHEN_RESUMED_FROM_START
                                            )
                                            ResumeFromPause(this@AudioRecorderService, resumingStartedIntent).run()
                                        }
                                        return@launch
                                    }
                                }

                            }
                        } else {
                            // While recording, a pending over-record take is spliced into the
                            // backup at lastPosition: show_loading_dialog goes first, then
                            // when_paused. A plain take is only paused, and its file stays open
                            // for resume.
                            if(recordingState == "over_recording" && lastPosition != -1L) {
                                if (backUpFile == null) {
                                    throw Exception("mergeOverRecordedDataToBackupFile : backup file is null!")
                                }
                                isStopping = true
                                withContext(Dispatchers.Main) {
                                    val resumingStartedIntent =
                                        Intent("MY_SERVICE_FILTER")
                                    resumingStartedIntent.putExtra(
                                        "update_ui",
                                        RESUMING_START_AND_OVER_RECORDING_TEXT
                                    )
                                    sendBroadcast(resumingStartedIntent)
                                }

                                // merging the over-recorded data into a new backup file
                                val mergedFilePath = handler.getTempFilePath(recordingTitle)
                                mergeOverRecordedData(
                                    recordedData = tempRecPath,
                                    backUp = backUpFile!!,
                                    destFile = mergedFilePath,
                                    startPosition = lastPosition,
                                    mimeType = recordingTitle,
                                    maxDurationMillis = durationMillis.toLong(),
                                    bitRate = bitRate
                                )
                                val updatedDuration =
                                    handler.getDurationMillis(mergedFilePath).trim().toLong()
                                updateRecordingDuration(rid, updatedDuration)

                                backUpFile = mergedFilePath
                                lastPosition = -1L
                                recordingState = "hovering"
                                // The position is the merged length, unchanged by the multiply and
                                // divide; pr_notification rounds to 100 ms instead.
                                recordingOffset = updatedDuration * 100 / 100

                                applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                ).edit().putString("backUp_file_path", mergedFilePath).apply()
                                applicationContext.getSharedPreferences(
                                    "service_preferences", MODE_PRIVATE
                                ).edit().putString("ep_file_path", null).apply()

                                withContext(Dispatchers.Main) {
                                    val pausingStartedIntent =
                                        Intent("MY_SERVICE_FILTER")
                                    pausingStartedIntent.putExtra(
                                        "update_ui", WHEN_PAUSED_AND_UPDATED_TEXT
                                    )
                                    PauseWithIntent(this@AudioRecorderService, pausingStartedIntent).execute()
                                }
                                return@launch
                            } else {
                                recorder.pause()
                                cancelTimer()
                                withContext(Dispatchers.Main) {
                                    val pausingStartedIntent =
                                        Intent("MY_SERVICE_FILTER")
                                    pausingStartedIntent.putExtra(
                                        "update_ui", WHEN_PAUSED_AND_UPDATED_TEXT
                                    )
                                    PauseWithIntent(this@AudioRecorderService, pausingStartedIntent).execute()
                                }
                                return@launch
                            }
                        }

                    }
                }

                "CHANGE_PAUSE_FOR_CALLS" -> {
                    // Acting only on a change of isCallListenerRegistered keeps the call listener
                    // from being registered twice or unregistered when absent.
                    with(extras.getBoolean("CHANGE_PAUSE_FOR_CALLS", false)){
                        when(this){
                            true -> {
                                if(isCallListenerRegistered.not()) {
                                    registerCallListener()
                                }
                                isCallListenerRegistered = true
                            }
                            false -> {
                                if(isCallListenerRegistered) {
                                    unregisterCallListener()
                                }
                                isCallListenerRegistered = false
                            }
                        }
                    }
                }

                "SHOW_AMPS" -> {
                    try {
                        Log.d("AUDIO_RECORDING_SERVICE", "SENDING_AMPS_INTENT")
                        // With no samples held, nothing is sent.
                        if (pendingChunks.isEmpty()) {
                            return START_NOT_STICKY
                        }
                        val ampsIntent = Intent("MY_SERVICE_FILTER")
                        ampsIntent.putExtra("update_ui", "show_amps")
                        val jsonArray = JSONArray()
                        // The samples are copied first and the copy is serialized, so the loop
                        // walks a fixed list while the timer task keeps adding to pendingChunks.
                        val queueCopy = LinkedList<AmplitudeSample>()
                        queueCopy.addAll(pendingChunks)
                        queueCopy.forEach {
                            jsonArray.put(it.toJson())
                        }
                        // Sent as one JSON array string under AMPS_PATH. The list is not cleared
                        // here, so each call sends every sample still held.
                        ampsIntent.putExtra("AMPS_PATH", "" + jsonArray)
                        sendBroadcast(ampsIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "get_recorder_state" -> {
                    val stateIntent = Intent("MY_SERVICE_FILTER")
                    // An unset recorder maps to null and so to none11. The answer goes under
                    // rec_state1 with no update_ui key.
                    val state = when (if (::recorder.isInitialized) recorder.currentState else null) {
                        Recorder.STATE_NOT_RECORDING -> {
                            "idle11"
                        }
                        Recorder.STATE_RECORDING -> {
                            "recording11"
                        }
                        Recorder.STATE_PAUSED -> {
                            "paused11"
                        }
                        else -> {
                            "none11"
                        }
                    }
                    stateIntent.putExtra("rec_state1", state)
                    sendBroadcast(stateIntent)
                }

                "pr_notification" -> {


                    // Pause/resume toggle from the screen. It works like
                    // pause_resume_notification111 but never hands the choice to the screen, and
                    // its catch reports when_error and clears isStopping.
                    Log.d("AUDIO_RECORDING_SERVICE", "COMMAND_PAUSE_RESUME")
                    isStopping = true
                    CoroutineScope(Dispatchers.IO).launch {
                        try {

                            if (::recorder.isInitialized) {
                                when (recorder.currentState) {
                                    // in case the recorder in running state
                                    Recorder.STATE_RECORDING -> {
                                        if (recordingState == "over_recording" && lastPosition != -1L) {
                                            if (backUpFile == null) {
                                                throw Exception("mergeOverRecordedDataToBackupFile : backup file is null!")
                                            }
                                            val mergedBackupPath = handler.getTempFilePath(recordingTitle)
                                            mergeOverRecordedData(
                                                recordedData = tempRecPath,
                                                backUp = backUpFile!!,
                                                destFile = mergedBackupPath,
                                                startPosition = lastPosition,
                                                mimeType = recordingTitle,
                                                maxDurationMillis = durationMillis.toLong(),
                                                bitRate = bitRate
                                            )
                                            val updatedDuration =
                                                handler.getDurationMillis(mergedBackupPath).trim().toLong()
                                            updateRecordingDuration(rid, updatedDuration)

                                            backUpFile = mergedBackupPath
                                            lastPosition = -1L
                                            recordingState = "hovering"
                                            // Here the position is rounded down to 100 ms; for
                                            // example, 61 234 becomes 61 200.
                                            recordingOffset = updatedDuration / 100 * 100

                                            applicationContext.getSharedPreferences(
                                                "service_preferences", MODE_PRIVATE
                                            ).edit().putString("backUp_file_path", mergedBackupPath).apply()
                                            applicationContext.getSharedPreferences(
                                                "service_preferences", MODE_PRIVATE
                                            ).edit().putString("ep_file_path", null).apply()

                                            withContext(Dispatchers.Main) {
                                                val pausedIntent =
                                                    Intent("MY_SERVICE_FILTER")
                                                pausedIntent.putExtra(
                                                    "update_ui", "when_paused"
                                                )
                                                PauseWithIntent(this@AudioRecorderService, pausedIntent).execute()
                                            }
                                            return@launch
                                        } else {
                                            recorder.pause()
                                            cancelTimer()
                                            withContext(Dispatchers.Main) {

                                                val pausedIntent =
                                                    Intent("MY_SERVICE_FILTER")
                                                pausedIntent.putExtra(
                                                    "update_ui", "when_paused"
                                                )
                                                PauseWithIntent(this@AudioRecorderService, pausedIntent).execute()
                                            }
                                        }
                                    }

                                    // in case the recorder in paused state
                                    Recorder.STATE_PAUSED -> {
                                        if (ContextCompat.checkSelfPermission(
                                                applicationContext,
                                                Manifest.permission.RECORD_AUDIO
                                            ) != PackageManager.PERMISSION_GRANTED
                                        ) {
                                            throw Exception("record permission not granted in service resume!")
                                        } else {
                                            EventLogger.log("recording_resumed")
                                            recorder.resume()
                                            startDurationTimer()

                                            withContext(Dispatchers.Main) {

                                                val resumeIntent =
                                                    Intent("MY_SERVICE_FILTER")
                                                resumeIntent.putExtra(
                                                    "update_ui", WHEN_RESUMED_AGAIN_NOTIFICATION_TEXT
                                                )
                                                ResumeFromPause(this@AudioRecorderService, resumeIntent).run()
                                            }
                                        }
                                    }


                                    // in case the recorder in idle state
                                    Recorder.STATE_NOT_RECORDING -> {
                                        if(recordingMode == "CONTINUE_RECORDING"){
                                            recorder.start()
                                            startDurationTimer()
                                            withContext(Dispatchers.Main) {

                                                val resumingIntent =
                                                    Intent("MY_SERVICE_FILTER")
                                                resumingIntent.putExtra(
                                                    "update_ui", WHEN_RESUMED_NOTIFICATION_TEXT
                                                )
                                                ResumeFromPause(this@AudioRecorderService, resumingIntent).run()
                                            }
                                            return@launch
                                        } else {
                                            if(recordingTitle == "" || sampleRate == -1 || bitRate == -1 || durationMillis == -1 || channelCount == -1){
                                                throw Exception("initialization values are not initialized!")
                                            }
                                            tempRecPath = handler.getTempFilePath(recordingTitle)

                                            // initial setup
                                            recorder.setup(
                                                applicationContext,
                                                audioSource = sampleRate,
                                                sampleRate = durationMillis,
                                                bitRate = channelCount,
                                                channels = bitRate,
                                                output = tempRecPath
                                            )
                                            backUpFile?.let {
                                                if(File(it).exists()){
                                                    recordingOffset = ((handler.getDurationMillis(it).trim().toLong() / 100).toInt() * 100).toLong()
                                                }
                                            }
                                            recorder.start()
                                            startDurationTimer()

                                            applicationContext.getSharedPreferences(
                                                "service_preferences", MODE_PRIVATE
                                            ).edit().putString("ep_file_path", tempRecPath).apply()

                                            withContext(Dispatchers.Main) {

                                                val resumingFromStartIntent =
                                                    Intent("MY_SERVICE_FILTER")
                                                resumingFromStartIntent.putExtra(
                                                    "update_ui", WHEN_RESUMED_FROM_START_NOTIFICATION_TEXT
                                                )
                                                ResumeFromPause(this@AudioRecorderService, resumingFromStartIntent).run()
                                            }
                                            return@launch
                                        }
                                    }
                                }
                            } else {
                                // With no recorder yet, the screen gets when_failed after 600 ms.
                                delay(600)
                                withContext(Dispatchers.Main) {
                                    val failedIntent = Intent("MY_SERVICE_FILTER")
                                    failedIntent.putExtra("update_ui", "when_failed")
                                    sendBroadcast(failedIntent)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            withContext(Dispatchers.Main) {
                                val errorIntent = Intent("MY_SERVICE_FILTER")
                                errorIntent.putExtra("error_or_start", "important_error")
                                errorIntent.putExtra("msg_or_error", e.toString())
                                // As in over_record: the screen reads update_ui and when_error.
                                errorIntent.putExtra("update_ui", "when_error")
                                errorIntent.putExtra("when_error", e.toString())
                                isStopping = false
                                sendBroadcast(errorIntent)
                            }
                        }
                    }
                }
            }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * With no timer, each step does nothing. purge removes cancelled tasks from the timer's queue,
     * and null marks the ticker as stopped.
     */
    fun cancelTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * Returns null on success or the exception text. The ticker is cancelled only when stop did
     * not throw.
     */
    fun stopRecorder(): String? {
        return try {
            recorder.stop()
            cancelTimer()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // not binding it to any activity
        return null
    }

    /**
     * Callers pass the recording id rid as outputPath. The call stores the new duration for that
     * id.
     */
    suspend fun saveRecordingChunk(outputPath: String, duration: Long) {
        repository.updateDuration(outputPath, duration)
    }

    /**
     * Exists only from API 31, where TelephonyCallback is available; below that it is null and
     * callStateListener is used instead. The !! in the register helpers therefore runs only where
     * it is set.
     */
    private val telephonyCallback = if (Build.VERSION.SDK_INT >= 31) {
        object : TelephonyCallback(), CallStateListener {
            override fun onCallStateChanged(state: Int) {
                handleCallState(this@AudioRecorderService, state)
            }
        }
    } else {
        null
    }

    /**
     * Uses the same API 31 split as registerCallListener, so it removes whichever listener that
     * method added.
     */
    fun unregisterCallListener() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback!!)
            Log.d("RECORDING_SERVICE", "TelephonyListener - Disabling PFS : ABOVE 31")
        } else {
            Log.d("RECORD_SERVICE", "PhoneStateListener - Disabling PFS : BELOW 31")
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    /**
     * On API 31 and later the callback runs on the main executor, so handleCallState pauses the
     * recorder from the main thread.
     */
    fun registerCallListener() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Log.d("RECORDING_SERVICE", "TelephonyListener - Enabling PFS : ABOVE 31")
            val executor: Executor = this.applicationContext.mainExecutor
            telephonyManager.registerTelephonyCallback(executor, telephonyCallback!!)
        } else {
            try {
                Log.d("RECORD_SERVICE", "PhoneStateListener - Enabling PFS : BELOW 31")
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The listener used below API 31. Like the newer callback, it passes every call state to
     * handleCallState.
     */
    val callStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            handleCallState(this@AudioRecorderService, state)
            super.onCallStateChanged(state, phoneNumber)
        }
    }


    /**
     * Android calls onCreate before the first onStartCommand, so handler, repository and the
     * notification parts exist before any command runs. The service goes foreground at the end.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onCreate() {
        super.onCreate()
        handler = AudioFileManager(applicationContext)
        repository = RecordingRepository(applicationContext)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        remoteView = RemoteViews(applicationContext.packageName, com.example.voicerecorder.R.layout.notification_design)
        // recordingOffset lives in the companion, so without this it would keep the last session's
        // value.
        recordingOffset = 0L

        //NotificationAction Intents
        val notificationIntent = Intent(applicationContext, RecorderActivity::class.java).apply {
            putExtra("SERVICE_DATA", NOTIFICATION_INTENT_TAG)
            // SINGLE_TOP makes a tap reuse RecorderActivity when it is already on top, instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Each PendingIntent has its own request code. Intents that differ only in extras would
        // otherwise match and share one PendingIntent, and all three service buttons would send
        // the same command.
        pIntentMain = PendingIntent.getActivity(applicationContext, 576378, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val pIntentPauseResumeIntent = Intent(applicationContext, AudioRecorderService::class.java).apply {
            // The extra key is COMMAND_HEADER, so onStartCommand routes this tap to its
            // pause_resume_notification111 branch.
            putExtra(INTENT_DATA_TAG, "pause_resume_notification111")
        }
        pIntentPauseResume = PendingIntent.getService(applicationContext, 12385, pIntentPauseResumeIntent, PendingIntent.FLAG_IMMUTABLE)

        val pIntentMarkDiscardIntent = Intent(applicationContext, AudioRecorderService::class.java).apply {
            putExtra(INTENT_DATA_TAG, "md_notification")
        }
        pIntentMarkDiscard = PendingIntent.getService(applicationContext, 3, pIntentMarkDiscardIntent, PendingIntent.FLAG_IMMUTABLE)

        val pIntentSaveIntent = Intent(applicationContext, AudioRecorderService::class.java).apply {
            putExtra(INTENT_DATA_TAG, "auto_save")
        }
        pIntentSave = PendingIntent.getService(applicationContext, 456, pIntentSaveIntent, PendingIntent.FLAG_IMMUTABLE)

        // buildRecordingPath puts saved files under appDir, so the directory is created here if it
        // is missing.
        val file = File(AppPaths.appDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        outputPath = File(handler.externalDocsDir, System.currentTimeMillis().toString()).absolutePath

        // The "pause_for_calls" preference decides whether a call listener is registered.
        // onDestroy unregisters only while isCallListenerRegistered is true, so the flag must
        // still match what was registered here.
        isCallListenerRegistered = applicationContext.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
            .getBoolean("pause_for_calls", false )
        // Registers the call listener only when the preference asked for it, so the flag and the
        // registration stay in step for onDestroy.
        if(isCallListenerRegistered) {
            registerCallListener()
        }

        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        isDarkMode = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, light mode is active
            Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, dark mode is enabled
            else -> false
        }

        // At first every button shows the same grey mic and the timer text;
        // setupNotificationActions later sets the recording icons and click targets.
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification, com.example.voicerecorder.R.drawable.ic_mic_gray_40dp)
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard, com.example.voicerecorder.R.drawable.ic_mic_gray_40dp)
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification_save, com.example.voicerecorder.R.drawable.ic_mic_gray_40dp)
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.tv_start_0_sec_100_00_00_00_00))

        if (isDarkMode) {
            val darkModeColor = Color.parseColor("#CCFFFFFF")
            remoteView.setTextColor(com.example.voicerecorder.R.id.tv_timer_notification, darkModeColor)
            remoteView.setTextColor(com.example.voicerecorder.R.id.tv_title_notification, darkModeColor)
        } else if (!isDarkMode) {
            val lightModeColor: Int = Color.parseColor("#CC212121")
            remoteView.setTextColor(com.example.voicerecorder.R.id.tv_timer_notification, lightModeColor)
            remoteView.setTextColor(com.example.voicerecorder.R.id.tv_title_notification, lightModeColor)
        }


        // From API 33, registration goes through ReceiverRegistrar; below that the plain
        // registerReceiver is used. onDestroy unregisters it in both cases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.register(this, shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        } else {
            registerReceiver(shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        }


        notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID).apply {
            setSmallIcon(com.example.voicerecorder.R.drawable.ic_queue_music)
            setContentIntent(pIntentMain)
            setCustomContentView(remoteView)
            priority = NotificationCompat.PRIORITY_LOW
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            // Shown at once rather than after the few seconds' grace Android 12 gives services.
            setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
        }

        val notification = notificationBuilder.build()

        // From API 30, ForegroundStarter makes the service foreground. Earlier versions call
        // startForeground with NOTIFICATION_ID, the id the notify helpers post under.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            ForegroundStarter.start(this, notification)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Switches the view to the recording icons and text and posts it under NOTIFICATION_ID.
     * Without POST_NOTIFICATIONS nothing is posted, but remoteView keeps the changes for the next
     * build.
     */
    fun refreshNotificationPermitted(context: Context) {
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification, com.example.voicerecorder.R.drawable.ic_mic_stop_40dp)
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard,
            com.example.voicerecorder.R.drawable.ic_mic_discard_40dp
        )
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.recording))

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.build()
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }



    /**
     * Switches the view to the paused icons and text and reposts it. handleCallState calls it
     * after an answered call pauses the recorder.
     */
    fun showPausedNotification(context: Context) {
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification,
            com.example.voicerecorder.R.drawable.ic_mic_record_40dp
        )
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard,
            com.example.voicerecorder.R.drawable.ic_mic_check_40dp
        )
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.paused))

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.build()
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    /**
     * Wires the three buttons. The mic icon sends pause_resume_notification111, the mark/discard
     * icon sends md_notification, and the save icon sends auto_save. It then shows the recording
     * icons and reposts when allowed.
     */
    fun setupNotificationActions(context: Context) {
        remoteView.setOnClickPendingIntent(com.example.voicerecorder.R.id.iv_notification,
            pIntentPauseResume)
        remoteView.setOnClickPendingIntent(com.example.voicerecorder.R.id.iv_mark_discard,
            pIntentMarkDiscard)
        remoteView.setOnClickPendingIntent(com.example.voicerecorder.R.id.iv_notification_save,
            pIntentSave)
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification,
            com.example.voicerecorder.R.drawable.ic_mic_stop_40dp
        )
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard,
            com.example.voicerecorder.R.drawable.ic_mic_discard_40dp
        )
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification_save,
            com.example.voicerecorder.R.drawable.ic_mic_save_24dp
        )
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.recording))

        // Show the notification
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.build()
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    /**
     * Night mode can change while recording. The colors are applied again and the notification is
     * reposted, but only with POST_NOTIFICATIONS granted; otherwise remoteView keeps its old
     * colors.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        isDarkMode = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, light mode is active
            Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, dark mode is enabled
            else -> false
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if (isDarkMode) {
                val darkModeColor = Color.parseColor("#CCFFFFFF")
                remoteView.setTextColor(com.example.voicerecorder.R.id.tv_timer_notification, darkModeColor)
                remoteView.setTextColor(com.example.voicerecorder.R.id.tv_title_notification, darkModeColor)
            } else {
                val lightModeColor: Int = Color.parseColor("#CC212121")
                remoteView.setTextColor(com.example.voicerecorder.R.id.tv_timer_notification, lightModeColor)
                remoteView.setTextColor(com.example.voicerecorder.R.id.tv_title_notification, lightModeColor)
            }
            try {
                val notification = notificationBuilder.build()
                NotificationManagerCompat.from(applicationContext).notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    /**
     * Undoes what onCreate registered: the call listener, if the flag says it is registered, and
     * the shutdown receiver. Files, the recorder and preferences are left as they are.
     */
    override fun onDestroy() {
        if (isCallListenerRegistered) {
            unregisterCallListener()
        }
        Log.d("AUDIO_RECORDING_SERVICE", "ON_DESTROY")
        unregisterReceiver(shutdownReceiver)
        super.onDestroy()
    }


    /**
     * Splices an over-record take into a backup at startPosition and writes destFile through
     * handler.restoreRecording; both inputs are deleted on success. It throws on any failure, such
     * as a missing file, a position outside 0..backup duration or a non-null restore result, and
     * leaves the inputs in place. It stops the recorder and timer itself, so callers may pass a
     * take that is still recording.
     */
    fun mergeOverRecordedData(recordedData: String, backUp: String, destFile: String, startPosition: Long, mimeType: String, maxDurationMillis: Long, bitRate: Int) {
        // The body below reads the parameters under the names it was first written with.
        val tempPath = recordedData
        val backupPath = backUp
        val outputPath = destFile
        val recordingOffset = startPosition
        val title = mimeType
        val lastPosition = maxDurationMillis
        val rate = bitRate
        try {
            Log.d("AUDIO_RECORDING_SERVICE", "OVER-RECORDED DATA : $recordingState , ${this.lastPosition}")
            val backupFile = File(backupPath)
            val tempFile = File(tempPath)
            if (backupFile?.exists() == false) {
                throw Exception("mergeOverRecordedDataToBackupFile : backup file does not exist!")
            }
            // Durations arrive as text that is trimmed and parsed. Text that is not a number
            // throws NumberFormatException, which propagates like every other failure here.
            val backInitialDuration = handler.getDurationMillis(backupPath!!).trim().toLong()
            if (recordingOffset > -1 && recordingOffset <= backInitialDuration) {
                // STOP RECORDER AND TIMER
                recorder.stop()
                stopDurationTimer()

                if (!File(tempPath!!).exists()) {
                    throw Exception("temp Recording File not exist")
                }
                val tempFileTotalDuration = handler.getDurationMillis(tempPath).trim().toLong()

                // restoreRecording returns null on success, or a message, which is thrown with
                // context.
                val result = handler.restoreRecording(title, backupPath, tempPath, recordingOffset, tempFileTotalDuration, backInitialDuration, outputPath, lastPosition, rate)
                if (result != null) {
                    throw Exception( "AUDIO_RECORDING_SERVICE: mergeOverRecordedData :- " + result)
                }
                backupFile.delete()
                tempFile.delete()
            } else {
                throw Exception("mergeOverRecordedDataToBackupFile : start position exceeds total duration!")
            }

        } catch (e: Exception) {
            throw e
        }
    }



    /**
     * Ticks every 100 ms after a first delay of 100 ms. The shared count starts at the backup's
     * length, or 0 when there is none. For example, a 30 000 ms backup starts the count at 30 000,
     * so after a fold the display continues from the whole recording.
     */
    private fun startDurationTimer() {
        // A cancelled java.util.Timer cannot schedule new tasks, so each start creates a new one.
        timer = Timer()
        // Elapsed time shared with the timer task, starting from the backup file's length if any
        val elapsedDuration = Ref.LongRef()

        backUpFile?.let { backUpFilePath ->
            if (File(backUpFilePath).exists()) {
                elapsedDuration.element =
                    handler.getDurationMillis(backUpFilePath).trim().toLong()
            }
        }

        val uiUpdateTimerTask = RecordingTimerTask(this, elapsedDuration)
        timer?.schedule(uiUpdateTimerTask, 100, 100)
    }

    // Stops an active recording when the device shuts down
    val shutdownReceiver = object : BroadcastReceiver() {
        // On device shutdown, a paused or recording recorder is stopped. Files and recovery keys
        // stay as they are, so resume_emergency_recording can find them later.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action.equals("android.intent.action.ACTION_SHUTDOWN", ignoreCase = false)) {
                Log.d("Audio_Recording_Service", "Device is Shutting Down!")
                if (this@AudioRecorderService::recorder.isInitialized && this@AudioRecorderService::tempRecPath.isInitialized) {
                    val currentState = recorder.currentState
                    if (currentState == Recorder.STATE_PAUSED || currentState == Recorder.STATE_RECORDING) {
                        stopRecording()
                    }
                }
            }
        }
    }


    /**
     * Handles one of three error codes. Every branch, and the catch, answers with update_ui
     * recorder_error. The recorder_error extra holds the code as an Int when the branch succeeds,
     * and the exception message as a String when it fails, so the receiver must accept either
     * type.
     */
    suspend fun saveAutoRecording(error: Int) {
        val intent = Intent("MY_SERVICE_FILTER")
        try {
            when (error) {
                // Stops or pauses according to the state test, ignores any failure there, and
                // reports. No file is saved.
                47563 -> {
                    // State 9871 is paused, any other state is stopped
                    val pause = recorder.currentState == Recorder.STATE_NOT_RECORDING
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
                    withContext(Dispatchers.Main) {
                        sendBroadcast(intent)
                    }
                }
                // Saves the recording now, as finishAutoSave does. It stops or pauses, then merges
                // backup and take (splicing if an over-record is pending) or copies the take alone
                // into a named file. It then stores the row and clears the recovery state, and the
                // service keeps running.
                47565 -> {
                    isStopping = true
                    if (!::recorder.isInitialized) throw Exception("tempRecPath not initialized!")
                    if (!::tempRecPath.isInitialized) throw Exception("tempRecPath not initialized!")
                    if (!::rid.isInitialized) throw Exception("rid is null!")

                    val currentState = recorder.currentState
                    Log.d("AUDIO_RECORDING_SERVICE", "CURRENT_RECORDER_STATE: $currentState")

                    if (currentState == Recorder.STATE_NOT_RECORDING) {
                        pauseRecording()
                    } else {
                        try {
                            stopRecording()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // The name comes from defaultRecordingName. The path adds an extension by
                    // recorder type; for example, a WavRecorder gives appDir plus the name plus
                    // .wav.
                    val audioFileName = defaultRecordingName(applicationContext)

                    val outputFilePath = buildRecordingPath(audioFileName, recorder)

                    // A continued recording was copied into a backup at start, so that backup must
                    // still exist.
                    if (currentRecording != null) {
                        val savedStateFile = backUpFile ?: throw Exception("SAVE_AUTO: backUpFile is null!")
                        if (!File(savedStateFile).exists()) throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    }

                    if (!File(tempRecPath).exists()) throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    val file = backUpFile
                    if (file != null && File(file).exists()) {

                        if (
                            recordingState == "over_recording"
                            && lastPosition > -1L
                        ) {
                            // The splice writes straight to the final path and ends the
                            // over-record state.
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
                            if (mergeError == null) {
                                File(tempRecPath).delete()
                                File(file).delete()
                            } else {
                                throw Exception("SAVE_AUTO: something")
                            }
                        }
                    } else {
                        // With no backup, the take alone becomes the recording.
                        val copyError = copyFile(tempRecPath, outputFilePath)
                        if (copyError == null) {
                            File(tempRecPath).delete()
                        } else {
                            throw Exception(copyError)
                        }
                    }

                    if (File(outputFilePath).exists()) {
                        val dur = handler.getDurationMillis(outputFilePath)
                        val durationMs = dur.trim().toLong()

                        //save chunk
                        saveRecordingChunk(rid, durationMs)

                        // A continued recording replaces its saved file: the old file is deleted,
                        // the new one is renamed to the saved name, and the row is updated with
                        // the new path. A new recording gets a fresh row with the generated name
                        // and the stored format values.
                        val theFile = currentRecording
                        if (theFile != null) {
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
                                channelCount,
                                durationMillis
                            )
                            if (result != null) {
                                throw Exception("SAVE_AUTO : saveRecording failed $result")
                            }
                        }
                        // Clears every recovery key and CONTINUE_REC_SP, so nothing from this
                        // session can be resumed or mistaken for a continuation.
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
                // Stops the recorder if there is one and deletes the open take. The backup and
                // recovery keys are kept.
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


    /**
     * Main-thread end of a successful start or over-record start. It broadcasts, wires the
     * notification buttons, sets idleState to RECORDING so an answered call can pause, and clears
     * isStopping to let commands in again.
     */
    private inner class ServiceStartedBroadcast(
        private val service: AudioRecorderService,
        private val intent: Intent
    ) : Runnable {
        override fun run() {
            service.sendBroadcast(intent)
            setupNotificationActions(service, service.applicationContext)
            idleState = "RECORDING"
            service.isStopping = false
        }
    }

    /**
     * Broadcasts, sets idleState to IDLE and stops the service.
     */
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

    /**
     * Not inner, so it reaches the service only through its argument and reaches idleState through
     * the companion. It reports when_error with the exception text, clears isStopping and stops
     * the service, so a failed start leaves no running service.
     */
    private class StartErrorBroadcast(
        private val e: Exception,
        private val service: AudioRecorderService
    ) : Runnable {
        override fun run() {
            val intent = Intent("MY_SERVICE_FILTER").apply {
                putExtra("update_ui", "when_error")
                putExtra("when_error", e.toString())
            }
            service.sendBroadcast(intent)
            idleState = "IDLE"
            service.isStopping = false
            e.printStackTrace()
            service.stopSelf()
        }
    }

    /**
     * Ends a completed save: it broadcasts, sets idleState to IDLE and stops the service.
     */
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

    /**
     * Puts when_error on the caller's intent, which may already carry earlier extras, then stops
     * the service.
     */
    private inner class AutoSaveErrorBroadcast(
        private val e: Exception,
        private val intent: Intent,
        private val service: AudioRecorderService
    ) : Runnable {
        override fun run() {
            e.printStackTrace()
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
        // A missing recorder, take path or id fails at once through AutoSaveErrorBroadcast, which
        // stops the service.
        try {
            if (!::recorder.isInitialized) throw Exception("tempRecPath not initialized!")
            if (!::tempRecPath.isInitialized) throw Exception("tempRecPath not initialized!")
            if (!::rid.isInitialized) throw Exception("rid is null!")

            // The state is read once, before any stop, and picks the branch below.
            val recorderState = recorder.getCurrentState()
            val rawName = applicationContext.defaultRecordingName()
            val rawPath = buildRecordingPath(rawName, recorder)

            // A continued recording was copied into a backup at start, so that backup must still
            // exist before anything is written.
            if (currentRecording != null) {
                if (backUpFile == null) {
                    throw Exception("SAVE_AUTO: backUpFile is null!")
                }
                if (!File(backUpFile!!).exists()) {
                    throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                }
            }

            when (recorderState) {
                // recorder still active: stop it, then combine its file with the backup if there is one
                Recorder.STATE_PAUSED, Recorder.STATE_RECORDING -> {
                    // The recorder is stopped whether paused or recording, and the ticker is
                    // cancelled before the take is read.
                    recorder.stop()
                    stopCapture()

                    if (!File(tempRecPath).exists()) {
                        throw Exception("SAVE_AUTO: tempRecPath does not exist!")
                    }

                    val inFilePath = backUpFile
                    if (inFilePath != null && File(inFilePath).exists()) {
                        // A pending over-record take is spliced into the backup and written
                        // straight to rawPath; otherwise backup and take are merged in order.
                        val shouldOverwrite = recordingState == RECORDING_STATE_OVER_RECORDING && lastPosition > -1
                        if (shouldOverwrite) {
                            mergeOverRecordedData(
                                tempRecPath,
                                inFilePath,
                                rawPath,
                                lastPosition,
                                recordingTitle,
                                sampleRate.toLong(),
                                bitRate
                            )
                            recordingState = RECORDING_STATE_NOT_RECORDING
                            lastPosition = -1
                        } else {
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
                        // With no backup, the take is copied to rawPath and then deleted.
                        val error = tempRecPath.copyFile(rawPath)
                        if (error != null) {
                            throw Exception(error.toString())
                        }
                        File(tempRecPath).delete()
                    }
                }
                // idle: the backup file holds the whole recording
                Recorder.STATE_NOT_RECORDING -> {
                    // When idle, the backup already holds the whole recording, so it is copied to
                    // rawPath and deleted. A missing or null backup fails the save.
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

            // The output must exist before any row is written. Its duration is stored for rid
            // first.
            if (File(rawPath).exists()) {
                val duration = handler.getDurationMillis(rawPath).trim().toLong()

                saveRecordingChunk(rid, duration)

                // No currentRecording means a new row. Otherwise the saved file is deleted, the
                // output is renamed to the saved name, and the existing row gets the new path.
                if (currentRecording == null) {
                    repository.createRecording(
                        rid,
                        rawName,
                        "None",
                        rawPath,
                        "",
                        recordingTitle,
                        bitRate,
                        channelCount,
                        durationMillis
                    )?.let { error ->
                        throw Exception("SAVE_AUTO : saveRecording failed $error")
                    }
                } else {
                    currentRecording?.let { recording ->
                        File(recording.filePath).delete()

                        val newName = handler.renameRecording(rawPath, recording.name)

                        repository.setRecordingDuration(recording, newName)?.let { error ->
                            throw Exception("SAVE_AUTO : saveChangesToRecording failed $error")
                        }
                    }
                }

                // Clears every recovery key in service_preferences and CONTINUE_REC_SP, so the
                // finished session cannot be resumed.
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

                // SavedBroadcast sends when_saved_auto and then stops the service.
                intent.putExtra("update_ui", "when_saved_auto")

                withContext(Dispatchers.Main) {
                    SavedBroadcast(this@AudioRecorderService, intent).run()
                }

            } else {
                throw Exception("SAVE_AUTO : final out does not exist!")
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                AutoSaveErrorBroadcast(e, intent, this@AudioRecorderService).run()
            }
        }
    }

    /**
     * The parts of this service name some steps differently; these names lead to the one
     * implementation.
     */
    fun stopRecording() {
        // Unlike stopRecorder, this lets any exception from stop propagate. The ticker is
        // cancelled only when stop returns normally.
        recorder.stop()
        cancelTimer()
    }

    /**
     * Pauses and cancels the ticker. startDurationTimer makes a new timer on resume.
     */
    fun pauseRecording() {
        recorder.pause()
        cancelTimer()
    }

    fun stopDurationTimer() = cancelTimer()

    private fun stopCapture() = cancelTimer()

    fun releaseRecorder() = cancelTimer()

    fun releaseRecorderState() = cancelTimer()

    /**
     * Posts through applicationContext, so callers need no context of their own.
     */
    fun refreshNotification() = refreshNotificationPermitted(applicationContext)

    suspend fun updateRecordingDuration(recordingId: String, duration: Long) =
        saveRecordingChunk(recordingId, duration)

    companion object {
        const val RECORDING_STATE_NOT_RECORDING = "not_recording"
        const val RECORDING_STATE_OVER_RECORDING = "over_recording"

        // Process-wide. The values set here are not_recording, simple_recording, over_recording
        // and hovering. Only over_recording changes what pause and save do, and only while
        // lastPosition is not -1.
        var recordingState: String = RECORDING_STATE_NOT_RECORDING

        // Process-wide notification state. It is RECORDING after a start broadcast, PAUSED after a
        // call pause, and IDLE after a stop, a save or a start error. handleCallState acts only on
        // RECORDING.
        var idleState: String = "IDLE"

        /**
         * Compared against CONTINUE_RECORDING when resuming from the idle state. That value is
         * one of idleState's (see ContinueRecordingNotification), so both names read one field.
         */
        var recordingMode: String
            get() = idleState
            set(value) {
                idleState = value
            }

        // Process-wide position of the session in milliseconds. It is set at start, after each
        // splice, on over-record and on resume. The save commands refuse it below 2500, and
        // onCreate resets it to 0.
        var recordingOffset: Long = 0

        /** The timer task counts the recording position under this name; it is recordingOffset. */
        var elapsedMillis: Long
            get() = recordingOffset
            set(value) {
                recordingOffset = value
            }

        const val CHANNEL_ID = "VOICE_RECORDER_CHANNEL"

        const val INTENT_DATA_TAG = "COMMAND_HEADER"
        const val NOTIFICATION_INTENT_TAG = "INTENT_FROM_NOTIFICATION"

        // One id for the foreground notification and every later notify, so each repost replaces
        // the same notification.
        const val NOTIFICATION_ID = 123

        private const val TAG = "RECORD_SERVICE"

        // update_ui values the command handlers send; RecorderActivity's receiver acts on these.
        const val OVER_RECORDING_START_TEXT = "when_resumed"
        // Several of these constants share the value when_resumed, so the screen cannot tell those
        // cases apart by update_ui alone.
        const val WHEN_RESUMED_AGAIN_TEXT = "when_resumed"
        const val WHEN_RESUMED_FROM_START = "when_resumed"
        const val RESUMING_START_AND_OVER_RECORDING_TEXT = "show_loading_dialog"
        const val WHEN_PAUSED_AND_UPDATED_TEXT = "when_paused"
        const val WHEN_RESUMED_AGAIN_NOTIFICATION_TEXT = "when_resumed"
        const val WHEN_RESUMED_NOTIFICATION_TEXT = "when_resumed"
        const val WHEN_RESUMED_FROM_START_NOTIFICATION_TEXT = "when_resumed"

        // Called from either listener. Only OFFHOOK acts, pausing the recorder when idleState is
        // RECORDING. Ringing and idle only log, and nothing resumes when the call ends.
        fun handleCallState(instance: AudioRecorderService, state: Int) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> Log.d(TAG, "CALL_STATE: IDLE")
                TelephonyManager.CALL_STATE_RINGING -> Log.d(TAG, "CALL_STATE: RINGING")
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    // An answered call pauses an ongoing recording
                    if (idleState == "RECORDING") {
                        // This pause changes neither isStopping nor recordingState, so an
                        // over-record take is paused like a plain one.
                        instance.recorder.pause()
                        instance.stopDurationTimer()
                        val intent = Intent("MY_SERVICE_FILTER").apply {
                            putExtra("update_ui", "when_paused")
                        }
                        instance.sendBroadcast(intent)
                        // PAUSED keeps a second OFFHOOK from pausing again until a start broadcast
                        // sets RECORDING once more.
                        idleState = "PAUSED"

                        instance.showPausedNotification(instance.applicationContext)
                    }
                    Log.d(TAG, "CALL_STATE: OFF_HOOK")
                }
            }
        }

        // appDir and the name are joined as they are, with no separator added, and the extension
        // follows by recorder type. For example, the name Rec with an Mp3Recorder gives appDir +
        // Rec.mp3, and an unknown recorder type gets no extension.
        fun buildRecordingPath(fileNameOnly: String, recorder: Recorder): String {
            val baseFile = AppPaths.appDir + fileNameOnly

            val extension = when (recorder) {
                is WavRecorder -> ".wav"
                is Mp3Recorder -> ".mp3"
                is AacRecorder -> ".m4a"
                else -> return baseFile // unknown recorder → return base
            }

            return baseFile + extension
        }

        // Sets the shared state back to not_recording, the value recordingState starts with.
        fun resetRecordingState() {
            AudioRecorderService.recordingState = "not_recording"
        }

        // The helpers in this package call these members in the static form that takes the
        // service first.
        fun setupNotificationActions(service: AudioRecorderService, context: Context) =
            service.setupNotificationActions(context)

        // Same static form as setupNotificationActions: the service comes first and the call goes
        // to its instance method.
        fun refreshNotificationPermitted(service: AudioRecorderService, context: Context) =
            service.refreshNotificationPermitted(context)

        suspend fun saveAutoRecording(service: AudioRecorderService, error: Int) =
            service.saveAutoRecording(error)
    }
}

// The service calls these file helpers in extension form.
private fun String.copyFile(newFilePath: String): String? = copyFile(this, newFilePath)

/**
 * The folds rely on this adding the receiver file's data onto appendingPath. It returns an error
 * message, or null on success.
 */
private fun String.appendFile(appendingPath: String): String? = appendFile(this, appendingPath)

/**
 * Gives the save paths a recording name from this context through the imported helper.
 */
private fun Context.defaultRecordingName(): String = defaultRecordingName(this)

/** The recorder's state under the property name the service reads it by. */
val Recorder.currentState: Int get() = getCurrentState()

/** The service keeps the sample rate as an Int; the file manager takes it as a Long. */
fun AudioFileManager.mergeAudioFiles(
    first: String,
    second: String,
    output: String,
    mimeType: String,
    channels: Int,
    sampleRate: Int
): String? = mergeAudioFiles(first, second, output, mimeType, channels, sampleRate.toLong())

/** The newest amplitude sample stored for a recording, or null when it has none. */
private suspend fun RecordingRepository.getLastAmplitude(recordingId: String): AmplitudeSample? =
    recordingDao.getMaxDuration(recordingId)?.let { recordingDao.getAmplitude(recordingId, it) }
