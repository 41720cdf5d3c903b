package com.example.voicerecorder.services

import E.q_2
import E.s_2
import E.v_2
import F.b_2
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.RemoteViews
import entities.AmplitudeSample
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.recorder.RecorderActivity
import app.analytics.AppPaths
import data.RecordingRepository
import app.recording.AudioFileManager
import foreground.ForegroundStarter
import receivers.ReceiverRegistrar
import app.recorder.AacRecorder
import app.recorder.Mp3Recorder
import app.recorder.Recorder
import app.recorder.WavRecorder
import java.io.File
import java.util.LinkedList
import java.util.Timer
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

class AudioRecorderService : Service() {
    lateinit var recorder: Recorder
    lateinit var repository: RecordingRepository
    lateinit var handler: AudioFileManager
    lateinit var telephonyManager: TelephonyManager
    lateinit var notificationBuilder: q_2
    var timer: Timer? = null
    var currentRecording: MyRecording? = null
    val pendingChunks = LinkedList<AmplitudeSample>()
    var isPaused = false
    var isDarkMode: Boolean = false
    var outputPath: String? = null
    var backupFilePath: String? = null
    var backUpFile: String? = null
    var lastPosition: Long = -1L
    lateinit var remoteView: RemoteViews
    lateinit var pIntentMain: PendingIntent
    lateinit var pIntentPauseResume: PendingIntent
    lateinit var pIntentMarkDiscard: PendingIntent
    lateinit var pIntentSave: PendingIntent

    /**
     * The duration is stored against outputPath, so the key must equal the path the recording was
     * saved under.
     */
    suspend fun saveRecordingChunk(outputPath: String, duration: Long) {
        repository.updateDuration(outputPath, duration)
    }

    /**
     * Built only on API 31 (S) and up, null below. The !! in register and unregister relies on the
     * same version check.
     */
    val telephonyCallback: CallStateCallback? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) CallStateCallback(this) else null

    /**
     * Must take the same version branch as registerCallListener, since each API removes only what
     * it added.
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
     * On API 31+ callbacks run on the main executor. Below that, a failure from listen is only
     * printed and recording goes on without call handling.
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

    val callStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            handleCallState(this@AudioRecorderService, state)
            super.onCallStateChanged(state, phoneNumber)
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onCreate() {
        super.onCreate()
        handler = AudioFileManager(applicationContext)
        repository = RecordingRepository(applicationContext)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        remoteView = RemoteViews(applicationContext.packageName, com.example.voicerecorder.R.layout.notification_design)
        // recordingOffset lives in the companion and outlives any one service instance, so each
        // new service resets it.
        recordingOffset = 0L

        //NotificationAction Intents
        val notificationIntent1 = Intent(applicationContext, RecorderActivity::class.java).apply {
            putExtra("SERVICE_DATA", NOTIFICATION_INTENT_TAG)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The three service PendingIntents below target the same component and differ only in
        // extras, which Intent.filterEquals ignores. Their distinct request codes are what keep
        // them separate; reusing a code would make one action fire another's extras.
        pIntentMain = PendingIntent.getActivity(applicationContext, 576378, notificationIntent1, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val pIntentPauseResumeIntent = Intent(applicationContext, AudioRecorderService::class.java).apply {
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

        val file = File(AppPaths.appDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        // Named by creation time in epoch millis with no extension, e.g. ".../1700000000000".
        outputPath = File(handler.externalDocsDir, System.currentTimeMillis().toString()).absolutePath

        // The "pause_for_calls" preference decides whether a call listener is registered.
        // onDestroy unregisters only while isPaused is true, so the flag must still match what was
        // registered here.
        isPaused = applicationContext.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
            .getBoolean("pause_for_calls", false )
        if(isPaused) {
            registerCallListener()
        }

        // An undefined night mode is treated as light.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        isDarkMode = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, light mode is active
            Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, dark mode is enabled
            else -> false
        }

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


        // Both branches register the same receiver, and onDestroy unregisters it unconditionally,
        // so registration here must not be skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.register(this, shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        } else {
            registerReceiver(shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        }


        notificationBuilder = q_2(applicationContext, CHANNEL_ID).apply {
            u.icon = com.example.voicerecorder.R.drawable.ic_queue_music
            g = pIntentMain
            q = remoteView
            j = -1
            p = 1
            e(s_2())
            s = 1
        }

        val notification = notificationBuilder.a()

        // The service must enter the foreground soon after starting. On API 30+ this is done
        // through ForegroundStarter.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            ForegroundStarter.start(this, notification)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    fun refreshNotificationPermitted(context: Context) {
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification, com.example.voicerecorder.R.drawable.ic_mic_stop_40dp)
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard,
            com.example.voicerecorder.R.drawable.ic_mic_discard_40dp
        )
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.recording))

        // Posting needs POST_NOTIFICATIONS. Without it the RemoteViews changes stay in memory and
        // appear at the next successful post. Errors are printed, never thrown.
        if (b_2.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.a()
                v_2(context).a(notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }



    fun showPausedNotification(context: Context) {
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_notification,
            com.example.voicerecorder.R.drawable.ic_mic_record_40dp
        )
        remoteView.setImageViewResource(com.example.voicerecorder.R.id.iv_mark_discard,
            com.example.voicerecorder.R.drawable.ic_mic_check_40dp
        )
        remoteView.setTextViewText(com.example.voicerecorder.R.id.tv_timer_notification, getString(com.example.voicerecorder.R.string.paused))

        if (b_2.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.a()
                v_2(context).a(notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    /**
     * Binds the pause/resume, mark/discard and save buttons to the intents built in onCreate, then
     * shows the recording icons.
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
        if (b_2.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)  == PackageManager.PERMISSION_GRANTED) {
            try {
                val notification = notificationBuilder.a()
                v_2(context).a(notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the service's current resources, not newConfig. Any night-mode value other than
        // YES falls back to light colours.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        isDarkMode = when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> false // Night mode is not active, light mode is active
            Configuration.UI_MODE_NIGHT_YES -> true // Night mode is active, dark mode is enabled
            else -> false
        }

        // Without notification permission the text colours are left unchanged, so a later refresh
        // still shows the previous theme's colours.
        if (b_2.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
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
                val notification = notificationBuilder.a()
                v_2(applicationContext).a(notification)
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle any other types of exceptions
            }
        }
    }

    override fun onDestroy() {
        if (isPaused) {
            unregisterCallListener()
        }
        Log.d("AUDIO_RECORDING_SERVICE", "ON_DESTROY")
        unregisterReceiver(shutdownReceiver)
        super.onDestroy()
    }

    /**
     * Only the shared companion state changes; the recorder and timer are left untouched.
     */
    fun resetRecordingState() {
        AudioRecorderService.recordingState = "not_recording"
    }

    /**
     * APP_DIR is joined by plain concatenation, so it must end with a separator. For example,
     * "rec1" with a WavRecorder gives APP_DIR + "rec1.wav", and an unrecognised recorder gives
     * APP_DIR + "rec1".
     */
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


    /**
     * Preconditions are that the backup file exists and 0 <= recordingOffset <= backup duration in
     * ms. The recorder and timer are stopped before the temp file's duration is read.
     * restoreRecording returns null on success and a message otherwise. Both source files are
     * deleted only after success, and every failure reaches the caller.
     */
    private fun mergeOverRecordedData(tempPath: String, backupPath: String, outputPath: String, recordingOffset: Long, title: String, lastPosition: Long, rate: Int) {
        try {
            // This logs the field this.lastPosition, not the lastPosition parameter passed to
            // restoreRecording.
            Log.d("AUDIO_RECORDING_SERVICE", "OVER-RECORDED DATA : $recordingState , ${this.lastPosition}")
            val backupFile = File(backupPath)
            val tempFile = File(tempPath)
            if (backupFile?.exists() == false) {
                throw Exception("mergeOverRecordedDataToBackupFile : backup file does not exist!")
            }
            // getDurationMillis yields text that is trimmed and parsed, so a non-numeric result
            // throws NumberFormatException.
            val backInitialDuration = handler.getDurationMillis(backupPath!!).trim().toLong()
            if (recordingOffset > -1 && recordingOffset <= backInitialDuration) {
                // STOP RECORDER AND TIMER
                recorder.stop()
                stopDurationTimer()

                if (!File(tempPath!!).exists()) {
                    throw Exception("temp Recording File not exist")
                }
                val tempFileTotalDuration = handler.getDurationMillis(tempPath).trim().toLong()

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
     * The count starts from the backup file's duration, so a resumed recording continues from its
     * earlier length instead of zero. With no backup file it starts at 0.
     */
    private fun startDurationTimer() {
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
        // The first tick comes after 100 ms, then one every 100 ms on the Timer's own thread.
        timer?.schedule(uiUpdateTimerTask, 100, 100)
    }

    /**
     * Fields here are process-wide and shared by every service instance and by handleCallState.
     */
    companion object {
        var recordingOffset: Long = 0L

        var recordingState = "not_recording"

        const val CHANNEL_ID = "VOICE_RECORDER_CHANNEL"

        const val INTENT_DATA_TAG = "COMMAND_HEADER"
        const val NOTIFICATION_INTENT_TAG = "INTENT_FROM_NOTIFICATION"

        private const val NOTIFICATION_ID = 123

        private const val TAG = "RECORD_SERVICE"
        var idleState = "IDLE"

        /**
         * Only OFFHOOK acts, and only while idleState is "RECORDING". Setting it to "PAUSED" makes
         * a second OFFHOOK event a no-op. IDLE and RINGING never resume recording.
         */
        fun handleCallState(instance: AudioRecorderService, state: Int) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> Log.d(TAG, "CALL_STATE: IDLE")
                TelephonyManager.CALL_STATE_RINGING -> Log.d(TAG, "CALL_STATE: RINGING")
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    // An answered call pauses an ongoing recording
                    if (idleState == "RECORDING") {
                        instance.recorder.pause()
                        instance.stopDurationTimer()
                        // Listeners on "MY_SERVICE_FILTER" receive update_ui=when_paused so the
                        // screen can match the paused recorder.
                        val intent = Intent("MY_SERVICE_FILTER").apply {
                            putExtra("update_ui", "when_paused")
                        }
                        instance.sendBroadcast(intent)
                        idleState = "PAUSED"

                        instance.showPausedNotification(instance.applicationContext)
                    }
                    Log.d(TAG, "CALL_STATE: OFF_HOOK")
                }
            }
        }
    }



}
