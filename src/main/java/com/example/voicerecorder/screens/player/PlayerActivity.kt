/*
 * Plays back one recording passed in the launching intent, with a scrolling waveform, a list of
 * flags and a menu of actions on the file. onCreate checks read permissions, prepares the player
 * through AudioPlayViewModel, loads the flags on an IO coroutine and hands them to a FlagAdapter.
 * It then wires the click, touch, scroll and LiveData listeners, most of them separate classes
 * that are given this activity. The nested listeners and menuListener read and change state held
 * here: recording, viewModel, flagsAdapter and needsAmpUpdate. Removing a flag sets
 * needsAmpUpdate, so the view model's entries are written out either before the editor opens or in
 * onDestroy. onDestroy also stops the player and releases audio effects.
 */
package com.example.voicerecorder.screens.player

import compat.IntentExtras
import app.ui.dialogs.ActionClickListener
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import com.example.voicerecorder.services.drive_service.DriveService
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.premiumhelper.e_2
import app.dialogs.ConfirmDialog
import databinding.PlayerBinding
import app.ui.RecordingInfoDialog
import app.dialogs.DialogCallback
import app.dialogs.LoadingSheet
import app.dialogs.PlayerSheetCallback
import app.dialogs.RingtoneCallback
import app.analytics.logEvent
import app.recordings.FlagAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import menu.MoreMenuClickListener
import permissions.ChangesDialog
import playback.AudioPlayViewModel
import playback.AudioPlayViewModelFactory
import playback.addToTrashAndDelete
import playback.deleteRecording
import playback.renameFile
import playcontrol.PlayPauseClickListener
import playerlisteners.ActionDismissListener
import listeners2.ActivityAction
import listeners2.ActionClickListener as EditClickListener
import listeners2.PlayStateCallback
import listeners2.PlayerClickListener
import listeners2.ProgressUpdateCallback
import listeners2.ScrollClampListener
import listeners2.ScrollRunnable
import listeners2.WaveFormTouchListener
import app.recordingname.ActionClickListener as RecordingNameClickListener
import app.recordingname.RecordingNameSheet
import results.WriteSettingsResultCallback
import seek.RewindClickListener
import seek.SkipClickListener
import app.ui.actions.ActionClickListener as MenuClickListener
import app.dialogs2.PlayerClickListener as RepeatClickListener
import clicklisteners.DeleteDialog
import app.analytics.AppPaths
import app.analytics.formatTimeShort
import app.analytics.getBitrateLabel
import app.analytics.getFreeStorageMb
import app.analytics.getMissingPermissions
import app.analytics.isServiceRunning
import app.analytics.logEvent
import app.analytics.getFormatLabel
import app.analytics.readUiMode
import app.analytics.showActionDialog
import app.analytics.showLottieSnackbar
import java.io.File
import kotlin.math.roundToInt

/**
 * Most of its fields are public because the listener classes built in onCreate are given this
 * activity and reach into its binding, viewModel and flag state.
 */
class PlayerActivity : AppCompatActivity() {

    lateinit var binding: PlayerBinding
    lateinit var viewModel: AudioPlayViewModel
    var analytics: FirebaseAnalytics? = null
    var renameDialog: RecordingNameSheet? = null
    lateinit var flagsAdapter: FlagAdapter
    /**
     * Set in onCreate from the intent extra "DATA". It is changed in place by renames, so later
     * shares, deletes and editor launches use the new name and path.
     */
    lateinit var recording: MyRecording
    /**
     * Set only by onRestart. onCreate loads the player and flags only while this is false.
     */
    var restarted = false
    lateinit var loadingSheet: LoadingSheet
    /**
     * Set when a flag is removed, so the view model's entries differ from what was loaded. Cleared
     * and acted on either by editRecording, through updateAmpsAndGotoEditor, or by onDestroy, so
     * the entries are written once.
     */
    var needsAmpUpdate = false
    /**
     * Registered in onCreate with WriteSettingsResultCallback. SetRingtoneListener launches it to
     * ask for the write-settings permission.
     */
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    var lastTouchX = 0f
    var isDragging = false
    /**
     * Playback rates the speed button steps through. speedIndex starts at 1, which selects 1f,
     * normal speed.
     */
    val playbackSpeeds = arrayOf(0.5f, 1f, 1.5f, 2f)
    var speedIndex = 1

    /** The recording shown, under the name the data loading and the listeners use. */
    val args: MyRecording get() = recording

    /** [playbackSpeeds] under the name the speed button uses. */
    val speeds: Array<Float> get() = playbackSpeeds

    /** The flag list's adapter, under the name the add-flag button uses. */
    val flagsRecycler: FlagAdapter get() = flagsAdapter

    /**
     * Enabled from creation. On back, it pauses playback before finishing, so audio does not keep
     * playing while the activity closes. It also logs an analytics event. It is added to the
     * dispatcher at the end of onCreate.
     */
    val backPressCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.pausePlayback()
                val params = Bundle().apply {
                    putString("PlayRecordBackPress","Player Back Press (from device back or top back press icon)")
                }
                analytics?.logEvent("PlayRecordBackPress",params)
                finish()
            }
        }

    /**
     * Handles taps on the flag list. onFlagAction removes one flag, and onFlagClick seeks to a
     * flag's time.
     */
    class FlagRemoveListener(val activity: PlayerActivity) :
        FlagAdapter.OnFlagActionListener {
        /**
         * The index i is used for the waveform bar, the view model entry and the entriesById key
         * alike, so those three must stay aligned. The bar update is skipped when i is outside the
         * bars, but entries[i] is read without a check and throws if i is outside the entries.
         */
        override fun onFlagAction(i: Int, position: Long) {
            val waveForm = activity.binding.waveForm
            if (i in waveForm.bars.indices) {
                waveForm.bars[i].selected = false
                waveForm.invalidate()
            }
            val viewModel = activity.viewModel
            val entries = viewModel.entries
            entries[i].flagged = false
            entries[i].flagName = null
            // Puts the changed entry back under the same key, so entriesById reflects the cleared
            // flag.
            viewModel.entriesById.put(i, entries[i])
            val flagsAdapter = activity.flagsAdapter
            // Removes only the first adapter item whose index matches, then stops.
            // notifyItemRemoved lets the list animate that one row away instead of redrawing
            // everything.
            for (j in flagsAdapter.flags.indices) {
                val flagItem = flagsAdapter.flags[j]
                if (flagItem.index == i) {
                    flagsAdapter.flags.removeAt(j)
                    flagsAdapter.notifyItemRemoved(j)
                    break
                }
            }
            // The change is only in memory so far. This flag makes editRecording or onDestroy
            // write the entries back.
            activity.needsAmpUpdate = true
        }

        /**
         * Moves the player to the flag's time in milliseconds, shows that time, and scrolls the
         * waveform so the matching bar is centred.
         */
        override fun onFlagClick(duration: Long) {
            activity.viewModel.mediaPlayer?.seekTo(duration.toInt())
            activity.binding.timeText.text = formatTimeShort(duration)
            activity.scrollToPosition(duration)
        }
    }
    val flagListener = FlagRemoveListener(this)

    /**
     * Maps a time to a waveform bar at one bar per 100 ms and scrolls so that bar's right edge
     * sits mid-screen. For example, 2350 ms gives pos 23. With the screen 1080 wide, the offset is
     * bars[23].rect.right minus 540. Times under 100 ms use bar 0. A pos past the last bar is
     * clamped to lastIndex. The scroll is posted to waveScroll so it runs after the invalidate has
     * been queued.
     */
    fun scrollToPosition(ms: Long) {
        val waveForm = binding.waveForm
        Log.d("PLAYER_WAVE_DORM", "getLocationToMove: $ms")
        val screenWidth = waveForm.screenWidth
        val index = 0
        // Scroll so that the selected bar ends in the middle of the screen
        val offsetFinal = if (ms < 100) {
            waveForm.position = index
            (waveForm.bars[index].rect.right - screenWidth / 2).toInt()
        } else {
            // Integer division drops the remainder, so 2399 ms and 2300 ms both land on bar 23.
            val pos = (ms / 100).toInt()
            if (pos >= 0 && pos <= waveForm.bars.lastIndex) {
                waveForm.position = pos
            } else {
                // Only reached when pos is past the last bar; pos is never negative here because
                // ms is at least 100 on this branch.
                if (pos >= waveForm.bars.lastIndex) {
                    waveForm.position = waveForm.bars.lastIndex
                }
                if (pos <= 0) {
                    waveForm.position = index
                }
            }
            (waveForm.bars[waveForm.position].rect.right - screenWidth / 2).roundToInt()
        }

        binding.waveForm.invalidate()
        binding.waveScroll.post(
            ScrollRunnable(
                this,
                offsetFinal
            )
        )
    }

    /**
     * Backs the more-options sheet. Each action works on the current recording and logs an
     * analytics event.
     */
    val  menuListener = object : PlayerSheetCallback {
        override fun showInfo() {
            val dialog: Dialog = RecordingInfoDialog(
                this@PlayerActivity,
                layoutInflater,
                recording
            ).dialog
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
            logEvent(this@PlayerActivity,"Players_Screen_Details","Players Screen view Details")
        }

        override fun editRecording() {
            viewModel.pausePlayback()
            // Cleared here because updateAmpsAndGotoEditor writes the entries, so onDestroy need not.
            if (needsAmpUpdate) {
                needsAmpUpdate = false
                updateAmpsAndGotoEditor()
            } else {
                val intent = Intent(this@PlayerActivity, EditorActivity::class.java)
                intent.putExtra("DATA", recording)
                startActivity(intent)
                logEvent(this@PlayerActivity,"Players_Screen_Edit","Player Scree nEdit recording click")
            }
        }
        // Opens the name sheet with the current name and tag, the view model's tags and the names
        // already in use. renameListener receives the result. The dialog is kept in renameDialog
        // so onDestroy can dismiss it.
        override fun renameRecording() {
            val tags = viewModel.tags
            val recordingNames = viewModel.recordingNames.toList()
            renameDialog = RecordingNameSheet(
                this@PlayerActivity,
                layoutInflater,
                tags,
                recording.name,
                recording.tag,
                recordingNames,
                1213,
                renameListener,
                null
            )
            renameDialog?.show()
            logEvent(this@PlayerActivity,"Players_Screen_rename","Players_Screen_rename recording click")
        }

        // Shares by file path, so after a rename it uses the path onRename wrote.
        override fun shareRecording() {
            logEvent("recording_shared")
            val filePath = recording.filePath
            viewModel.repository.shareAudioFile(filePath)
            logEvent(this@PlayerActivity,"Players_Screen_Share","Players_Screen_Share clicked")
        }

        // The dialog offers both a permanent delete and a move to trash. DeleteConfirmListener
        // carries out either one and then closes this screen.
        override fun delete() {
            val deleteDialog = DeleteDialog(
                this@PlayerActivity,
                layoutInflater,
                getString(R.string.move_to_trash_msg, recording.name),
                DeleteConfirmListener(this@PlayerActivity)
            )
            deleteDialog.show()
            logEvent(this@PlayerActivity,"Players_Screen_Delete","Players_Screen_Delete clicked")
        }

        // Asks DriveService, through its command extra, to update the copy stored for this
        // recording's id.
        override fun updateDrive() {
            val intent = Intent(this@PlayerActivity, DriveService::class.java)
            intent.putExtra("drive_service_command", "update_by_id")
            intent.putExtra("update_by_id", recording.id)
            startService(intent)
        }

        // Only asks for confirmation here. SetRingtoneListener does the saving and permission
        // handling.
        override fun setRingtone() {
            val confirmDialog = ConfirmDialog(
                this@PlayerActivity,
                layoutInflater,
                getString(R.string.set_as_ringtone),
                getString(R.string.ring_tone_message),
                getString(R.string.confirm),
                getString(R.string.cancel),
                SetRingtoneListener(this@PlayerActivity)
            )
            confirmDialog.show()
        }

        // Continues recording into this file in RecorderActivity. It first needs the microphone
        // permission, no recorder service already running, at least 200 of free storage by
        // getFreeStorageMb, and a current duration under 36,000,000 ms, which is ten hours.
        override fun continueRecording() {
            // checkSelfPermission returns 0 for a granted permission, so any other value means the
            // microphone is not allowed and the permission dialog is shown instead.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    "android.permission.RECORD_AUDIO"
                ) != 0
            ) {
                ChangesDialog(this@PlayerActivity, layoutInflater, PermissionDialogListener(this@PlayerActivity)).show()
                return
            }else {
                // When the recorder service is already running, nothing is started and only the
                // analytics event below is logged.
                if (!isServiceRunning(this@PlayerActivity, AudioRecorderService::class.java)) {
                    val freeStorage = getFreeStorageMb()
                    val filePath = recording.filePath
                    val audioFileManager = viewModel.repository.fileHelper
                    val fileDuration =
                        audioFileManager.getDurationMillis(filePath)
                    Log.d("AUDIO_PLAYER_VIEW_MODEL", "getFileDuration: $fileDuration")
                    // The duration comes back as text. A value that is not a whole number after
                    // trimming makes toLong throw here.
                    val duration = fileDuration.trim().toLong()
                    // The storage check comes first, so a full disk is reported even when the
                    // duration is also too long.
                    when {
                        freeStorage < 200 -> {
                            showLottieSnackbar(
                                this@PlayerActivity,
                                binding.root,
                                getString(R.string.storage_98),
                                0,
                                3000
                            )
                            return
                        }
                        duration >= 36000000L -> {
                            showLottieSnackbar(
                                this@PlayerActivity,
                                binding.root,
                                getString(R.string.duration),
                                0,
                                5000
                            )
                            return
                        }
                        else -> {
                            // Playback is paused and this screen finished so that the recorder is
                            // the only one using the file.
                            viewModel.pausePlayback()
                            val intent =
                                Intent(this@PlayerActivity, RecorderActivity::class.java)
                            intent.putExtra("DATA_RA", recording)
                            startActivity(intent)
                            finish()
                            logEvent(this@PlayerActivity,"Players_Screen_Continue","player screen continue recording click")
                        }
                    }
                }
                // Reached when the recorder service is already running or after the recorder was
                // started. The storage and duration branches return before it.
                analytics?.logEvent("ContinueRecordingMenu", Bundle().apply {
                    putString("ContinueRecordingMenu","Player Activity 3 dot menu Continue Recording press")
                })
            }
        }




    }

    /**
     * The order matters: the recording is read from the intent before the views are filled, and
     * the permission check can return before any listener or observer is attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as MyVoiceRecorder
        binding = PlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        readUiMode(this)


        val sharedPreferences = getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
        val is_Premium= sharedPreferences.getInt("is_premium", -1)

        // The factory receives this activity. ViewModelProvider returns the same view model across
        // configuration changes of this activity.
        viewModel = ViewModelProvider(
            this,
            AudioPlayViewModelFactory(this)
        )[AudioPlayViewModel::class.java]

        loadingSheet = LoadingSheet(this, layoutInflater)
        analytics = FirebaseAnalytics.getInstance(this)

        binding.flagsRecycler.layoutManager = LinearLayoutManager(this)
        // The launching intent must provide a recording under "DATA"; the !! throws if
        // IntentExtras.readParcelable returns null.
        val recording = IntentExtras.readParcelable(intent, "DATA")!! as MyRecording
        this.recording = recording
        binding.apply {

            controls.apply {
                titleText.text = recording.name.trim()
                backButton.setOnClickListener(ActionClickListener(this@PlayerActivity,3))
                menuButton.setOnClickListener(MenuClickListener(this@PlayerActivity,2))
            }

            // Builds text such as "<format label>, <bitrate label> " from the recording's format
            // and bitrate codes.
            val concat = getFormatLabel(recording.format) + ", " + getBitrateLabel(
                recording.bitrate
            ) + " "
            infoText.text = concat
        }

        // Passes only when the storage read permission is granted on SDK 29 and below, and the
        // media audio permission is granted on SDK 33 and above. SDK 30 to 32 checks neither. On
        // failure the dialog is shown and onCreate returns, leaving the controls without
        // listeners.
        if (!((Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(
                this,
                "android.permission.READ_EXTERNAL_STORAGE"
            ) == 0) && (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
                this,
                "android.permission.READ_MEDIA_AUDIO"
            ) == 0))
        ) {
                showActionDialog(
                    this@PlayerActivity,
                    getString(R.string.permission_denied_msg),
                    ActionDismissListener(this@PlayerActivity)
                )
                return
        }

        // The loading sheet stays up until the flags arrive, or it is hidden on a failure below.
        if (!restarted) {
            loadingSheet.show()
            if (File(recording.filePath).exists()) {
                // If preparePlayer throws, the sheet is hidden and the activity finishes. The flag
                // loading below is still launched in that case.
                try {
                    viewModel.preparePlayer(this, recording.filePath)
                } catch (e: Exception) {
                    loadingSheet.hide()
                    e.printStackTrace()
                    finish()
                }
                // Flags are read on the IO dispatcher. The adapter is created and attached back on
                // the main thread, because views may only be touched there. flagsAdapter is unset
                // until this block runs.
                lifecycleScope.launch(Dispatchers.IO) {
                    val flags = viewModel.loadFlags(recording)
                    withContext(Dispatchers.Main) {
                        flagsAdapter = FlagAdapter(flags, flagListener)
                        binding.flagsRecycler.adapter = flagsAdapter
                        loadingSheet.hide()
                    }
                }
            } else {
                // A missing file shows a dialog whose ActivityAction is given this activity with
                // code 0.
                loadingSheet.hide()
                showActionDialog(
                    this@PlayerActivity,
                    getString(R.string.file_not_found),
                    ActivityAction(this@PlayerActivity, 0)
                )
            }
        }


        // Touches on the waveform scroll view and its scroll changes are handled by listener
        // classes that read this activity's state.
        val waveTouchListener = WaveFormTouchListener(this@PlayerActivity)
        binding.waveScroll.setOnTouchListener(waveTouchListener)

        binding.waveScroll.viewTreeObserver.addOnScrollChangedListener(
            ScrollClampListener(
                this@PlayerActivity
            )
        )


        binding.apply {
            renameButton.setOnClickListener(RecordingNameClickListener(this@PlayerActivity,1))
            shareButton.setOnClickListener(PlayerClickListener(this@PlayerActivity,0))

            // Progress and play state updates from the view model drive the UI through these
            // callbacks, which stop observing when this activity is destroyed.
            viewModel.progressLiveData.observe(this@PlayerActivity, Observer(ProgressUpdateCallback(this@PlayerActivity)))
            viewModel.playStateLiveData.observe(this@PlayerActivity, Observer(PlayStateCallback(this@PlayerActivity)))

            playButton.setOnClickListener(PlayPauseClickListener(this@PlayerActivity,1))
             skipButton.setOnClickListener(SkipClickListener(this@PlayerActivity,2))
            rewindButton.setOnClickListener(RewindClickListener(this@PlayerActivity,2))
            editButton.setOnClickListener(EditClickListener(this@PlayerActivity,0))
            moreButton.setOnClickListener(MoreMenuClickListener(this@PlayerActivity,1))
            repeatButton.setOnClickListener(RepeatClickListener(this@PlayerActivity, 2))
            // registerForActivityResult has to be called before the activity is started, which is
            // why it is done here in onCreate and not when the ringtone is set.
            resultLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                    WriteSettingsResultCallback(this@PlayerActivity)
                )
        }

        onBackPressedDispatcher.addCallback(backPressCallback)
    }

    /**
     * Tears down playback and audio effects held by the view model, then writes pending flag
     * changes. Errors during the teardown are only printed, so the flag write and super.onDestroy
     * still run.
     */
    override fun onDestroy() {

        renameDialog?.dismiss()
        renameDialog = null

        val audioManager = viewModel
        try {
            // The player is stopped, released and then dropped, so nothing holds a released
            // MediaPlayer.
            audioManager.mediaPlayer?.apply {
                stop()
                release()
            }
            audioManager.mediaPlayer = null
            audioManager.playbackController.stop()
            // The play state is written both to the field and to its LiveData, so the field and
            // observers agree. The repeat mode is reset to 0.
            audioManager.playState = 2
            audioManager.playStateLiveData.value = 2
            audioManager.repeatMode = 0

            val preferences= getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
            val isEcho= preferences.getBoolean("echo cancellation",false)
            val isGain= preferences.getBoolean("auto_gain_ctrl",false)
            val isSuppression = preferences.getBoolean("noise_suppression",false)

            // Each effect is released only when its preference is on and the device reports it
            // available. Otherwise the view model's reference is left as it is.
            if (isEcho
                && AcousticEchoCanceler.isAvailable()) {
                audioManager.echoCanceler?.release()
                audioManager.echoCanceler = null
            }
            if (isSuppression
                && NoiseSuppressor.isAvailable()) {
                audioManager.noiseSuppressor?.release()
                audioManager.noiseSuppressor = null
            }
            if (isGain
                && AutomaticGainControl.isAvailable()) {
                audioManager.gainControl?.release()
                audioManager.gainControl = null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The write runs in a new CoroutineScope that is not tied to this activity, so it can keep
        // going after the activity is destroyed.
        if (needsAmpUpdate) {
            needsAmpUpdate = false
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.refreshEntries()
            }
        }
        super.onDestroy()

    }

    /**
     * Marks that this instance came back from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        restarted = true
    }

    /**
     * Writes the changed entries on the IO dispatcher, waits 100 ms, then opens the editor on the
     * main thread with the loading sheet hidden. Called from editRecording only when
     * needsAmpUpdate was set.
     */
    fun updateAmpsAndGotoEditor() {
        loadingSheet.show()
        lifecycleScope.launch(Dispatchers.IO) {
            // The changed entries are written first, as onDestroy does, so the editor reads them.
            viewModel.refreshEntries()
            delay(100)
            withContext(Dispatchers.Main) {
                val intent = Intent(this@PlayerActivity, EditorActivity::class.java)
                intent.putExtra("DATA", recording)
                loadingSheet.hide()
                this@PlayerActivity.startActivity(intent)
            }
        }
    }

    /**
     * Both actions start the work on the view model's scope, leave a snackbar message in shared
     * preferences under SHOW_SNACK_SP for whichever screen reads that key, and finish this
     * activity without waiting for the work to end.
     */
    class DeleteConfirmListener(private val activity: PlayerActivity) : DeleteDialog.MoveToTrashListener {
        override fun onDeleteClick() {
            val viewModel = activity.viewModel
            val recording = activity.recording
           viewModel.viewModelScope.launch {
                viewModel.deleteRecording( recording)
            }
            activity.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
                .edit().putString("SHOW_SNACK_SP", activity.getString(R.string.recording_deleted)).apply()
            logEvent("recording_deleted")
            activity.finish()
        }

        /**
         * Same steps as onDeleteClick, but the recording goes to the trash, and the message says
         * so.
         */
        override fun onMoveToTrashClick() {
            val viewModel = activity.viewModel
            val recording = activity.recording
            viewModel.viewModelScope.launch {
                viewModel.addToTrashAndDelete(recording)
            }
            activity.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
                .edit().putString("SHOW_SNACK_SP", activity.getString(R.string.recording_moved_to_trash)).apply()
            logEvent("recording_deleted")
            activity.finish()
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Receives the result of the rename sheet. Dismissal needs no action.
     */
    val renameListener = object : DialogCallback {
        override fun onDismiss(dialog: Dialog) {
        }

        // Updates the title and the in-memory recording at once, and renames in the view model's
        // scope. The new path keeps the old extension. For example, the name "Memo" with an old
        // path ending ".m4a" becomes AppPaths.appDir + "Memo.m4a".
        override fun onRename(name: String, tag: String) {
            binding.controls.titleText.text = name
            recording.name = name
            recording.tag = tag
            val id = recording.id
            viewModel.viewModelScope.launch {
                viewModel.renameFile(id, name,tag)
            }
            val filePath = AppPaths.appDir + name + "." + recording.filePath.trim().substringAfterLast('.')
            recording.filePath = filePath
            showLottieSnackbar(
                this@PlayerActivity,
                binding.root,
                getString(R.string.recording_saved),
                1,
                3000
            )
        }
    }

    /**
     * Runs when the user confirms the microphone permission dialog opened from continueRecording.
     * Nothing happens when no permission is missing.
     */
    class PermissionDialogListener(val activity: PlayerActivity) : ChangesDialog.ChangesDialogListener {
        override fun onConfirm() {
            val missingPermissions = getMissingPermissions(activity)
            if (missingPermissions.isNotEmpty()) {
                var permanentlyBlocked = false
                // One permanently blocked permission is enough to send the user to the settings
                // page instead of asking again.
                for (permission in missingPermissions) {
                    // A missing permission that reports no rationale was denied for good, so the
                    // app's settings page opens. Otherwise the permissions are requested again
                    // with code 2201.
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        permanentlyBlocked = true
                    }
                }
                if (permanentlyBlocked) {
                    e_2.a_2.a().g()
                    // Opens this app's details page in system settings, where the permissions can
                    // be granted by hand.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.setData(Uri.parse("package:" + activity.packageName))
                    activity.startActivity(intent)
                } else {
                    // On SDK 33 and above, the notification permission is asked for together with
                    // the missing ones.
                    if (Build.VERSION.SDK_INT >= 33) {
                        missingPermissions.add("android.permission.POST_NOTIFICATIONS")
                    }
                    ActivityCompat.requestPermissions(
                        activity,
                        missingPermissions.toTypedArray(),
                        2201
                    )
                }
            }
        }
    }

    /**
     * Runs after the ringtone confirmation. The file is saved as a ringtone first and gets a URI.
     * It is set as the default ringtone only if the app may write system settings.
     */
    class SetRingtoneListener(val activity: PlayerActivity) : RingtoneCallback {
        override fun onConfirm() {
            val recording = activity.recording
            val file = File(recording.filePath)
            val viewModel = activity.viewModel
            val uri = viewModel.repository.saveAsRingtone(file, recording)
            // Without write access, the settings screen is opened through resultLauncher and this
            // method returns without setting the ringtone.
            if (!Settings.System.canWrite(activity)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = Uri.parse("package:" + activity.packageName)
                }
                activity.resultLauncher.launch(intent)
                return
            }
            // Sets the saved file's URI as the default phone ringtone, then confirms with a
            // snackbar and logs two events.
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
            showLottieSnackbar(
                activity,
                activity.binding.root,
                activity.getString(R.string.ringtone_set),
                1,
                3000
            )
            logEvent("recording_ringtone_set")
            activity.analytics?.logEvent("SetAsRTMenu", Bundle().apply {
                putString("SetAsRTMenu","RecordingPlay 3 dot menu press")

            })
        }

        override fun onCancel() {}
    }

    /**
     * Runs on every return to the screen. If the file is gone, perhaps deleted elsewhere, it shows
     * a snackbar and finishes.
     */
    override fun onResume() {
        super.onResume()
        if (!File(recording.filePath).exists()) {
            showLottieSnackbar(
                this,
                binding.root,
                getString(R.string.file_not_found),
                0,
                3000
            )
            finish()
        }
        // Shows the play image when the play state is 1, and the pause image for any other state.
        if (viewModel.playState == 1) {
            binding.playButton.setImageResource(R.drawable.ic_play_s)
        } else {
            binding.playButton.setImageResource(R.drawable.ic_pause)
        }
    }



}
