/*
 * Drives the recording screen: the foreground AudioRecorderService does the recording, and this
 * activity sends it commands as intents carrying a COMMAND_HEADER extra. It redraws itself from
 * the broadcasts the service sends back on MY_SERVICE_FILTER, keyed by update_ui, and on
 * MY_FILTER. RecorderViewModel feeds amplitudes and playback progress to the waveform through its
 * listener, and plays back the paused part. onCreate picks a start path: rebuild the UI for a
 * service already running, resume a recording handed in under DATA_RA, resume an emergency
 * recording, or start a new one. Flags such as isDiscarded, isContinuePending and savePending hold
 * a user action until the matching broadcast or onResume arrives, and the id of the current
 * recording is read from the rec_id preference in service_preferences.
 */
package com.example.voicerecorder.screens.recorder

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.services.AudioRecorderService
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.premiumhelper.PremiumHelper
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.core.content.IntentCompat
import app.recorder.listeners.checkIfContinuedRecordingFileIsDeleted
import app.recordingname.ActionClickListener
import app.ui.tasks.RecorderRunnable
import app.recordings.FlagAdapter
import app.dialogs.ConfirmDialog
import checks.StartupCheck
import databinding.ActivityRecorderBinding
import app.dialogs.DialogStyle
import dialogs.InfoDialog
import app.dialogs.LoadingSheet
import app.dialogs.DialogCallback
import app.analytics.EventLogger
import permissions.ChangesDialog
import app.recordingname.RecordingNameSheet
import preferences.AppPreferences
import app.dialogs.SaveOptionsDialog
import utils.AppUtils
import app.recorder.viewmodel.RecorderViewModel
import viewmodel.RecorderViewModelFactory

class RecorderActivity : AppCompatActivity() {
    /**
     * Built with the activity, before onCreate runs. Its listener reaches binding and viewModel
     * only when a flag is removed, so removal needs onCreate to have run. The position given is
     * the index of the wave bar whose flag is cleared and must lie within waves.
     */
    val adapter = FlagAdapter(ArrayList(), object : FlagAdapter.Listener {
        override fun onFlagRemoved(position: Int, duration: Long) {
            binding.waveForm.waves[position].flagged = false
            binding.waveForm.invalidate()
            // The flag is removed from the recording that service_preferences names as current;
            // without a rec_id this throws.
            val recId = getSharedPreferences(
                "service_preferences",
                MODE_PRIVATE
            ).getString("rec_id", null) ?: throw Exception("rid null;")
            viewModel.removeFlag(recId, duration)
        }
    })

    /**
     * Registered in onCreate and built enabled, so every back press comes here rather than closing
     * the screen directly.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Confirming stops the recording as the cancel button does; the service's discard
            // broadcast then leaves the screen.
            if (AppUtils.isServiceRunning(
                    applicationContext,
                    AudioRecorderService::class.java
                )
            ) {
                // Stored in cancelDialog, the field that the when_resumed branch and onDestroy
                // dismiss.
                cancelDialog = ConfirmDialog(
                    this@RecorderActivity,
                    layoutInflater,
                    getString(R.string.are_u_sure_u_cancel_recording_q),
                    getString(R.string.this_will_stop_the_current_recording_code_lost),
                    getString(R.string.are_u_sure_u_cancel_recording_q),
                    getString(R.string.cancel),
                    object : ConfirmDialog.Listener {
                        override fun onConfirm() {
                            sendServiceCommand("stop_service")
                        }

                        override fun onCancel() {}
                    }
                )
                cancelDialog?.show()

            } else {
                // No recording is active, so back returns to the main screen and finishes this
                // one.
                navigateToMain()
            }
        }
    }

    /**
     * Callbacks from RecorderViewModel; onCreate assigns this object to viewModel.listener.
     */
    private val viewModelListener = object : RecorderViewModel.Listener {
        override fun onProgressChanged(progress: Int) {
            // Progress is scaled down by 100 to a bar index. A value of 100 or less does not move
            // the cursor and only appends a flat bar.
            if (progress <= 100) {
                binding.waveForm.addAmplitude(0)
                return
            }
            // Rounds to the nearest bar: progress 1250 gives 12.5 and index 13, while progress
            // 1240 gives index 12.
            val index = (progress / 100.0f).roundToInt()
            val waveForm = binding.waveForm
            val steps = index - waveForm.cursorIndex
            // The animation spans the pixel width of the bars to move, but its value is never
            // read. It only triggers a redraw on each frame for 100 ms, while cursorIndex is set
            // at once below.
            val animator = ValueAnimator.ofFloat(0.0f, (waveForm.barWidth + waveForm.barGap) * steps)
            animator.duration = 100L
            animator.addUpdateListener { waveForm.invalidate() }
            animator.start()
            waveForm.cursorIndex = index
        }

        override fun onAmplitude(amp: Int) {
            // A value of -1 carries no amplitude and adds nothing to the waveform.
            if (amp == -1) return
            // Uses the same scaling as the progress: 2549 becomes a bar of 25, and anything up to
            // 100 becomes a flat bar of 0.
            if (amp <= 100) {
                binding.waveForm.addAmplitude(0)
            } else {
                binding.waveForm.addAmplitude((amp / 100.0f).roundToInt())
            }
        }

        override fun onStarted(duration: Int) {
            // Posted to the UI thread, since the text view may only be changed there.
            runOnUiThread {
                binding.durationText.text = AppUtils.formatTimeSpaced(duration.toLong())
            }
        }
    }

    /**
     * Handles broadcasts on MY_FILTER.
     */
    private val mainReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts without extras or without a HEADING string are dropped. Of the headings,
            // only DURATION is acted on, and its extras are handed on whole on the UI thread.
            val extras = intent?.extras ?: return
            val heading = extras.getString("HEADING") ?: return
            if (heading == "DURATION") {
                runOnUiThread {
                    RecorderRunnable(4, extras, this@RecorderActivity).run()
                }
            }
        }
    }

    /**
     * Handles the service's state broadcasts on MY_SERVICE_FILTER. The update_ui extra picks the
     * branch, and a broadcast without it is ignored.
     */
    private val serviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val tag = intent?.extras?.getString("update_ui") ?: return
            // An exception in any branch, such as reading a lateinit field before it is set, is
            // printed and dropped. The receiver then keeps handling later broadcasts.
            try {
            when (tag) {
                "when_started_cr" -> {
                    // A continued recording is ready in a paused state, so playback is offered and
                    // the loading sheet from the start path is closed.
                    showPausedState()
                    binding.waveForm.invalidate()
                    binding.playButton.visibility = View.VISIBLE
                    loadingSheet.dismiss()
                }

                "update_should_overrecord" -> {
                    // The player state is read before stopping so that the branch below knows
                    // whether the user was listening.
                    val recState = viewModel.getPlayerState()
                    viewModel.stopPlayer()
                    // If the user was listening, stopping playback moves the cursor back to the
                    // end and resumes plain recording instead of over-recording.
                    if (recState == "playing_x") {
                        binding.waveForm.cursorIndex = binding.waveForm.waves.lastIndex
                        binding.waveForm.invalidate()
                        sendServiceCommand("pr_notification")

                    } else {
                        // Over-recording needs the cursor to be before the last sections of the wave
                        val canOverRecord = if (binding.waveForm.cursorIndex <= binding.waveForm.waves.size - 3) {
                            true
                        } else {
                            binding.waveForm.cursorIndex = binding.waveForm.waves.lastIndex
                            false
                        }
                        // With 10 bars, a cursor at 7 passes (7 <= 7), and over-recording starts
                        // from there. A cursor at 8 fails, so the cursor jumps to bar 9 and
                        // recording resumes at the end.
                        if (canOverRecord) {
                            binding.waveForm.isPaused = false
                            // The starting offset for the service is taken from the waveform's
                            // cursor and floored at 0.
                            val waveFormDur = binding.waveForm.getCurrentDuration().coerceAtLeast(0)
                            Intent(
                                this@RecorderActivity,
                                AudioRecorderService::class.java
                            ).apply {
                                putExtra("COMMAND_HEADER", "over_record")
                                putExtra("start_dur_for_or", waveFormDur)
                                ContextCompat.startForegroundService(applicationContext, this)
                            }
                        } else {
                            binding.waveForm.isPaused = false
                            sendServiceCommand("pr_notification")
                        }
                    }
                }

                "when_started" -> {
                    // Recording has begun: the pause control shows and playback is hidden.
                    showRecordingState()
                    binding.playButton.visibility = View.INVISIBLE
                }

                "when_discarded" -> {
                    // The service has stopped; which branch runs depends on the action that
                    // stopped it.
                    showPausedState()
                    // Set by the discard button: the waveform and time are reset, and a fresh
                    // recording starts on the same screen. The flag is cleared so that the next
                    // stop leaves normally.
                    if (isDiscarded) {
                        binding.durationText.text = AppUtils.formatTimeSpaced(0)
                        binding.waveForm.waves.clear()
                        binding.waveForm.cursorIndex = 0
                        binding.waveForm.invalidate()

                        sendServiceCommand("START_RECORDING_NORMALLY")
                        isDiscarded = false
                    } else if (isPaused) {
                        showErrorDialog(getString(R.string.sorry_failed_to_finish_recording))
                    } else {
                        // Otherwise, as after a cancel, the user goes back to main without the
                        // player opening.
                        MainActivity.shouldOpenPlayer = false

                        navigateToMain()
                    }
                }

                "when_saved" -> {
                    // As in the auto-save branch, a save received in the background is completed
                    // by onResume.
                    if (isInForeground) {
                        onRecordingSaved()
                    } else {
                        savePending = true
                    }
                }
                "when_saved_auto" -> {
                    val app = application as MyVoiceRecorder
                    // The sheet shown by saveRecording is closed, and save and discard are
                    // disabled so that nothing else is sent before the screen leaves.
                    if (this@RecorderActivity::loadingSheet.isInitialized && loadingSheet.isShowing) loadingSheet.dismiss()
                    disableControls(this@RecorderActivity)
                    if (isInForeground) {
                        onRecordingSaved()
                    } else {
                        savePending = true
                    }
                }

                "when_resumed" -> {
                    // Recording has resumed: any playback of the paused part is stopped and the
                    // cursor returns to the end.
                    if (viewModel.getPlayerState() != "player_idle") {
                        viewModel.stopPlayer()
                        binding.waveForm.cursorIndex = binding.waveForm.waves.lastIndex
                        binding.waveForm.invalidate()
                        Log.d("RECORDER_ACTIVITY", "PLAYER_IDLE")
                    }
                    // In plain recording the cursor follows the newest bar.
                    if (AudioRecorderService.recordingState == "simple_recording") {
                        binding.waveForm.cursorIndex = binding.waveForm.waves.lastIndex
                        binding.waveForm.invalidate()
                        Log.d("RECORDER_ACTIVITY", "DynamicWaveForm.WAVE_MODE_RECORD")
                    }
                    showRecordingState()
                    binding.playButton.visibility = View.INVISIBLE
                    // The cancel confirmation and the name sheet belong to the paused state, so
                    // they are closed when recording resumes.
                    cancelDialog?.run { if (dialog.isShowing) dialog.dismiss() }
                    promptDialog?.dismiss()
                }

                "when_paused" -> {
                    // OUT_DURATION reads as 0 when absent, which leaves the waveform's maximum as
                    // it was.
                    intent.extras?.getLong("OUT_DURATION")?.let { dur ->
                        Log.d("Max_Duration", dur.toString())
                        if (dur > 0) {
                            binding.waveForm.setMaxDuration(dur)
                        }
                    }
                    // Any playback still running is stopped before the paused UI is shown.
                    if (viewModel.getPlayerState() != "player_idle") {
                        viewModel.stopPlayer()
                    }
                    binding.playButton.setImageResource(R.drawable.rv_big_play_lav)
                    binding.waveForm.isPaused = true
                    if (loadingSheet.isShowing) loadingSheet.dismiss()
                    showPausedState()
                    binding.playButton.visibility = View.VISIBLE
                    // The pause button clears amplitudesLoaded, so the paused waveform is rebuilt
                    // from the stored recording on the IO dispatcher.
                    if (!viewModel.amplitudesLoaded) {
                        Log.d("RECORDER_ACTIVITY", "AMPLITUDES ARE LOADING")
                        lifecycleScope.launch(Dispatchers.IO) {
                            loadRecording(this@RecorderActivity)
                        }
                    }
                    // A pending continue turns this pause into a save. The flag is cleared first
                    // so that the next pause does not save again.
                    if (isContinuePending) {
                        isContinuePending = false
                        saveRecording()
                    } else {
                        // The tutorial preference is switched off before the dialog shows, so the
                        // tutorial appears only once, whether from here or from the name sheet.
                        if (PreferenceManager.getDefaultSharedPreferences(this@RecorderActivity)
                                .getBoolean("SHOULD_SHOW_TUTORIAL", true)
                        ) {
                            PreferenceManager.getDefaultSharedPreferences(this@RecorderActivity)
                                .edit().putBoolean("SHOULD_SHOW_TUTORIAL", false).apply()
                            showTutorialDialog(this@RecorderActivity)
                        }
                    }
                }

                "show_amps" -> {
                    // A broadcast without AMPS_PATH is ignored; the JSON is parsed off the main
                    // thread.
                    val samplesJson = intent.extras?.getString("AMPS_PATH") ?: return
                    lifecycleScope.launch(Dispatchers.IO) {
                        showSamplesFromJson(this@RecorderActivity, samplesJson)
                    }
                }

                "play_file_ready" -> {
                    // The loading sheet covers the time until playback starts.
                    if (this@RecorderActivity::loadingSheet.isInitialized && !loadingSheet.isShowing) {
                        loadingSheet.show()
                    }
                    // Playback needs both the file path from the broadcast and the current rec_id;
                    // without either, nothing is played.
                    val extras = intent.extras ?: return
                    val playFile = extras.getString(
                        "play_file_ready",
                        null
                    ) ?: return
                    val recId =
                        getSharedPreferences("service_preferences", MODE_PRIVATE).getString(
                            "rec_id",
                            null
                        ) ?: return
                    var playDuration = extras.getLong("PLAY_DURATION", 0L)
                    // The cursor bar is read here on the main thread, before the IO work begins.
                    val position = binding.waveForm.getCurrentIndex()
                    // Playback starts 100 earlier than reported when there is room: 5300 becomes
                    // 5200, while 80 stays 80.
                    if (playDuration > 100) playDuration -= 100
                    lifecycleScope.launch(Dispatchers.IO) {
                        playPausedRecording(this@RecorderActivity, recId, position, playDuration, playFile)
                    }
                }

                "show_loading_dialog" -> {
                    if (this@RecorderActivity::loadingSheet.isInitialized) {
                        loadingSheet.show()
                    }
                }

                "when_error" -> {
                    if (this@RecorderActivity::loadingSheet.isInitialized && loadingSheet.isShowing) {
                        loadingSheet.dismiss()
                    }
                    // Falls back to a fixed message when the broadcast carries none.
                    val errorMessage = intent.extras?.getString("when_error")
                        ?: "Something Went Wrong!"
                    showPausedState()
                    showErrorDialog(errorMessage)
                }
                "recorder_error" -> {
                    if (this@RecorderActivity::loadingSheet.isInitialized && loadingSheet.isShowing) {
                        loadingSheet.dismiss()
                    }
                    // A missing code reads as -1 and falls through to the generic message.
                    val errorCode = intent.extras?.getInt("recorder_error", -1)
                    showPausedState()
                    // After a recorder error, save is disabled and discard stops responding until
                    // showRecordingState runs again.
                    disableControls(this@RecorderActivity)
                    when (errorCode) {
                        // Code 47563 shows the continue failure and code 47565 shows the
                        // recording-limit message.
                        47563 -> {
                            showErrorDialog(getString(R.string.sorry_failed_to_continue_recording))
                        }

                        47565 -> {
                            showErrorDialog(getString(R.string.sorry_u_have_reached_recording_limit))
                        }
                        else ->
                            showErrorDialog("UPDATE_ERROR_RECORDER: Failed to pause/Resume!")
                    }
                }
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used by the permissions dialog. It asks again only for what getMissingPermissions reports
     * and does nothing when that list is empty.
     */
    val permissionListener = object : ChangesDialog.Listener {
        override fun onRequest() {
            val permissions = getMissingPermissions()
            if (permissions.isNotEmpty()) {
                // A permission that needs no rationale was denied for good, so the user is sent to
                // the app's settings page instead of a system prompt that would not show.
                val shouldGoSettings = permissions.any { !shouldShowRequestPermissionRationale(it) }
                if (shouldGoSettings) {
                    PremiumHelper.getInstance().g()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:$packageName")
                    }
                    startActivity(intent)
                } else {
                    // The notification permission is requested together with the missing ones.
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                    ActivityCompat.requestPermissions(this@RecorderActivity, permissions.toTypedArray(), 2201)
                }

            }
        }
    }


    /**
     * binding, loadingSheet, viewModel and prefs are set in onCreate. The receivers and listeners
     * above use them, so those callbacks must not run before then.
     */
    lateinit var binding: ActivityRecorderBinding
    lateinit var loadingSheet: LoadingSheet

    lateinit var viewModel: RecorderViewModel
    /**
     * Read by the when_discarded branch to report a failed finish instead of leaving the screen.
     */
    var isPaused = false

    /**
     * True between onResume and onPause; the save broadcasts use it to decide whether to finish
     * now or defer.
     */
    private var isInForeground = false
    /**
     * Set when a save arrives in the background; onResume then runs onRecordingSaved.
     */
    var savePending = false

    /**
     * Shared by the back press, the cancel button and stopDialog, so the latest cancel-style
     * confirmation is the one dismissed later.
     */
    private var cancelDialog: ConfirmDialog? = null
    /**
     * The name sheet from saveRecording; it is closed when recording resumes and in onDestroy.
     */
    var promptDialog: RecordingNameSheet? = null
    var bottomSheetDialog: SaveOptionsDialog? = null
    lateinit var prefs: AppPreferences

    /**
     * Set by the discard button and cleared once the when_discarded branch restarts recording.
     */
    var isDiscarded = false
    /**
     * When true, the next when_paused broadcast calls saveRecording instead of checking for the
     * tutorial.
     */
    var isContinuePending = false
    var infoDialog: InfoDialog? = null
    /**
     * Tracked so that onDestroy can dismiss it; essentialsDialog reads and writes the same dialog.
     */
    var secondaryDialog: ConfirmDialog? = null
    var analytics: FirebaseAnalytics? = null

    /** The flag list's adapter, under the name the mark button uses. */
    val flagAdapter: FlagAdapter get() = adapter

    /** The discard confirmation; kept like the cancel confirmation so onDestroy dismisses it. */
    var stopDialog: ConfirmDialog?
        get() = cancelDialog
        set(value) {
            cancelDialog = value
        }

    /** The confirmation whose cancel clears [secondaryDialog] (see [ClearListener]). */
    var essentialsDialog: ConfirmDialog?
        get() = secondaryDialog
        set(value) {
            secondaryDialog = value
        }

    /** Confirming the discard dialog shows the paused state, logs it and stops the service. */
    class StopDialogCallback(activity: RecorderActivity) : ConfirmDialog.Listener by DiscardListener(activity)

    /** Confirming discards the recording and clears its flags; cancelling forgets the dialog. */
    class EssentialsDialogCallback(activity: RecorderActivity) : ConfirmDialog.Listener by ClearListener(activity)

    /**
     * Order matters: loadingSheet and viewModel exist before the receivers are registered, because
     * service broadcasts may arrive right after and their branches use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("RECORDER_ACTIVITY", "onCreate")
        val layout = layoutInflater.inflate(R.layout.activity_recorder, null, false)
        binding = ActivityRecorderBinding.bind(layout)
        val view = binding.root

        setContentView(view)

        EventLogger.log("recording_started")

        val app = application as MyVoiceRecorder

        AppUtils.readUiMode(this)

        getSharedPreferences("recorder_preferences", MODE_PRIVATE).getInt("is_premium", -1)

        //Initialise loading bottom sheet
        loadingSheet = LoadingSheet(this, layoutInflater)

        val factory = RecorderViewModelFactory(this)
        viewModel = ViewModelProvider(this, factory)[RecorderViewModel::class.java]

        analytics = FirebaseAnalytics.getInstance(this)

        //register receivers
        try {
            // Both receivers accept only this app's broadcasts. If registration fails, the error
            // is shown in a dialog and setup continues.
            ContextCompat.registerReceiver(
                this,
                mainReceiver,
                IntentFilter("MY_FILTER"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                this,
                serviceReceiver,
                IntentFilter("MY_SERVICE_FILTER"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            showErrorDialog(e.message.toString())
        }
        /**
         * Stays true until onDestroy clears it.
         */
        isRunning = true

        viewModel.listener = viewModelListener  // Set the listener

        binding.flagsList.adapter = adapter

        prefs = AppPreferences(this)
        /**
         * Shows quality, bitrate and format from the settings, with defaults of 102, 128000 and
         * audio/m4a when unset.
         */
        binding.formatText.text =
            AppUtils.formatQuality(prefs.preferences.getInt("recording_qty", 102), this) + ", " + AppUtils.formatBitrate(
                prefs.preferences.getInt(
                    "encoder_bitrate",
                    128000
                )
            ) + ", " + AppUtils.formatMimeType(
                prefs.preferences.getString(
                    "recording_format",
                    "audio/m4a"
                ) ?: "audio/m4a"
            )

        /**
         * Toggles playback of the paused part: pausing happens locally, while starting goes
         * through the service's pr_notification command.
         */
        binding.playButton.setOnClickListener {
            if (viewModel.getPlayerState() == "playing_x") {
                viewModel.pausePlayer()
                binding.playButton.setImageResource(R.drawable.rv_big_play_lav)
                binding.waveForm.isPaused = true
            } else {
                sendServiceCommand("pr_notification")
            }
        }

        binding.resumeButton.setOnClickListener {
            // Playback stops before the service toggles between pause and resume.
            viewModel.stopPlayer()
            sendServiceCommand("pause_resume_notification111")
        }
        binding.pauseAnimation.setOnClickListener {
            // Cleared so that the following when_paused broadcast reloads the amplitudes.
            viewModel.amplitudesLoaded = false
            sendServiceCommand("pause_only")
        }
        binding.discardButton.setOnClickListener {
            // Marks the stop as a discard, so the when_discarded branch clears and restarts
            // instead of leaving.
            isDiscarded = true
            sendServiceCommand("stop_service")
        }
        binding.tutorialButton.setOnClickListener {
            showTutorialDialog(this)
        }
        binding.cancelButton.setOnClickListener {
            // Unlike discard, confirming leaves isDiscarded false, so the resulting when_discarded
            // broadcast goes back to main.
            cancelDialog = ConfirmDialog(
                this,
                layoutInflater,
                getString(R.string.are_u_sure_u_cancel_recording_q),
                getString(R.string.this_will_stop_the_current_recording_code_lost),
                getString(R.string.are_u_sure_u_cancel_recording_q),
                getString(R.string.cancel),
                object : ConfirmDialog.Listener {
                    override fun onConfirm() {
                        sendServiceCommand("stop_service")
                    }

                    override fun onCancel() {}
                }
            )
            cancelDialog?.show()
        }

        binding.saveButton.setOnClickListener {
            saveRecording()
        }
        binding.markButton.setOnClickListener(ActionClickListener(this, 2))
        onBackPressedDispatcher.addCallback(backPressedCallback)

        /**
         * A running service means the screen is reopening on an existing recording. The UI is
         * rebuilt from the service's static state, and the return below skips starting a new
         * recording.
         */
        if (AppUtils.isServiceRunning(this, AudioRecorderService::class.java)) {
            val idleState = AudioRecorderService.idleState
            when (idleState) {
                "CONTINUE_RECORDING",
                "PAUSED" -> {
                    showPausedState()
                    // Without a rec_id, onCreate returns here before the loading sheet shows.
                    val recId =
                        getSharedPreferences("service_preferences", MODE_PRIVATE)
                            .getString("rec_id", null) ?: return
                    loadingSheet.show()
                    // The paused recording is reloaded off the main thread while the loading sheet
                    // is up.
                    lifecycleScope.launch(Dispatchers.IO) {
                        reloadRecording(this@RecorderActivity, recId)

                    }
                }

                "RECORDING" -> {

                    showRecordingState()
                    // During over-recording, the waveform is rebuilt from the stored recording. In
                    // plain recording, the service is asked to send its amplitudes, and
                    // amplitudesLoaded is cleared.
                    if (AudioRecorderService.recordingState == "over_recording") {
                        val recId =
                            getSharedPreferences("service_preferences", MODE_PRIVATE)
                                .getString("rec_id", null) ?: return
                        lifecycleScope.launch(Dispatchers.IO) {
                            overRecord(this@RecorderActivity, recId)
                        }
                    } else {
                        sendServiceCommand("SHOW_AMPS")
                        viewModel.amplitudesLoaded = false
                    }
                }
            }
            return
        }

        /**
         * A recording passed in DATA_RA is resumed instead of a new one being started, and
         * onCreate returns afterwards.
         */
        val recording = IntentCompat.getParcelableExtra(intent, "DATA_RA", MyRecording::class.java)
        if (recording != null) {
            // The duration is trimmed and parsed as a Long, so a non-numeric value throws
            // NumberFormatException.
            val value = viewModel.repository.fileHelper.getDurationMillis(recording.filePath)
                .trim()
                .toString()
                .toLong()
            binding.durationText.text = AppUtils.formatTimeSpaced(value)
            binding.formatText.text =
                " " + AppUtils.formatBitrate(recording.bitrate) + ", " + AppUtils.formatMimeType(
                    recording.format
                )
            // 36000000 ms is ten hours; at or above that, the limit message is shown.
            if (value >= 36000000) {
                showErrorDialog(getString(R.string.sorry_u_have_reached_recording_limit))
            }
            loadingSheet.show()
            lifecycleScope.launch(Dispatchers.IO) {
                resumeRecording(this@RecorderActivity, recording)
            }
            return
        }

        val launchReason = intent.extras?.getString("DATA")
        /**
         * EMERGENCY_RECORDING hands recovery to the service; neither the startup check nor the
         * storage check runs on this path.
         */
        if (launchReason == "EMERGENCY_RECORDING") {
            val recordingIntent =
                Intent(this, AudioRecorderService::class.java).apply {
                    putExtra("COMMAND_HEADER", "resume_emergency_recording")
                }
            ContextCompat.startForegroundService(applicationContext, recordingIntent)
        } else {
            val applicationContext = applicationContext
            // A non-null result from StartupCheck sends the user back to main instead of
            // recording.
            if (StartupCheck.check(applicationContext) != null) {
                navigateToMain()
            } else {
                val recordingToContinue: MyRecording?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    recordingToContinue = intent.getParcelableExtra("DATA_RA", MyRecording::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    recordingToContinue = intent.getParcelableExtra("DATA_RA")
                }
                // When getFreeStorageMb reports under 200, a snackbar is shown and no recording
                // starts.
                if (AppUtils.getFreeStorageMb() < 200) {
                    AppUtils.showLottieSnackbar(
                        this,
                        binding.root,
                        "Not Enough Space!",
                        0,
                        3000
                    )
                } else {
                    val recordingIntent =
                        Intent(this, AudioRecorderService::class.java).apply {
                            putExtra("COMMAND_HEADER", "START_RECORDING_NORMALLY")
                        }
                    if (recordingToContinue != null) {
                        val value = viewModel.repository.fileHelper.getDurationMillis(recordingToContinue.filePath)
                            .trim()
                            .toString()
                            .toLong()

                        try {
                            binding.durationText.text = AppUtils.formatTimeSpaced(value)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (value < 36000000) {
                            recordingIntent.putExtra("CONTINUE_RECORDING", recordingToContinue)
                            loadingSheet.show()
                            ContextCompat.startForegroundService(
                                applicationContext,
                                recordingIntent
                            )
                        }
                    }
                    else {
                        // With nothing to continue, a new recording starts.
                        ContextCompat.startForegroundService(
                            applicationContext,
                            recordingIntent
                        )
                    }
                }
            }
        }
        /**
         * Runs after the start paths that do not return early. On Android 13 and up, it asks for
         * notifications only when the permission is not yet granted.
         */
        if (launchReason == "NOTIFICATION_PERMISSION") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this@RecorderActivity,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {

                    requestPermissions(
                        arrayOf(
                            Manifest.permission.POST_NOTIFICATIONS
                        ), 342
                    )
                }
            }
        }
    }

    /**
     * The player stop and receiver removal come first, so no broadcast or callback reaches the
     * views while they go away. Every tracked dialog is then dismissed so that none outlives the
     * activity window.
     */
    override fun onDestroy() {
        viewModel.stopPlayer()
        unregisterReceiver(mainReceiver)
        unregisterReceiver(serviceReceiver)
        isRunning = false
        if (::loadingSheet.isInitialized && loadingSheet.isShowing)
            loadingSheet.dismiss()
        cancelDialog?.run { if (dialog.isShowing) dialog.dismiss() }
        promptDialog?.dismiss()
        bottomSheetDialog?.run { if (dialog.isShowing) dialog.dismiss() }
        infoDialog?.dialog?.dismiss()
        secondaryDialog?.run { if (dialog.isShowing) dialog.dismiss() }
        super.onDestroy()
    }


    /**
     * Cleared so that save broadcasts arriving while the screen is hidden are deferred.
     */
    override fun onPause() {
        super.onPause()
        isInForeground = false
    }

    override fun onResume() {
        super.onResume()
        isInForeground = true

        // Runs on the IO dispatcher each time the screen comes back.
        lifecycleScope.launch(Dispatchers.IO) {
            checkIfContinuedRecordingFileIsDeleted()
        }

        // Completes a save that arrived while the screen was in the background.
        // onRecordingSaved finishes the activity.
        if (savePending) {
            onRecordingSaved()
        }
    }

    override fun onStop() {
        // Playback of the paused part is paused once the screen is no longer visible, and the play
        // button and waveform are set to match.
        if (viewModel.getPlayerState() == "playing_x") {
            viewModel.pausePlayer()
            binding.playButton.setImageResource(R.drawable.rv_big_play_lav)
            binding.waveForm.isPaused = true
        }
        super.onStop()

    }

    /**
     * Every command starts the service through startForegroundService with the command in
     * COMMAND_HEADER. On Android 8 and up, the service is then required to call startForeground
     * after each start.
     */
    fun sendServiceCommand(command: String) {
        Intent(this, AudioRecorderService::class.java).apply {
            putExtra("COMMAND_HEADER", command)
            ContextCompat.startForegroundService(applicationContext, this)
        }
    }

    /**
     * Swaps the pause animation for the resume button and tints the time; the enabled state of
     * save and discard is left unchanged.
     */
    fun showPausedState() {
        binding.durationText.setTextColor(ContextCompat.getColor(this, R.color.recording_date_textColor1))
        binding.resumeButton.setImageResource(R.drawable.rv_recording_lottie)
        binding.pauseAnimation.visibility =
            View.GONE
        binding.resumeButton.visibility =
            View.VISIBLE
    }


    /**
     * Also undoes disableControls, so save and discard work again.
     */
    fun showRecordingState() {
        binding.durationText.setTextColor(ContextCompat.getColor(this, R.color.pr600))
        binding.resumeButton.setImageResource(R.drawable.baseline_pause_recorder_dark)
        binding.pauseAnimation.visibility =
            View.VISIBLE
        binding.resumeButton.visibility =
            View.GONE
        binding.saveButton.isEnabled =
            true
        binding.discardButton.isEnabled = true

        binding.saveButton.isClickable =
            true
        binding.discardButton.isClickable =
            true

    }


    /**
     * Ends the screen after a save. It logs the event, leaves a success message under
     * SHOW_SNACK_SP and sets shouldOpenPlayer before returning to MainActivity.
     */
    fun onRecordingSaved() {
        EventLogger.log("recording_saved")
        // savedCount lives in the companion, so it counts saves for the whole process across
        // screens; only the second save runs the registration below.
        if (++savedCount == 2) {
            val helper = PremiumHelper.getInstance()
            helper.n.g = true
            val callback = f8.z_2(helper)
            val name = RecorderActivity::class.simpleName
            application.registerActivityLifecycleCallbacks(
                com.zipoapps.premiumhelper.util.c_2(this, name, callback)
            )
        }
        MainActivity.shouldOpenPlayer = true
        val message = getString(R.string.recorded_successfully)
        getSharedPreferences("MY_SHARED_PREFS", MODE_PRIVATE).edit()
            .putString("SHOW_SNACK_SP", message).apply()
        // CLEAR_TOP with SINGLE_TOP brings back the MainActivity already in the task rather than
        // stacking a new one, and finish then removes this screen.
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            ).apply {
                this.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        )
        if (::loadingSheet.isInitialized && loadingSheet.isShowing) loadingSheet.dismiss()
        finish()
    }


    /**
     * There are three routes. A continued recording's id in CONTINUE_REC_SP opens its save dialog
     * after loading on IO. Otherwise, the name sheet is shown when ask_before_Saving is on, which
     * is the default. If it is off, the service is told to stop and save at once, with no name or
     * tag.
     */
    fun saveRecording() {
        val continueRecordingId = getSharedPreferences(
            "MY_SHARED_PREFS",
            MODE_PRIVATE
        ).getString("CONTINUE_REC_SP", null)
        if (continueRecordingId != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                loadAndShowSaveDialog(this@RecorderActivity, continueRecordingId)
            }
        } else {
            if (prefs.preferences.getBoolean("ask_before_Saving", true)) {
                promptDialog = RecordingNameSheet(
                    this,
                    layoutInflater,
                    viewModel.tags,
                    null,
                    "None",
                    viewModel.recordingNames,
                    1212,
                    object : DialogCallback {
                        // The save is sent only while the service runs; otherwise the choice has
                        // no effect.
                        override fun onSave(recName: String, tag: String) {
                            if (AppUtils.isServiceRunning(
                                    this@RecorderActivity,
                                    AudioRecorderService::class.java
                                )
                            ) {
                                // The loading sheet stays up until a save broadcast or an error
                                // branch closes it.
                                loadingSheet.show()
                                val intent = Intent(
                                    this@RecorderActivity,
                                    AudioRecorderService::class.java
                                )
                                intent.putExtra(
                                    "COMMAND_HEADER",
                                    "STOP_RECORDING_AND_SAVE"
                                )
                                intent.putExtra("SAVE_MODE", "SAVE_NORMALLY")
                                intent.putExtra("REC_NAME", recName)
                                intent.putExtra("TAG_NAME", tag)
                                ContextCompat.startForegroundService(applicationContext, intent)
                                AppUtils.logEvent(
                                    this@RecorderActivity,
                                    "Save",
                                    "Recording Screen Save Button Press"
                                )
                            }
                        }

                        override fun onDialogShown(dialog: Dialog) {
                            if (PreferenceManager.getDefaultSharedPreferences(this@RecorderActivity)
                                    .getBoolean("SHOULD_SHOW_TUTORIAL", true)
                            ) {
                                PreferenceManager.getDefaultSharedPreferences(this@RecorderActivity)
                                    .edit().putBoolean("SHOULD_SHOW_TUTORIAL", false).apply()
                                showTutorialDialog(this@RecorderActivity)
                            }
                        }
                    },
                    binding.root
                )
                promptDialog?.show()

            } else {
                Log.d("AUDIO_RECORDING_SERVICE", "ABS : FALSE")
                loadingSheet.show()
                val intent = Intent(
                    this,
                    AudioRecorderService::class.java
                )
                intent.putExtra(
                    "COMMAND_HEADER",
                    "STOP_RECORDING_AND_SAVE"
                )
                intent.putExtra("SAVE_MODE", "SAVE_NORMALLY")
                ContextCompat.startForegroundService(applicationContext, intent)
            }
        }

    }

    /**
     * Returns the permissions still needed, in the order audio, read, write; an empty list means
     * none are missing.
     */
    fun getMissingPermissions(): ArrayList<String> {
        val recordAudioPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        // Above Android 10 (API 29), the storage permissions count as granted and are never
        // listed.
        val readPermission =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        val writePermission =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

        val arrayList = ArrayList<String>()

        if (!recordAudioPermission) {
            arrayList.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!readPermission) {
            arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!writePermission) {
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return arrayList
    }

    //Navigate to Main
    fun navigateToMain() {
        // Used when leaving without a save: the player is not opened, and any success message left
        // under SHOW_SNACK_SP is cleared.
        MainActivity.shouldOpenPlayer = false
        val snackMessage = getSharedPreferences(
            "MY_SHARED_PREFS",
            MODE_PRIVATE
        ).getString("SHOW_SNACK_SP", null)

        if (snackMessage != null) {
            getSharedPreferences("MY_SHARED_PREFS", MODE_PRIVATE).edit().putString(
                "SHOW_SNACK_SP",
                null
            ).apply()
        }

        if (::loadingSheet.isInitialized && loadingSheet.isShowing) loadingSheet.dismiss()

        startActivity(
            Intent(
                this,
                MainActivity::class.java
            ).apply {
                this.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        )
        finish()
    }

    /**
     * Each call builds a new non-cancelable dialog, and only its close button dismisses it.
     */
    fun showErrorDialog(message: String) {
        // Inflate the custom view
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sorry, null)

        val dialog = Dialog(this)
        val textViewTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val textViewMessage = dialogView.findViewById<TextView>(R.id.dialog_message)
        val closeButton = dialogView.findViewById<TextView>(R.id.close_button)

        textViewTitle.text = getString(R.string.sorry)
        textViewMessage.text = message
        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        // Set the custom dialog layout
        dialog.setContentView(dialogView)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        dialog.window?.let { DialogStyle.applyBackground(0, it) }

        dialog.show()
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it shows whether a recorder screen
         * currently exists.
         */
        var isRunning = false
        /**
         * Counts saves for the process; onRecordingSaved increments it.
         */
        var savedCount = 0
        /**
         * Disables save and makes discard non-clickable; showRecordingState turns both back on.
         */
        fun disableControls(that: RecorderActivity) {
            that.binding.saveButton.isEnabled = false
            that.binding.saveButton.isClickable = false
            that.binding.discardButton.isClickable = false
        }


        /**
         * Kept in infoDialog so that onDestroy can dismiss it; the dialog's own close callback
         * also dismisses it.
         */
        fun showTutorialDialog(that: RecorderActivity) {
            that.infoDialog = InfoDialog(
                that, that.layoutInflater,
                that.getString(R.string.tutorial),
                that.getString(R.string.recorder_tutorial_msg),
                R.raw.recording_tut
            ) {
                that.infoDialog?.dialog?.dismiss()
            }.also {
                it.dialog.show()
            }
        }
    }
}
